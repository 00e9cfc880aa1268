/*
 * Opens the system message screen for message id 1 after signing in, then checks its title, type
 * label and body. The title starts empty and fills only once the message loads, so the test waits
 * for non-empty title text before it compares any field.
 */
package com.beltario.user.newmessage.activity;

import static com.beltario.user.Screens.text;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.Screens;
import com.beltario.user.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

	@Test
	public void showsTheMessage() throws Exception {
		TestBackend.signIn();
		final SystemMessageActivity activity = Screens.open(SystemMessageActivity.class, "messageId", "1");
		TestBackend.waitFor(() -> ((TextView) activity.findViewById(R.id.title)).getText().length() > 0);
		assertEquals("春节社区联欢会", text(activity, R.id.title));
		assertEquals("官方推送", text(activity, R.id.type));
		assertEquals("本月28日晚七点在小区广场举行春节联欢会，欢迎各位业主参加。",
				text(activity, R.id.content));
	}
}
