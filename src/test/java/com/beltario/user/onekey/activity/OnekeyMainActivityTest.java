/*
 * Tests the one-key door screen against a scripted wifi and connectivity setup. The phone starts
 * on a saved home network with one door network in scan range, and the screen lists two building
 * doors and two wall gates from the backend. Each test that opens a door starts a door machine and
 * writes its port to beltario.doorport, and the machine's opened list records which door index was
 * opened. The tests cover switching wifi to reach a building door, picking a wall gate's door in a
 * dialog, and a door whose wifi is not in range.
 */
package com.beltario.user.onekey.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import door.DoorMachine;

@RunWith(RobolectricTestRunner.class)
public class OnekeyMainActivityTest {

	private WifiManager wifi;
	private int home;
	private DoorMachine door;
	private OnekeyMainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration holds the SSID in double quotes, while the scan results and WifiInfo
		// below use it bare.
		config.SSID = "\"home\"";
		home = wifi.addNetwork(config);
		join("home", home);
		// The wifi of the first building's door is in range.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("home", "02:00:00:00:00:01", "", -40, 2412),
				ShadowScanResult.newInstance("ivchat_0101", "02:00:00:00:01:01", "", -50, 2437)));
		activity = Robolectric.setupActivity(OnekeyMainActivity.class);
		// Both grids are filled from the backend after start, so setUp waits for 2 cells in each.
		TestBackend.waitFor(() -> grid(R.id.gv_build_view).getCount() == 2 && grid(R.id.gv_wall_view).getCount() == 2);
	}

	@After
	public void tearDown() throws Exception {
		// The out-of-range test never starts a door, so door can still be null here.
		if (door != null) {
			door.stop();
		}
	}

	/** The system reports the phone on this wifi. */
	private void join(String ssid, int networkId) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(networkId);
		// Both the wifi connection info and the connectivity manager's wifi state are set, so
		// every reading of the current network reports this SSID and network id as connected.
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The door machine stand-in for the stand-in backend's machine, where the app's door setting points. */
	private void startDoor(String id) throws Exception {
		for (JsonElement machine : TestBackend.start().table("machines")) {
			if (machine.getAsJsonObject().get("id").getAsString().equals(id)) {
				// The machine is started with port 0, and whatever port it reports is then written
				// to the property the app reads.
				door = DoorMachine.start(0, machine.getAsJsonObject());
			}
		}
		System.setProperty("beltario.doorport", String.valueOf(door.port()));
	}

	private GridView grid(int id) {
		// The id names a container, and the GridView is its first child.
		return (GridView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
	}

	private static View tap(GridView grid, int position) {
		View cell = Screens.row(grid, position);
		// The item id passed is the same as the position.
		grid.performItemClick(cell, position, position);
		return cell;
	}

	private static String name(View cell) {
		return text(cell, R.id.tv_build_name_text);
	}

	@Test
	public void opensABuildingDoorOnceThePhoneIsOnItsWifi() throws Exception {
		startDoor("M1");
		assertEquals("1栋大门", name(tap(grid(R.id.gv_build_view), 0)));
		// The app asks to join the door's wifi; when the system reports it joined, the command goes out.
		int doorWifi = shadowOf(wifi).getLastEnabledNetwork().first;
		join("ivchat_0101", doorWifi);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("开锁指令发送成功", ShadowToast.getTextOfLatestToast());
		// Exactly one open is expected, for door index 0.
		assertEquals(Collections.singletonList(0), door.opened);
		// Then it goes back to the network it was on.
		TestBackend.waitFor(() -> shadowOf(wifi).getLastEnabledNetwork().first == home);
	}

	@Test
	public void aWallGateAsksWhichOfItsDoorsToOpen() throws Exception {
		startDoor("M3");
		// The phone is already reported on the gate's network before the tap, so this test sends
		// no connectivity broadcast.
		join("ivchat_0001", 9);
		assertEquals("东门", name(tap(grid(R.id.gv_wall_view), 0)));
		GridView doors = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_wall_machine);
		assertEquals(2, doors.getCount());
		// Index 1 in the dialog is the second door, and the machine is expected to record index 1.
		assertEquals("东门车行门", name(tap(doors, 1)));
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("开锁指令发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList(1), door.opened);
	}

	@Test
	public void saysSoWhenTheDoorsWifiIsNotInRange() throws Exception {
		// The scan results set in setUp hold only home and ivchat_0101, so building 1's door
		// network is absent. The toast is checked right after the tap, with no wait.
		tap(grid(R.id.gv_build_view), 1);
		assertEquals("开门指令发送失败，没找到该门对应的wifi！", ShadowToast.getTextOfLatestToast());
	}
}
