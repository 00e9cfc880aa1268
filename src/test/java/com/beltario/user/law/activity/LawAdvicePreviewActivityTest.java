/*
 * Runs the law-advice question screen under Robolectric against a test backend and checks what a
 * submission leaves behind. setUp starts the backend, signs in, resets the property data with
 * PropertySteps.freshStart and only then opens the screen. The tests fill the form through
 * chooseType and add. They then check the toast, whether the screen finishes, and the rows in the
 * backend's "lawQuestions" table.
 */
package com.beltario.user.law.activity;

import static com.beltario.user.Screens.text;
import static com.beltario.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.AbsListView;
import android.widget.ListView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;
import com.beltario.user.propertyservices.PropertySteps;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LawAdvicePreviewActivityTest {

	private Backend backend;
	private LawAdvicePreviewActivity activity;

	@Before
	public void setUp() throws Exception {
		// The backend is kept so the tests can read its "lawQuestions" table after the screen
		// submits.
		backend = TestBackend.start();
		TestBackend.signIn();
		PropertySteps.freshStart();
		activity = Screens.open(LawAdvicePreviewActivity.class);
	}

	/** Picks the law office's service type of the row. */
	private void chooseType(int row) throws Exception {
		activity.findViewById(R.id.suggest_spinner).performClick();
		// The service types are shown in the latest AlertDialog, and the test waits for exactly
		// two rows before tapping, so the row index 0 or 1 is only used once that list has been
		// filled.
		final ListView types = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialoglist);
		TestBackend.waitFor(() -> types.getAdapter().getCount() == 2);
		Screens.tap(types, row);
	}

	/** Taps the last cell of a grid, where pictures and recordings are added. */
	private void add(int grid) {
		AbsListView cells = (AbsListView) activity.findViewById(grid);
		// The add cell is the grid's last cell. With one picture already in the grid the adapter
		// holds 2 cells, so last is 1.
		int last = cells.getAdapter().getCount() - 1;
		Screens.tap(cells, last);
	}

	@Test
	public void asksAQuestionWithTextPictureAndVoice() throws Exception {
		chooseType(1);
		assertEquals("婚姻家庭", text(activity, R.id.suggest_spinner));
		type(activity, R.id.et_tsjy, "离婚后房产如何分割");
		add(R.id.gv_img);
		PropertySteps.pickPicture(activity);
		add(R.id.gv_radio);
		PropertySteps.recordInDialogs("房子是婚前买的");
		// Two cells in the voice grid mean one recording plus the add cell. Waiting for that
		// before submitting makes sure the recording is part of the question.
		TestBackend.waitFor(() -> ((AbsListView) activity.findViewById(R.id.gv_radio)).getAdapter().getCount() == 2);

		activity.findViewById(R.id.btn_submit).performClick();
		TestBackend.waitFor(activity::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonArray questions = backend.table("lawQuestions");
		// New questions are appended, so the last row of the table is the one this submission
		// stored.
		JsonObject question = questions.get(questions.size() - 1).getAsJsonObject();
		assertEquals("婚姻家庭", question.get("serviceName").getAsString());
		assertEquals("离婚后房产如何分割", question.get("serviceContent").getAsString());
		assertEquals(1, question.getAsJsonArray("pictures").size());
		assertEquals(1, question.getAsJsonArray("audios").size());
	}

	@Test
	public void anEmptyQuestionGetsTheCodesOwnMessage() throws Exception {
		// The row count is taken before any tap, so the last assertion can prove that neither
		// refused submit stored anything.
		int stored = backend.table("lawQuestions").size();
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
		// Once a type is chosen, the first check passes, and the next submit is refused for the
		// empty content and voice instead.
		chooseType(0);
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写您的投诉意见或者录制语音", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, backend.table("lawQuestions").size());
		assertFalse(activity.isFinishing());
	}
}
