package com.beltario.user.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v4.app.Fragment;

import com.beltario.linphone.communication.fragment.CommunicationFragment;
import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.custom.fragment.ServiceHomeFrgament;
import com.beltario.user.news.NewsMainFragment;
import com.beltario.user.shop.fragment.NewShopMain2Fragment;
import com.beltario.user.systemsetting.fragment.SystemSettingFragment;
import com.beltario.user.util.AppMenuUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachBottomTabShowsItsFragment() throws Exception {
		TestBackend.signIn();
		AppMenuUtil.setlist(Arrays.asList("bill", "repair", "onekey", "fastgive", "communication", "collect"));
		// a phone has been on for a while before the app starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestBackend.waitFor(() -> shown(main) instanceof ServiceHomeFrgament);

		Object[][] tabs = { { R.id.ll_news, NewsMainFragment.class }, { R.id.ll_shop, NewShopMain2Fragment.class },
				{ R.id.ll_contants, CommunicationFragment.class }, { R.id.ll_setting, SystemSettingFragment.class },
				{ R.id.ll_service, ServiceHomeFrgament.class } };
		for (Object[] tab : tabs) {
			main.findViewById((Integer) tab[0]).performClick();
			TestBackend.waitFor(() -> ((Class<?>) tab[1]).isInstance(shown(main)));
			assertEquals(tab[1], main.fragment.getClass());
		}
	}

	/** The one fragment of the content frame that is added and not hidden. */
	private static Fragment shown(MainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment.getId() == R.id.frament_content && fragment.isAdded() && !fragment.isHidden()) {
				return fragment;
			}
		}
		return null;
	}
}
