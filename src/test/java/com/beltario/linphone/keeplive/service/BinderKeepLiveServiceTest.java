/*
 * Checks that the keep-alive service, on its first start command, asks Android to start
 * LinphoneService when that service is not running.
 */
package com.beltario.linphone.keeplive.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.beltario.linphone.LinphoneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinderKeepLiveServiceTest {

	@Test
	public void startsTheIntercomServiceWhenItIsNotRunning() {
		// Flags 0 and start id 1, as for a first plain startService call.
		Robolectric.buildService(BinderKeepLiveService.class).create().startCommand(0, 1);
		assertEquals(LinphoneService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
