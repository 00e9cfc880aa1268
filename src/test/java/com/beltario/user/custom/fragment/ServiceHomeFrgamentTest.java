/*
 * Checks ServiceHomeFrgament through MainActivity and ServiceMainActivity. open stores the
 * community's menu and builds the screen, then waits until the service grid exists. grid, names
 * and tap find entries by their shown name, not their position, so the tests do not depend on
 * where the fragment places each entry. The first test covers the full menu, the adverts, the
 * drawer and the search pop-up. The second runs a DoorMachine and fakes a connected wifi whose
 * SSID matches a door, then checks that tapping a door sends one open command. The third checks
 * that a user without a room is sent to bind a house, and that a signed-out user is sent to log
 * in.
 */
package com.beltario.user.custom.fragment;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.activity.ServiceMainActivity;
import com.beltario.user.activity.userlogin.HomeSearchActivity;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.bill.activity.BillMainActivity;
import com.beltario.user.housekeeeping.activity.HouseKeepingActivity;
import com.beltario.user.integral.activity.MyIntegralMainActivity;
import com.beltario.user.invitation.activity.MyInvitationMainActivity;
import com.beltario.user.myservice.MyServiceListActivity;
import com.beltario.user.newmessage.activity.MessageCenterActivity;
import com.beltario.user.onekey.activity.OnekeyMainActivity;
import com.beltario.user.order.MyOrderActivity;
import com.beltario.user.passport.PassportActivity;
import com.beltario.user.property.activity.AddHouseActivity;
import com.beltario.user.propertyservices.activity.PropertyMainActivity;
import com.beltario.user.renthouse.HouseListAvtivity;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.util.Tools;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import door.DoorMachine;

@RunWith(RobolectricTestRunner.class)
public class ServiceHomeFrgamentTest {

	/** Sets the community's menu as the start does and opens the screen on its service home. */
	private static <T extends Activity> T open(Class<T> screen, String... menu) throws Exception {
		// The menu is stored before the activity is built, since the grid is made from it.
		AppMenuUtil.setlist(Arrays.asList(menu));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		T activity = Robolectric.buildActivity(screen).setup().get();
		// The grid is made once the menu has loaded, so polling grid for non-null also waits for
		// the data.
		TestBackend.waitFor(() -> grid(activity) != null);
		return activity;
	}

