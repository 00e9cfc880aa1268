/*
 * Stand-in for the SIP library's call (org.linphone.core.LinphoneCall), which no registry serves
 * (see LinphoneCore): a call from an address, its state and parameters. There is no camera here.
 */
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {

	public enum State {
		IncomingReceived, Connected, CallEnd
	}

	private final LinphoneAddress remote;
	private final boolean video;
	State state = State.IncomingReceived;
	long connectedAt = -1;
	long endedAt = -1;

	LinphoneCall(LinphoneAddress remote, boolean video) {
		this.remote = remote;
		this.video = video;
	}

	public LinphoneAddress getRemoteAddress() {
		return remote;
	}

	public State getState() {
		return state;
	}

	/** Seconds the call has been (or was) answered; -1 when it never was. */
	public int getDuration() {
		if (connectedAt < 0) {
			return -1;
		}
		return (int) (((endedAt < 0 ? SystemClock.elapsedRealtime() : endedAt) - connectedAt) / 1000);
	}

	public boolean cameraEnabled() {
		// Always false here, where the library tells whether the call is sending camera pictures.
		return false;
	}

	public LinphoneCallParams getCurrentParamsCopy() {
		return new LinphoneCallParams(video);
	}
}
