/*
 * Stand-in for the SIP library's core (org.linphone.core.LinphoneCore), which no registry serves.
 * There is no SIP network here: nothing registers, and no message or call goes out. The core keeps
 * the calls, moves their states as the library does (incoming, answered, ended) and tells its
 * listeners. A call or a message from outside comes in only when a test calls receiveCall or
 * receiveMessage.
 */
package org.linphone.core;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {

	private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<LinphoneCoreListener>();
	private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();

	LinphoneCore() {
	}

	public void addListener(LinphoneCoreListener listener) {
		listeners.add(listener);
	}

	public void removeListener(LinphoneCoreListener listener) {
		listeners.remove(listener);
	}

	public int getCallsNb() {
		return calls.size();
	}

	public LinphoneCall[] getCalls() {
		return calls.toArray(new LinphoneCall[calls.size()]);
	}

	/** The answered call, or null. */
	public LinphoneCall getCurrentCall() {
		for (LinphoneCall call : calls) {
			if (call.state == LinphoneCall.State.Connected) {
				return call;
			}
		}
		return null;
	}

	public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
		if (call.state != LinphoneCall.State.IncomingReceived || !calls.contains(call)) {
			throw new LinphoneCoreException("no incoming call to accept");
		}
		call.connectedAt = SystemClock.elapsedRealtime();
		setState(call, LinphoneCall.State.Connected);
	}

	public void terminateCall(LinphoneCall call) {
		if (calls.remove(call)) {
			call.endedAt = SystemClock.elapsedRealtime();
			setState(call, LinphoneCall.State.CallEnd);
		}
	}

	/** No camera here: nothing to turn. */
	public void setDeviceRotation(int rotation) {
	}

	/** No SIP network: the new parameters go nowhere. */
	public void updateCall(LinphoneCall call, LinphoneCallParams params) {
	}

	/** No SIP network: the message is not delivered. */
	public boolean sendMessage(String to, String message) {
		return false;
	}

	/** Nothing registers here, so there are no accounts to remove. */
	public void clearProxyConfigs() {
	}

	/** Drops the calls and the listeners; the core is not used after this. */
	public void destroy() {
		calls.clear();
		listeners.clear();
	}

	/** For tests only: a call from the address comes in. */
	public LinphoneCall receiveCall(String from, boolean video) throws LinphoneCoreException {
		LinphoneCall call = new LinphoneCall(LinphoneCoreFactory.instance().createLinphoneAddress(from), video);
		calls.add(call);
		setState(call, LinphoneCall.State.IncomingReceived);
		return call;
	}

	/** For tests only: a text message from the address comes in. */
	public void receiveMessage(String from, String message) throws LinphoneCoreException {
		LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(from);
		for (LinphoneCoreListener listener : listeners) {
			listener.messageReceived(this, address, message);
		}
	}

	private void setState(LinphoneCall call, LinphoneCall.State state) {
		call.state = state;
		for (LinphoneCoreListener listener : listeners) {
			listener.callState(this, call, state);
		}
	}
}
