/*
 * Checks that after the goods screen is recreated, as on a screen turn, choosing a product class
 * still filters the list that is actually shown. After recreation the fragment manager holds
 * restored fragments, so the test looks up the GoodsListFragment with sort "1" afresh rather than
 * keeping one from before. Clicking the class button tagged "52" must then leave two goods in that
 * fragment's list.
 */
package com.beltario.user.shop.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.shop.fragment.GoodsListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GoodsListActivityTest {

	@Test
	public void aCategoryChosenAfterTheScreenTurnsFiltersTheShownGoods() throws Exception {
		TestBackend.start();
		TestBackend.signIn();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		ActivityController<GoodsListActivity> controller = Robolectric.buildActivity(GoodsListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).putExtra("shop_id", "S2")).setup();
		TestBackend.waitForAnswers();
		final GoodsListActivity shop = controller.recreate().get();
		TestBackend.waitForAnswers();
		Fragment shown = null;
		for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
			// When several fragments match, the last one is taken.
			if (fragment instanceof GoodsListFragment && "1".equals(((GoodsListFragment) fragment).getSort())) {
				shown = fragment;
			}
		}
		final ListView goods = ((PullToRefreshListView) shown.getView().findViewById(R.id.listv_show_shop)).getRefreshableView();
		// "收纳" holds two of the shop's three goods
		RadioGroup classes = (RadioGroup) shop.findViewById(R.id.rg_product_class);
		for (int i = 0; i < classes.getChildCount(); i++) {
			View button = classes.getChildAt(i);
			// The class is picked by the button's tag rather than by its position in the group.
			if ("52".equals(button.getTag())) {
				button.performClick();
			}
		}
		// Three rows are the pull header and the class's two goods.
		TestBackend.waitFor(() -> goods.getAdapter().getCount() == 3);
	}
}
