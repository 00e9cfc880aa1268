package com.beltario.user.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.beltario.user.order.fragment.AfterSaleFragment;
import com.beltario.user.order.fragment.TotalOrderFragment;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Steps the order and points screens share: starting screens as the app starts them and finding
 * what a list shows.
 */
public class OrderSteps {

	/** As after a new start of the app: no order list page yet, and the click guards let a click through. */
	public static void freshStart() {
		ReflectionHelpers.setStaticField(TotalOrderFragment.class, "tof", null);
		ReflectionHelpers.setStaticField(AfterSaleFragment.class, "cachedInstance", null);
		PropertySteps.freshStart();
	}

	/** The screen started with the extras (key, value, key, value, ...). */
	public static <T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The last screen of the type that the activity started, as its Intent starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = null;
		for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null;) {
			intent = type.getName().equals(started.getComponent().getClassName()) ? started : intent;
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The user waits a second (the click guards let the next click through). */
	public static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Picks the text in the list of the pop-up window that shows last. */
	public static void pickFromPopup(int list, String text) {
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(list);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (text.equals(items.getAdapter().getItem(i))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** The stand-in's stored row of the table whose key holds the value, or null. */
	public static JsonObject stored(Backend backend, String table, String key, String value) {
		for (JsonElement row : backend.table(table)) {
			if (value.equals(row.getAsJsonObject().get(key).getAsString())) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	/** Makes the orders the newest, so that the first page of a list shows them whatever orders other tests made. */
	public static void newest(Backend backend, String... orderIds) {
		JsonArray orders = backend.table("fastOrders");
		for (String orderId : orderIds) {
			JsonObject order = stored(backend, "fastOrders", "order_id", orderId);
			orders.remove(order);
			orders.add(order);
		}
	}

	/** The row the list shows for the position of its adapter (headers counted). */
	public static View row(AbsListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The first row (headers counted) of the list showing the text under the id, or -1. */
	public static int find(AbsListView list, int id, String shown) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = row(list, i);
			if (row.findViewById(id) != null && shown.equals(text(row, id))) {
				return i;
			}
		}
		return -1;
	}
}
