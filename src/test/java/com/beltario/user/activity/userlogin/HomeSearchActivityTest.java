/*
 * Exercises the home search screen, which has one fragment per search type (shops, goods,
 * activities) behind a type menu. search switches the type through the popup and waits for that
 * fragment's list. It then submits the word through the keyboard's search action and waits until
 * the list changes or a toast appears. Tapping a row must open the matching detail screen, with
 * the row's ids in its extras.
 */
package com.beltario.user.activity.userlogin;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.myactivity.activity.ActivityDetailsActivity;
import com.beltario.user.shop.activity.GoodsListActivity;
import com.beltario.user.shop.activity.ShopGoodsDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeSearchActivityTest {

	/** Chooses what to search in the type menu, then searches the word; answers the list it fills. */
	private static ListView search(HomeSearchActivity activity, int type, String word) throws Exception {
		// Shops is the type already selected when the screen opens, so the popup is used only for
		// the other types.
		if (type != R.id.tv_search_shop) {
			activity.findViewById(R.id.ll_search_type).performClick();
			PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			types.getContentView().findViewById(type).performClick();
		}
		TestBackend.waitFor(() -> visibleList(activity) != null);
		ListView list = visibleList(activity);
		// The count before searching is the baseline. The wait ends when an answer changes it, or
		// when a toast reports an empty word or no match.
		int before = list.getCount();
		EditText field = activity.findViewById(R.id.et_search_content);
		field.setText(word);
		// Sends IME_ACTION_SEARCH, the action of the keyboard's search key, to the field's editor
		// action handling.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestBackend.waitFor(() -> list.getCount() != before || ShadowToast.getTextOfLatestToast() != null);
		return list;
	}

	/** The result list of the search type shown. */
	private static ListView visibleList(HomeSearchActivity activity) {
		// Takes the first fragment that is not hidden and has a view, so only the chosen type's
		// fragment may be visible.
		for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (!fragment.isHidden() && fragment.getView() != null) {
				return ((PullToRefreshListView) fragment.getView().findViewById(R.id.pullToRefreshListView)).getRefreshableView();
			}
		}
		return null;
	}

	private static Intent tapRow(HomeSearchActivity activity, ListView list, int row) throws Exception {
		// Positions are shifted by one because the pull-to-refresh list puts a header row at
		// position 0.
		list.performItemClick(null, row + 1, row + 1);
		TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void findsShopsGoodsAndActivitiesAndOpensThem() throws Exception {
		TestBackend.signIn();
		HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
		assertEquals("店铺", text(activity, R.id.tv_search_type));

		ListView shops = search(activity, R.id.tv_search_shop, "便利");
		assertEquals(2, shops.getCount());
		Intent shop = tapRow(activity, shops, 0);
		assertEquals(GoodsListActivity.class.getName(), shop.getComponent().getClassName());
		Map<?, ?> info = (Map<?, ?>) shop.getSerializableExtra("shopinfo");
		assertEquals("阳光花园便利店", info.get("company"));
		assertEquals("S1", info.get("userid"));

		ListView goods = search(activity, R.id.tv_search_goods, "牛奶");
		assertEquals(2, goods.getCount());
		Intent detail = tapRow(activity, goods, 0);
		assertEquals(ShopGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("productId"));
		assertEquals("S1", detail.getStringExtra("shopId"));
		// a good of the market's own shows the market as its shop
		ShopGoodsDetailActivity page = Robolectric.buildActivity(ShopGoodsDetailActivity.class, detail).setup().get();
		TestBackend.waitFor(() -> text(page, R.id.tv_shop_name).length() > 0);
		assertEquals("阳光花园快送超市", text(page, R.id.tv_shop_name));

		// the activities of the user's own community only
		ListView activities = search(activity, R.id.tv_search_activity, "羽毛球");
		assertEquals(2, activities.getCount());
		Intent details = tapRow(activity, activities, 0);
		assertEquals(ActivityDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("2", details.getStringExtra("activityId"));
	}

	@Test
	public void anEmptyWordIsNotSearchedAndNoMatchSaysSo() throws Exception {
		HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
		// An empty word must produce a toast, which ends the wait in search at once.
		search(activity, R.id.tv_search_shop, "");
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		// The toast is cleared so the next wait does not end on the earlier message.
		ShadowToast.reset();
		search(activity, R.id.tv_search_shop, "五金");
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_accord_data).getVisibility());
	}
}
