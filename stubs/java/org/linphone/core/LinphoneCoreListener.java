/*
 * Stand-in for the SIP library's listener (org.linphone.core.LinphoneCoreListener), which no
 * registry serves (see LinphoneCore): told of call states and of messages that come in.
 */
package org.linphone.core;

public interface LinphoneCoreListener {

	void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state);

	void messageReceived(LinphoneCore lc, LinphoneAddress from, String message);
}
