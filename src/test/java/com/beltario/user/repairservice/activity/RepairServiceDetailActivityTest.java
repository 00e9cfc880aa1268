/*
 * Tests the repair detail screen. One test files a repair through the backend's upload and
 * repairAdd endpoints, opens its detail, and checks the fields, the picture grid, the dial button
 * and voice playback in the voice-list dialog. The other adds an audio to the first seeded repair
 * and checks that every player of the voice list is released when the screen is destroyed. The
 * activity field holds the screen so the waiting lambdas can read it; the second test undoes its
 * table change in finally.
 */
package com.beltario.user.repairservice.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.beltario.user.R;
import com.beltario.user.TestBackend;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonArray;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RepairServiceDetailActivityTest {

	private RepairServiceDetailActivity activity;

	@Test
	public void showsARepairWithItsPictureAndPlaysItsVoiceNote() throws Exception {
		Backend backend = TestBackend.start();
		// A repair sent with a picture and a voice note, as the repair form sends it.
		byte[] sound = "水管一直在滴水".getBytes("UTF-8");
		// Uploads the audio as base64 and keeps the audioId the backend returns.
		String audioId = PropertySteps.post("/mobileInterface/common/uploadAudio",
				"{\"userId\":\"1001\",\"audio\":\"" + Base64.getEncoder().encodeToString(sound) + "\"}").get("audioId").getAsString();
		String picture = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/backend/pictures/repair_gray.png")));
		// The picture upload answers with a data array; the first element's pictureId links the
		// picture to the repair.
		String pictureId = PropertySteps.post("/mobileInterface/common/uploadPicture", "{\"userId\":\"1001\",\"pictures\":[\""
				+ picture + "\"]}").getAsJsonArray("data").get(0).getAsJsonObject().get("pictureId").getAsString();
		PropertySteps.post("/mobileInterface/service/special/repairAdd", "{\"userId\":\"1001\",\"serviceId\":\"S01\","
				+ "\"roomCode\":\"R1-1-101\",\"costId\":\"101\",\"content\":\"水管滴水\",\"contactName\":\"张三\","
				+ "\"contactPhone\":\"13800000001\",\"needFinishedTime\":\"2026-12-20 10:00:00\",\"orderAddress\":\"阳光花园1栋1单元101\","
				+ "\"picList\":[{\"pictrueId\":\"" + pictureId + "\"}],\"audioList\":[{\"audioId\":\"" + audioId + "\"}]}");
		JsonArray repairs = backend.table("repairs");
		// The new repair is the table's last row; its formCode identifies it to the detail screen.
		String formCode = repairs.get(repairs.size() - 1).getAsJsonObject().get("formCode").getAsString();

		activity = Robolectric.buildActivity(RepairServiceDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RepairServiceDetailActivity.class).putExtra("formCode", formCode))
				.setup().get();
		// Waits for the loaded content; the other fields come from the same answer.
		TestBackend.waitFor(() -> text(activity, R.id.et_tsjy).equals("水管滴水"));
		assertEquals(formCode, text(activity, R.id.order_number));
		// A new repair shows the unprocessed status.
		assertEquals("未处理", text(activity, R.id.order_statios));
		assertEquals("13800000001", text(activity, R.id.et_phone));
		assertEquals("2026-12-20 10:00:00", text(activity, R.id.time));
		// One picture was attached, so the grid has one item.
		assertEquals(1, ((GridView) activity.findViewById(R.id.gv_img)).getAdapter().getCount());
		activity.findViewById(R.id.img_top_right).performClick();
		assertEquals("tel:0571-88880001", shadowOf(activity).getNextStartedActivity().getData().toString());

		// The note's URL is built from the backend's port and the audio id.
		String voice = "http://127.0.0.1:" + backend.port() + "/audio/voice-" + audioId + ".aac";
		assertArrayEquals(sound, PropertySteps.fetch(voice));
		// The host's player knows the note as a 3-second clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Opens the voice-list dialog.
		activity.findViewById(R.id.ll_radio).performClick();
		ListView voices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.voice_listView);
		// Lets the dialog's list lay out its rows before row 0 is read.
		shadowOf(Looper.getMainLooper()).idle();
		View row = voices.getChildAt(0);
		ImageView play = (ImageView) row.findViewById(R.id.play_voice_img);
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The seek bar's max takes the clip's 3000 ms duration.
		assertEquals(3000, ((SeekBar) row.findViewById(R.id.seekbar)).getMax());
		// While playing, the button shows the stop icon.
		assertEquals(R.drawable.stop_ico, shadowOf(play.getDrawable()).getCreatedFromResId());
		// Four seconds run past the 3-second clip, so playback completes and the play icon
		// returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(R.drawable.play_ico, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void closingTheRepairReleasesThePlayersOfItsVoiceList() throws Exception {
		// The first seeded repair gets an extra audio so its voice list is shown.
		JsonArray audios = TestBackend.start().table("repairs").get(0).getAsJsonObject().getAsJsonArray("audios");
		audios.add("voice-a.aac");
		try {
			ActivityController<RepairServiceDetailActivity> controller = Robolectric.buildActivity(RepairServiceDetailActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), RepairServiceDetailActivity.class).putExtra("formCode", "BX202612010001"))
					.setup();
			activity = controller.get();
			// ll_radio becomes visible once the repair with audio has loaded.
			TestBackend.waitFor(() -> activity.findViewById(R.id.ll_radio).getVisibility() == View.VISIBLE);
			// The voice list opened twice: the second opening replaces the first one's adapter.
			List<MediaPlayer> players = new ArrayList<MediaPlayer>();
			for (int i = 0; i < 2; i++) {
				activity.findViewById(R.id.ll_radio).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				// Collects each adapter's players by reflection before the next opening replaces
				// that adapter.
				players.addAll(ReflectionHelpers.<List<MediaPlayer>>getField(ReflectionHelpers.getField(activity, "voiceAdapter"), "playList"));
				ShadowAlertDialog.getLatestAlertDialog().dismiss();
			}
			// Keeps the loop below from passing with no players checked.
			assertFalse(players.isEmpty());
			controller.pause().stop().destroy();
			for (MediaPlayer player : players) {
				// END after destroy means release() reached every player, from both adapters.
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
			}
		} finally {
			// Removes the audio added at the start.
			audios.remove(audios.size() - 1);
		}
	}
}
