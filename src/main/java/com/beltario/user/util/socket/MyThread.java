/*
 * Sends one line of text to a TCP server on its own thread and collects the reply until the
 * packet's closing tag arrives or the stream ends. The constructor only stores the address, the
 * payload and two listeners. run does the connect, the write, the read loop and the cleanup. Both
 * callbacks run on this background thread, so listeners that touch views must hand the work to the
 * main thread.
 */
package com.beltario.user.util.socket;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class MyThread extends Thread implements Runnable {

	/*回调*/
	public SocketResponeListen socketResponeListen;
	public SocketErrorListen socketErrorListen;
	/**属性*/
	public String ip;
	public int port;
	public String content;

	/**
	 *  构造函数
	 * @param ip
	 * @param port
	 * @param content
	 * @param socketResponeListen
	 * @param socketErrorListen
	 */
	public MyThread(String ip, int port, String content,SocketResponeListen socketResponeListen,SocketErrorListen socketErrorListen) {
		super();
		this.socketResponeListen = socketResponeListen;
		this.socketErrorListen = socketErrorListen;
		this.content = content;
		this.ip = ip;
		this.port = port;
	}

	@Override
	public void run() {
		Socket client = null;
		PrintWriter out = null;
		try {

			// 1.创建客户端Socket，指定服务器地址和端口
			client = new Socket(ip, port);
			// 2.获取输出流，向服务器端发送信息
			// 向服务器端一次写入字节流
			out = new PrintWriter(new BufferedWriter(
		        new OutputStreamWriter(client.getOutputStream())),true);
			Log.i("onekey",content);

			// println adds a line terminator, and the writer was built with auto-flush, so the
			// line is sent at once.
			out.println(content);

			char[] buff = new char[1024];
			int maxsize = 1024;
			BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));
			int reccount = br.read(buff);
			StringBuffer sb = new StringBuffer();
			int timesleep = 0;
			while(true){
				if(reccount > 0){
					sb.append(buff,0,reccount);
				}
				// Finishes once the closing tag has arrived or the stream has ended, but only with
				// some text in hand; an empty end of stream keeps looping until the timeout.
				if((reccount < 0 || sb.indexOf("</ivchatpacket>") >= 0) && sb.length() > 0){
					/*获取想要的数据并回调过去*/
					socketResponeListen.responeData(sb.toString());
					Log.i("test",new String(sb.toString()));
					break;
				}else{
					// Gives up after 61 one-second sleeps without a complete reply, plus whatever
					// time the blocking reads take.
					if(timesleep > 60){
						socketErrorListen.error(new Exception("time out"));
						break;
					}
					timesleep++;
					Thread.sleep(1000);
					reccount = br.read(buff);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			socketErrorListen.error(e);

		} finally {
			//关闭资源
			if (out != null){
				out.close();
			}
			if (client != null){
				try {
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		super.run();
	}
}
