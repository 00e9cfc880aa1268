/*
 * Tests the collections screen with three collected rows planted in the backend's "collects"
 * table. They are a market good (flag F), a group-buy good (flag G) and a shop (flag A). setUp
 * adds the rows and keeps the same objects in collected so tearDown can remove them again. The
 * test ticks and deletes one good through the goods fragment, checks that the backend row is gone,
 * then switches to the shop fragment and opens a shop.
 */
package com.beltario.user.mycollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.mycollect.Vo.MyCollectCommodityVo;
import com.beltario.user.shop.activity.GoodsListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

	private JsonArray collects;
	/**
	 * These are the exact objects put into the table. The test checks them by containment, and
	 * tearDown removes them.
	 */
	private final List<JsonObject> collected = new ArrayList<JsonObject>();

	/** What the user collected before: a good of the market, a group-buy good and a shop. */
	@Before
	public void setUp() throws Exception {
		TestBackend.signIn();
		collects = TestBackend.start().table("collects");
		for (String row : new String[] { "{uname:'13800000001',good_flag:'F',pid:'103'}", "{uname:'13800000001',good_flag:'G',pid:'201'}",
				"{uname:'13800000001',shop_flag:'A',sid:'S2'}" }) {
			collected.add(JsonParser.parseString(row).getAsJsonObject());
			collects.add(collected.get(collected.size() - 1));
		}
	}

	@After
	public void tearDown() {
		for (JsonObject row : collected) {
			collects.remove(row);
		}
	}

	private static List<String> names(CollectCommodityFragment goods) {
		List<String> names = new ArrayList<String>();
		// A null list gives no names, so waits on names stay false until the fragment has loaded.
		for (int i = 0; goods.adapter.getCollectCommodityVoList() != null && i < goods.adapter.getCount(); i++) {
			names.add(((MyCollectCommodityVo) goods.adapter.getItem(i)).getPname());
		}
		return names;
	}

	@Test
	public void listsTheCollectedGoodsAndShopsAndRemovesTheGoodsTicked() throws Exception {
		final MyCollectActivity collect = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		final CollectCommodityFragment goods = collect.collectCommodityFragment;
		TestBackend.waitFor(() -> names(goods).contains("原味薯片") && names(goods).contains("进口车厘子 2斤装"));

		// The top-right control switches the list into edit mode, and its label changes to the
		// finish text.
		collect.findViewById(R.id.img_top_right).performClick();
		assertEquals("完成", ((android.widget.TextView) collect.findViewById(R.id.img_top_right)).getText().toString());
		ListView list = ((PullToRefreshListView) goods.getView().findViewById(R.id.ll_order_list)).getRefreshableView();
		((CheckBox) goods.adapter.getView(names(goods).indexOf("原味薯片"), null, list).findViewById(R.id.cbox_choice)).setChecked(true);
		goods.getView().findViewById(R.id.tv_delete).performClick();
		TestBackend.waitFor(() -> !names(goods).contains("原味薯片"));
		assertTrue(names(goods).contains("进口车厘子 2斤装"));
		// The first planted row is the F-flagged good whose name was ticked, so it must be gone
		// from the backend.
		assertFalse(collects.contains(collected.get(0)));

		collect.findViewById(R.id.sales).performClick();
		final CollectShopFragment shops = collect.collectShopFragment;
		TestBackend.waitFor(() -> shops.adapter.getMyCollectShopList() != null && shops.adapter.getCount() > 0);
		int row = 0;
		// The shop with id S2 is searched by position in the adapter's list. If it is absent, get
		// throws once row runs past the end.
		while (!"S2".equals(shops.adapter.getMyCollectShopList().get(row).getId())) {
			row++;
		}
		((PullToRefreshListView) shops.getView().findViewById(R.id.ll_order_list)).getRefreshableView().performItemClick(null, row + 1, row + 1);
		Intent shop = shadowOf(collect).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("邻里百货", shop.getStringExtra("shop_name"));
	}
}
