package com.beltario.user.shop.fragment;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.shop.ShopSteps;
import com.beltario.user.shop.activity.GoodsListActivity;
import com.beltario.user.shop.activity.MyShopCartActivity;
import com.beltario.user.shop.activity.SaleShopActivity;
import com.beltario.user.shop.activity.ShopGoodsConfirmOrderActivity;
import com.beltario.user.shop.activity.ShopGoodsDetailActivity;
import com.beltario.user.shop.fragment.now.bean.GoodsListData;
import com.beltario.user.util.AppMenuUtil;
import com.beltario.user.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class NewShopMain2FragmentTest {

	private Backend backend;
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn();
		zone = ShopSteps.noon();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** The main screen's shop tab, with the community's menu as the start sets it. */
	static View shopTab() throws Exception {
		AppMenuUtil.setlist(Arrays.asList("fastgive", "suroundshop", "groupbuy"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestBackend.waitFor(() -> main.fragment != null);
		main.findViewById(R.id.ll_shop).performClick();
		TestBackend.waitFor(() -> main.fragment instanceof NewShopMain2Fragment);
		return main.fragment.getView();
	}

	@Test
	public void aShopsGoodGoesThroughTheCartToTheOrder() throws Exception {
		final View tab = shopTab();
		TestBackend.waitFor(() -> "邻里百货".equals(text(tab, R.id.tv_suround_1)));
		assertEquals("阳光鲜果铺", text(tab, R.id.tv_suround_2));
		tab.findViewById(R.id.ll_suround_1).performClick();
		final GoodsListActivity shop = Screens.next((MainActivity) tab.getContext(), GoodsListActivity.class);
		TestBackend.waitFor(() -> "营业:08:00—22:00".equals(text(shop, R.id.tx_time)));

		// Collecting the shop, then its goods in the default order
		shop.findViewById(R.id.ll_collect).performClick();
		TestBackend.waitFor(() -> ((ToggleButton) shop.findViewById(R.id.tb_collect)).isChecked());
		assertTrue(collected("S2"));
		final ListView goods = ((PullToRefreshListView) first(shop).getView().findViewById(R.id.listv_show_shop)).getRefreshableView();
		TestBackend.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 4);
		assertEquals("保温水杯", text(Screens.row(goods, 1), R.id.commodity_name));
		Screens.tap(goods, 1);
		final ShopGoodsDetailActivity detail = Screens.forResult(shop, ShopGoodsDetailActivity.class);
		TestBackend.waitFor(() -> "保温水杯".equals(text(detail, R.id.tv_main_title)));
		assertEquals("邻里百货", text(detail, R.id.tv_shop_name));

		// Two of the 1000ml into the cart
		detail.findViewById(R.id.btn_add_fast_order).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((RadioGroup) popup.findViewById(R.id.rg_standard)).getChildAt(1).performClick();
		assertEquals("剩余库存:2", text(popup, R.id.tv_standard_stock));
		popup.findViewById(R.id.iv_count_add).performClick();
		assertEquals("￥98.00", text(popup, R.id.tv_standard_price));
		popup.findViewById(R.id.btn_confirm).performClick();
		TestBackend.waitFor(() -> "放入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", text(detail, R.id.tv_shop_cart_sum));

		detail.findViewById(R.id.rl_shop_cart).performClick();
		final MyShopCartActivity cart = Screens.forResult(detail, MyShopCartActivity.class);
		final ExpandableListView rows = ((PullToRefreshExpandableListView) cart.findViewById(R.id.list_shop_cart)).getRefreshableView();
		TestBackend.waitFor(() -> rows.getExpandableListAdapter().getGroupCount() == 1);
		View row = rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows);
		assertEquals("x2", text(row, R.id.tx_shopcart_nums));
		assertEquals("1000ml", text(row, R.id.tx_shopcart_notedit_goodspecifications));
		// The 500ml instead
		cart.findViewById(R.id.tx_edit).performClick();
		row.findViewById(R.id.ll_setmetal).performClick();
		TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((RadioGroup) popup.findViewById(R.id.rg_standard)).getChildAt(0).performClick();
		assertEquals("￥39.00", text(popup, R.id.price));
		popup.findViewById(R.id.btn_confirm).performClick();
		TestBackend.waitFor(() -> "500ml".equals(text(rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows),
				R.id.tx_shopcart_notedit_goodspecifications)));
		cart.findViewById(R.id.tx_edit).performClick();
		row = rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows);
		row.findViewById(R.id.check_shopcart).performClick();
		assertEquals("￥78.00", text(cart, R.id.tx_allprice));
		cart.findViewById(R.id.btn_settlement).performClick();
		final ShopGoodsConfirmOrderActivity confirm = Screens.next(cart, ShopGoodsConfirmOrderActivity.class);
		assertEquals("邻里百货", text(confirm, R.id.tv_shop_name));
		assertEquals("￥78.00", text(confirm, R.id.tv_order_amount));

		// The order is the shop's, and the goods leave the cart
		final JsonArray orders = backend.table("fastOrders");
		final int count = orders.size();
		confirm.findViewById(R.id.rb_home_delivery).performClick();
		confirm.findViewById(R.id.btn_confirm_submit).performClick();
		TestBackend.waitFor(() -> orders.size() > count);
		JsonObject order = orders.get(count).getAsJsonObject();
		assertEquals("S2", order.get("seller_id").getAsString());
		assertEquals("78.00", order.get("product_price").getAsString());
		for (JsonElement left : backend.table("shopCart")) {
			assertTrue(!"13800000001".equals(left.getAsJsonObject().get("phone").getAsString()));
		}
	}

	@Test
	public void theTabsGroupBuysLeadToTheirListSortedByPrice() throws Exception {
		final View tab = shopTab();
		TestBackend.waitFor(() -> "进口车厘子 2斤装".equals(text(tab, R.id.tv_saleshop_1)));
		assertEquals("下期预告：有机大米 10斤", text(tab, R.id.tv_head_navigation));
		tab.findViewById(R.id.tv_saleshop_moreabout).performClick();
		final SaleShopActivity sale = Screens.next((MainActivity) tab.getContext(), SaleShopActivity.class);
		final ListView list = ((PullToRefreshListView) sale.findViewById(R.id.list_group_buy)).getRefreshableView();
		TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		sale.findViewById(R.id.rb_price).performClick();
		TestBackend.waitFor(() -> list.getAdapter().getCount() == 4 && "家用保温壶".equals(text(Screens.row(list, 1), R.id.tv_name)));
		assertEquals("￥39.00", text(Screens.row(list, 1), R.id.tv_new_price));
		sale.findViewById(R.id.rb_choice).performClick();

		// The list's countdown ticks while it is open, and stops when it is closed
		ActivityController<SaleShopActivity> again = Robolectric.buildActivity(SaleShopActivity.class, sale.getIntent()).setup();
		final ListView relist = ((PullToRefreshListView) again.get().findViewById(R.id.list_group_buy)).getRefreshableView();
		TestBackend.waitFor(() -> relist.getAdapter() != null && relist.getAdapter().getCount() == 4);
		GoodsListData goods = (GoodsListData) relist.getAdapter().getItem(1);
		String opened = goods.getNowtime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String closed = goods.getNowtime();
		assertTrue(!opened.equals(closed));
		again.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(closed, goods.getNowtime());
	}

	private boolean collected(String shop) {
		for (JsonElement row : backend.table("collects")) {
			if (row.getAsJsonObject().has("sid") && shop.equals(row.getAsJsonObject().get("sid").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** The goods list of the first sort tab. */
	private static Fragment first(GoodsListActivity shop) {
		for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof GoodsListFragment && "1".equals(((GoodsListFragment) fragment).getSort())) {
				return fragment;
			}
		}
		return null;
	}
}
