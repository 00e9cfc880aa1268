/*
 * Checks that tapping the search entry on the smart-home screen ends in a toast saying no device
 * was found. The wait lets the search finish before the text is compared.
 */
package com.beltario.user.activity.intelligenthome;

import static org.junit.Assert.assertEquals;

import com.beltario.user.R;
import com.beltario.user.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntelligentHomeActivityTest {

	@Test
	public void looksForTheDeviceAndSaysNoneWasFound() throws Exception {
		IntelligentHomeActivity activity = Robolectric.setupActivity(IntelligentHomeActivity.class);
		activity.findViewById(R.id.ll_second).performClick();
		TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未检测到设备", ShadowToast.getTextOfLatestToast());
	}
}
