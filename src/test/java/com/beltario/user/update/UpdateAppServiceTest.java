/*
 * Robolectric tests for the app-update flow, run against the test backend. startMain signs in,
 * advances the main looper and builds MainActivity. Robolectric only records started services, so
 * startMain then runs the recorded UpdateAppService by hand. One test accepts the offered version
 * and acts as the system download service: it copies the file, marks the download done and
 * broadcasts completion. It then checks the install intent. Another adds a forced version and
 * expects refusal to finish the activity. The last checks the up-to-date message from the about
 * screen, whose confirm starts UpdateAppServiceAboutUs instead.
 */
package com.beltario.user.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.activity.MainActivity;
import com.beltario.user.systemsetting.activity.AboutUsActivity;
import com.beltario.user.util.AppMenuUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppServiceTest {

	/** MainActivity with its update check run as Android runs the service it starts. */
	private MainActivity startMain() throws Exception {
		TestBackend.signIn();
		AppMenuUtil.setlist(Arrays.asList("bill"));
		// Runs main-looper tasks due within the next minute before MainActivity is built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// getNextStartedService takes the next recorded start intent, so this runs the first
		// service MainActivity started.
		runService(shadowOf(main).getNextStartedService(), UpdateAppService.class);
		return main;
	}

	private static void runService(Intent started, Class<? extends Service> service) {
		// Fails at once if the recorded intent targets a different service class than the one
		// about to be run.
		assertEquals(service.getName(), started.getComponent().getClassName());
		// Builds the service with the recorded intent and delivers one start command, with flags 0
		// and start id 1, as Android would.
		Robolectric.buildService(service, started).create().startCommand(0, 1);
	}

	/** The newest dialog once it is shown. */
	private static AlertDialog shownAfter(AlertDialog before) throws Exception {
		// Comparing by reference with before waits for a new dialog rather than one already open;
		// with before null, any shown dialog is accepted.
		TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theNewerVersionIsOfferedAndItsFileDownloaded() throws Exception {
		// a phone with room on its SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The three counts are total, free and available blocks for the external storage path.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		startMain();
		AlertDialog offer = shownAfter(null);
		assertEquals("检测到新版本:V1.1,是否更新?", ((TextView) offer.findViewById(R.id.tx_versionnum)).getText().toString());
		assertEquals("1:新增社区活动\n2:修复已知问题", ((TextView) offer.findViewById(R.id.tx_desc)).getText().toString());
		offer.findViewById(R.id.btn_ok).performClick();

		// the system's download service fetches the file into the place asked for and says so
		Application app = RuntimeEnvironment.getApplication();
		// The first request enqueued; the completion broadcast below names download id 0 for it.
		DownloadManager.Request fetch = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class)).getRequest(0);
		try (InputStream served = new URL(shadowOf(fetch).getUri().toString()).openStream()) {
			// Copies the bytes at the request's URI to the request's destination path, as the real
			// download service would.
			Files.copy(served, new File(shadowOf(fetch).getDestination().getPath()).toPath());
		}
		// Status is set before the broadcast so any query made on receiving it reports success.
		shadowOf(fetch).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));

		// the system's installer is handed the downloaded file
		TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data must point at the very file written above, whose contents came
		// from the request's URI.
		assertEquals("beltario 1.1 (2)", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
		// in the app's own folder, which no other app writes
		assertEquals(app.getExternalFilesDir(ApkDownLoad.DOWNLOAD_FOLDER_NAME), new File(install.getData().getPath()).getParentFile());
	}

	@Test
	public void aForcedVersionRefusedClosesTheApp() throws Exception {
		// A version record marked isForce "1", added to appVersions for this test only.
		JsonObject forced = JsonParser.parseString("{\"versionCode\": \"3\", \"versionNo\": \"1.2\", \"isForce\": \"1\", \"detail\": [\"安全更新\"]}")
				.getAsJsonObject();
		TestBackend.start().table("appVersions").add(forced);
		try {
			MainActivity main = startMain();
			AlertDialog offer = shownAfter(null);
			assertEquals("检测到新版本:V1.2,是否更新?", ((TextView) offer.findViewById(R.id.tx_versionnum)).getText().toString());
			// Refusing the update; since the version is forced, MainActivity must start finishing.
			offer.findViewById(R.id.btn_cancle).performClick();
			assertTrue(main.isFinishing());
		} finally {
			// Removed in finally so later tests see the table without version 1.2, even when an
			// assertion above fails.
			TestBackend.start().table("appVersions").remove(forced);
		}
	}

	@Test
	public void aboutUsSaysWhenThereIsNoNewerVersion() throws Exception {
		// The backend is started here without signing in, unlike startMain.
		TestBackend.start();
		// this phone already has the newest version
		Application app = RuntimeEnvironment.getApplication();
		// The installed versionCode is changed in place through the shadow package manager, so the
		// app reports version 2.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
		about.findViewById(R.id.ll_update).performClick();
		// not on WiFi: asked first
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.findViewById(R.id.btn_ok).performClick();
		// Confirming starts UpdateAppServiceAboutUs, which is run by hand just like the main
		// update service.
		runService(shadowOf(about).getNextStartedService(), UpdateAppServiceAboutUs.class);
		AlertDialog none = shownAfter(ask);
		// The message dialog uses its own view; the text is read from that view's first child.
		assertEquals("已是最新版本", ((TextView) ((ViewGroup) shadowOf(none).getView()).getChildAt(0)).getText().toString());
	}
}
