/*
 * Shared helpers for the order and property tests. They reset static caches before a test, advance
 * the main looper, tap an entry in the latest pop-up list, move backend order rows to the end of
 * their table, and search a list's rows by shown text.
 */
package com.beltario.user.order;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.AbsListView;

import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.order.fragment.AfterSaleFragment;
import com.beltario.user.order.fragment.TotalOrderFragment;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Steps the order and points screens share: the app's fresh start, pauses, pop-ups and finding
 * what a list shows.
 */
public class OrderSteps {

	/** As after a new start of the app: no order list page yet, and the click guards let a click through. */
	public static void freshStart() {
		// Nulls the static fields that hold the fragment instances, looked up by name through
		// reflection, so renaming either field makes this call fail.
		ReflectionHelpers.setStaticField(TotalOrderFragment.class, "tof", null);
		ReflectionHelpers.setStaticField(AfterSaleFragment.class, "cachedInstance", null);
		// Also runs the property tests' reset for the state those screens share.
		PropertySteps.freshStart();
	}

	/** The user waits a second (the click guards let the next click through). */
	public static void pause() {
		// Idling the paused main looper for a second advances its clock and runs every task that
		// falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Picks the text in the list of the pop-up window that shows last. */
	public static void pickFromPopup(int list, String text) {
		// Only the latest pop-up window is searched, so the pop-up must be opened just before this
		// call.
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(list);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Items are compared with equals to the adapter item itself, so this works only when
			// the adapter's items are the shown strings.
			if (text.equals(items.getAdapter().getItem(i))) {
				// A null view is enough to fire the item click listener with position and id i.
				items.performItemClick(null, i, i);
				return;
			}
		}
		// An absent entry fails here by name rather than in some later assertion.
		throw new AssertionError("no " + text);
	}

	/** Makes the orders the newest, so that the first page of a list shows them whatever orders other tests made. */
	public static void newest(Backend backend, String... orderIds) throws Exception {
		JsonArray orders = backend.table("fastOrders");
		for (String orderId : orderIds) {
			// Each row is removed and re-added at the end, in argument order, so the last id given
			// ends up last in the table.
			JsonObject order = TestBackend.row("fastOrders", "order_id", orderId);
			orders.remove(order);
			orders.add(order);
		}
	}

	/** The first row (headers counted) of the list showing the text under the id, or -1. */
	public static int find(AbsListView list, int id, String shown) {
		ListAdapter adapter = list.getAdapter();
		// Starts at 0, so headers are counted, and a null adapter returns -1 so this can be
		// polled.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = Screens.row(list, i);
			// Rows without the view, such as headers, are skipped instead of failing in
			// Screens.text.
			if (row.findViewById(id) != null && shown.equals(Screens.text(row, id))) {
				return i;
			}
		}
		return -1;
	}
}
