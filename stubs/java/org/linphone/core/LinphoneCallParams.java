/*
 * Stand-in for the SIP library's call parameters (org.linphone.core.LinphoneCallParams), which no
 * registry serves (see LinphoneCore).
 */
package org.linphone.core;

public class LinphoneCallParams {

	private final boolean video;

	LinphoneCallParams(boolean video) {
		this.video = video;
	}

	public boolean getVideoEnabled() {
		return video;
	}
}
