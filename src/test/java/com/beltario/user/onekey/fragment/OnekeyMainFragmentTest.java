package com.beltario.user.onekey.fragment;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnekeyMainFragmentTest {

	@Test
	public void theGridShowsTheBuildingDoorsAndATapGoesForItsWifi() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OnekeyMainFragment()).commitNow();
		final GridView grid = (GridView) host.findViewById(R.id.gv_wall_view);
		TestBackend.waitFor(() -> grid.getCount() == 4);
		assertEquals("1栋大门", text(Screens.row(grid, 0), R.id.tv_build_name_text));
		assertEquals("东门", text(Screens.row(grid, 2), R.id.tv_build_name_text));
		Screens.tap(grid, 0);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		int joining = shadowOf(wifi).getLastEnabledNetwork().first;
		String ssid = null;
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			ssid = config.networkId == joining ? config.SSID : ssid;
		}
		assertEquals("\"ivchat_0101\"", ssid);
	}
}
