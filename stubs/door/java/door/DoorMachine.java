/*
 * Stand-in for a door machine (a device at a building or wall gate). Once the phone has joined the
 * machine's wifi, the app sends it an open command over a socket: one line, the packet of
 * util.socket.OneKeyPacket, whose common is "1" and the door's index, with the machine's password.
 * This listens on 127.0.0.1, checks the password against the machine's (a row of the backend
 * stand-in's machines), opens the door and answers with a packet carrying the result: 0 opened,
 * 1 wrong password, 2 no such door. It keeps the doors it opened, for tests.
 */
package door;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DoorMachine {

	private static final Pattern COMMON = Pattern.compile("<common>1(\\d+)</common>");
	private static final Pattern PASSWORD = Pattern.compile("<key>password</key><value>(.*?)</value>");

	private final ServerSocket server;
	private final String password;
	private final int doors;
	/** The indexes of the doors opened, in order. */
	public final List<Integer> opened = new CopyOnWriteArrayList<Integer>();

	private DoorMachine(int port, JsonObject machine) throws IOException {
		password = machine.get("machinePassword").getAsString();
		doors = Math.max(1, machine.getAsJsonArray("subMachinInfo").size());
		server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::serve, "door " + machine.get("no").getAsString());
		thread.setDaemon(true);
		thread.start();
	}

	/** Starts the machine on the port (0 picks a free one). */
	public static DoorMachine start(int port, JsonObject machine) throws IOException {
		return new DoorMachine(port, machine);
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				String packet = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
				Matcher common = COMMON.matcher(packet);
				Matcher given = PASSWORD.matcher(packet);
				int door = common.find() ? Integer.parseInt(common.group(1)) : -1;
				String result = !given.find() || !given.group(1).equals(password) ? "1" : door < 0 || door >= doors ? "2" : "0";
				if ("0".equals(result)) {
					opened.add(door);
				}
				OutputStream out = client.getOutputStream();
				out.write(("<ivchatpacket><common>1" + door + "</common><paramlist><param><key>result</key><value>" + result
						+ "</value></param></paramlist></ivchatpacket>\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (Exception e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}
}