	private static GridView grid(Activity activity) {
		ViewPager panel = activity.findViewById(R.id.panel_pager);
		// Gives null until the pager has a first page, which lets open poll on it; the grid is the
		// gv view inside page 0.
		return panel == null || panel.getChildCount() == 0 ? null : (GridView) panel.getChildAt(0).findViewById(R.id.gv);
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			// Each adapter item is a map whose "name" is the text shown for the entry.
			names.add((String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"));
		}
		return names;
	}

	/** Taps the entry and answers the screen it starts. */
	private static String tap(Activity activity, String name) {
		GridView grid = grid(activity);
		// indexOf gives -1 for a name not in the grid, and getChildAt(-1) then gives a null view.
		int position = names(grid).indexOf(name);
		grid.performItemClick(grid.getChildAt(position), position, position);
		// Idling runs any click work that was posted, so its start is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Null when the tap started nothing, for example when it only showed a toast.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void showsTheMenuAndAdvertsAndOpensEachPart() throws Exception {
		TestBackend.signIn();
		MainActivity main = open(MainActivity.class, "onekey", "visitorpass", "bill", "repair", "housekeep", "houserent", "search");
		// The grid's order comes from the fragment, not from the order of the menu list, and 信息
		// appears here and in the short menu below.
		assertEquals(Arrays.asList("一键开门", "访客通行", "物业缴费", "物业报修", "信息", "家政服务", "房屋租售"), names(grid(main)));
		assertEquals("阳光花园", text(main, R.id.tx_Communityname));
		// the stand-in's one home advert replaces the built-in ones
		ViewGroup dots = main.findViewById(R.id.serviceAdvViewGroup);
		// Polls until the advert view group holds a single child.
		TestBackend.waitFor(() -> dots.getChildCount() == 1);

		Object[][] entries = { { "一键开门", OnekeyMainActivity.class }, { "访客通行", PassportActivity.class },
				{ "物业缴费", BillMainActivity.class }, { "物业报修", PropertyMainActivity.class }, { "信息", MessageCenterActivity.class },
				{ "家政服务", HouseKeepingActivity.class }, { "房屋租售", HouseListAvtivity.class } };
		for (Object[] entry : entries) {
			assertEquals(((Class<?>) entry[1]).getName(), tap(main, (String) entry[0]));
		}
		// the drawer holds my center with orders, points, invitations and my services
		main.findViewById(R.id.tx_open).performClick();
		Object[][] mine = { { R.id.my_order, MyOrderActivity.class }, { R.id.myintegral, MyIntegralMainActivity.class },
				{ R.id.myinvation, MyInvitationMainActivity.class }, { R.id.myservice, MyServiceListActivity.class } };
		for (Object[] entry : mine) {
			// Ids are looked up inside the drawer's right_menu view, and each tap's start is
			// consumed before the next.
			main.findViewById(R.id.right_menu).findViewById((Integer) entry[0]).performClick();
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// the community name opens the search
		main.findViewById(R.id.ll_Communityname).performClick();
		// The community-name tap opens a popup window, and its search row starts
		// HomeSearchActivity.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.rl_search).performClick();
		assertEquals(HomeSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aShortMenuShowsTheDoorsAndOneOpensOverItsWifi() throws Exception {
		JsonObject machine = null;
		// Scans the machines table for the row with id M1; a later match would replace an earlier
		// one, and no match leaves null.
		for (JsonElement row : TestBackend.start().table("machines")) {
			machine = "M1".equals(row.getAsJsonObject().get("id").getAsString()) ? row.getAsJsonObject() : machine;
		}
		DoorMachine door = DoorMachine.start(0, machine);
		// The door machine's port is passed through the beltario.doorport system property, and it
		// is set before anything opens a door.
		System.setProperty("beltario.doorport", String.valueOf(door.port()));
		try {
			// the phone is on the first building door's wifi
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID("ivchat_0101");
			Context app = RuntimeEnvironment.getApplication();
			shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
			// Both the wifi connection info and a connected TYPE_WIFI network are faked, so the
			// phone appears to be on that door's network.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

			TestBackend.signIn();
			MainActivity main = open(MainActivity.class, "bill", "onekey");
			assertEquals(Arrays.asList("一键开门", "物业缴费", "信息"), names(grid(main)));
			// The door grid is the first child of gv_build_view, and it gets its two doors from
			// the server.
			GridView doors = (GridView) ((ViewGroup) main.findViewById(R.id.gv_build_view)).getChildAt(0);
			TestBackend.waitFor(() -> doors.getCount() == 2);
			assertEquals(View.VISIBLE, main.findViewById(R.id.gv_wall_view).getVisibility());
			Screens.tap(doors, 0);
			TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("开锁指令发送成功", ShadowToast.getTextOfLatestToast());
			// door.opened records the door index of each open command it receives; exactly one,
			// for door 0, must arrive.
			assertEquals(Collections.singletonList(0), door.opened);
		} finally {
			// Stopped in finally so a failure does not leave the door machine running.
			door.stop();
		}
	}

	@Test
	public void anOwnerWithoutAHouseIsSentToBindOneAndAGuestToLogIn() throws Exception {
		// the community's answer makes a user with no room a plain resident
		TestBackend.signIn();
		// With roomCode removed, the community's answer is what sets the user type.
		Tools.removeValue("roomCode");
		ServiceMainActivity home = open(ServiceMainActivity.class, "bill", "houserent");
		// The bill tap must wait until usertype "0" is stored, or it would take the owner path.
		TestBackend.waitFor(() -> "0".equals(Tools.getValue("usertype")));
		assertEquals(AddHouseActivity.class.getName(), tap(home, "物业缴费"));

		// Removing userId and key_tone makes the user signed out, so a guarded entry sends them to
		// log in with a toast.
		Tools.removeValue("userId");
		Tools.removeValue("key_tone");
		assertEquals(UserLoadParent.class.getName(), tap(home, "房屋租售"));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
