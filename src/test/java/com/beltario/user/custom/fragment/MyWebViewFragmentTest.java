/*
 * Hosts MyWebViewFragment in a bare FragmentActivity and plays the page's side of the conversation
 * by calling the JavaScript interface directly. The fragment's answers come back as javascript:
 * URLs loaded into the WebView, so shown, the last loaded URL, is how each test reads them. The
 * tests cover the loading dialog and a stored daily sign-in, a picked picture and a chosen time,
 * share, pay and dial intents, an empty order that is refused, and the local error pages used for
 * failed loads. open must run before any other helper, because it sets all three fields.
 */
package com.beltario.user.custom.fragment;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebViewClient;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.PhotoMultipleActivity;
import com.beltario.user.custom.fragment.js.communal.CommualJsInterface;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's web page: nothing in the app opens MyWebViewFragment, so it is shown in a plain
 * activity with the "url" argument it reads. The WebView here runs no JavaScript: the page's
 * calls are made on its "nearby" interface as the page makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWebViewFragmentTest {

	/**
	 * Plain host activity; started intents are read from its shadow.
	 */
	private FragmentActivity host;
	/**
	 * Fragment under test; its wv and alertDialog fields are read directly.
	 */
	private MyWebViewFragment page;
	/**
	 * The interface object registered on the WebView under the name "nearby".
	 */
	private CommualJsInterface nearby;

	private void open(String url) throws Exception {
		// Sign-in comes first, so the fragment reads a signed-in user when it is created.
		TestBackend.signIn();
		host = Robolectric.setupActivity(FragmentActivity.class);
		page = new MyWebViewFragment();
		Bundle arguments = new Bundle();
		arguments.putString("url", url);
		page.setArguments(arguments);
		// commitNow attaches the fragment at once, so wv exists before the interface is looked up.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		nearby = (CommualJsInterface) shadowOf(page.wv).getJavascriptInterface("nearby");
	}

	private String shown() {
		// Both the first page load and every JavaScript callback show up here as the last loaded
		// URL.
		return shadowOf(page.wv).getLastLoadedUrl();
	}

	private String communityPage() throws Exception {
		// start() is called only for its port; the first test compares two calls, so it must give
		// the same port each time.
		return "http://127.0.0.1:" + TestBackend.start().port() + "/pages/community?smallCommunityCode=XQ001&userId=1001";
	}

	@Test
	public void theCommunityPageLoadsAndItsSignInIsStored() throws Exception {
		open(communityPage());
		assertEquals(communityPage(), shown());
		WebViewClient client = shadowOf(page.wv).getWebViewClient();
		// The page events are called by hand, because a Robolectric WebView does not load anything
		// itself.
		client.onPageStarted(page.wv, shown(), null);
		shadowOf(Looper.getMainLooper()).idle();
		// Idling runs the posted dialog work: the loading dialog shows once a page starts and
		// hides once it finishes.
		assertTrue(page.alertDialog.isShowing());
		client.onPageFinished(page.wv, shown());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(page.alertDialog.isShowing());

		// 每日签到
		nearby.postData(nearby.bcphost() + "/mobileInterface/shop/points/gain", "{\"userId\":\"" + nearby.getUserId()
				+ "\",\"mobile\":\"" + nearby.registermobile() + "\",\"code\":\"001\"}", "signed");
		// The server's answer comes back as a call to the named callback, signed, with a JSON
		// argument.
		TestBackend.waitFor(() -> shown().startsWith("javascript:signed('{"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		boolean stored = false;
		for (JsonElement row : TestBackend.start().table("points")) {
			JsonObject gain = row.getAsJsonObject();
			// |= lets any one row match the user, the code and today's local date.
			stored |= "1001".equals(gain.get("userId").getAsString()) && "001".equals(gain.get("code").getAsString())
					&& today.equals(gain.get("date").getAsString());
		}
		assertTrue(stored);
	}

	@Test
	public void aPictureAndATimeGoBackToThePage() throws Exception {
		open(communityPage());
		// The second argument, "6", becomes the picker's photonums limit.
		nearby.addNewPicture("0", "6");
		Intent pick = shadowOf(host).peekNextStartedActivityForResult().intent;
		assertEquals(PhotoMultipleActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(6, pick.getIntExtra("photonums", 0));
		// PropertySteps.pickPicture completes the picker started above.
		PropertySteps.pickPicture(host);
		// The picture ids and their URLs on the test server each end with a comma; shown() is the
		// failure message.
		assertTrue(shown(), shown().matches("javascript:addpictures\\('\\w+,','http://127\\.0\\.0\\.1:\\d+/pictures/\\S+,'\\)"));

		nearby.showDateTime();
		shadowOf(Looper.getMainLooper()).idle();
		// The chosen time always ends in :00 seconds.
		PropertySteps.takeTimeFromWheel();
		assertTrue(shown(), shown().matches("javascript:getDateTime\\('\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00'\\)"));
		// The window's alpha is back at 1 once the wheel has closed.
		assertEquals(1f, host.getWindow().getAttributes().alpha, 0f);
	}

	@Test
	public void shareToPayAndPhoneOpenTheirScreens() throws Exception {
		open(communityPage());
		// The share is wrapped in a chooser whose EXTRA_INTENT holds the ACTION_SEND with the
		// text.
		nearby.share("阳光花园社区", new String[] { "" });
		Intent chooser = shadowOf(host).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("阳光花园社区", share.getStringExtra(Intent.EXTRA_TEXT));

		// The padded price " 25.00 " shows trimmed and prefixed with ￥ on the pay screen.
		nearby.showpayorder("DD20261201", " 25.00 ");
		PayDemoActivity pay = Robolectric.buildActivity(PayDemoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("DD20261201", text(pay, R.id.tx_pay_order_no));
		assertEquals("￥25.00", text(pay, R.id.tx_pay_price));

		// Code "4" starts a dial intent for a fixed number.
		nearby.jscall("4");
		Intent dial = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void aPayWithoutAnOrderIsRefused() throws Exception {
		open(communityPage());
		// An empty order number gets a toast and starts nothing.
		nearby.showpayorder("", "25.00");
		assertEquals("传输订单数据不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void aPageThatFailsShowsTheAppsOwnErrorPage() throws Exception {
		open("http://127.0.0.1:" + TestBackend.start().port() + "/pages/none");
		WebViewClient client = shadowOf(page.wv).getWebViewClient();
		// ERROR_HOST_LOOKUP loads error.html, and ERROR_TIMEOUT loads timeout_error.html.
		client.onReceivedError(page.wv, WebViewClient.ERROR_HOST_LOOKUP, "not found", shown());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/localerror/error.html", shown());
		client.onReceivedError(page.wv, WebViewClient.ERROR_TIMEOUT, "timed out", shown());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/localerror/timeout_error.html", shown());
		// the pages are the app's own
		RuntimeEnvironment.getApplication().getAssets().open("localerror/error.html").close();
		RuntimeEnvironment.getApplication().getAssets().open("localerror/timeout_error.html").close();
	}
}
