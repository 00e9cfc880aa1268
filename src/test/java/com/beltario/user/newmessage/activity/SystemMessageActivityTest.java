package com.beltario.user.newmessage.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageActivityTest {

	@Test
	public void showsTheMessage() throws Exception {
		TestBackend.signIn();
		final SystemMessageActivity activity = Robolectric.buildActivity(SystemMessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SystemMessageActivity.class).putExtra("messageId", "1")).setup().get();
		TestBackend.waitFor(() -> ((TextView) activity.findViewById(R.id.title)).getText().length() > 0);
		assertEquals("春节社区联欢会", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("官方推送", ((TextView) activity.findViewById(R.id.type)).getText().toString());
		assertEquals("本月28日晚七点在小区广场举行春节联欢会，欢迎各位业主参加。",
				((TextView) activity.findViewById(R.id.content)).getText().toString());
	}
}
