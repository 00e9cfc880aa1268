/*
 * Shows an incoming SIP call and lets the user answer or decline it. onCreate picks the call in
 * IncomingReceived state from the core, registers as a core listener and wires the buttons.
 * Answering accepts the call and hands over to InCallActivity with the video flag. Declining only
 * terminates the call and relies on the CallEnd callback in callState to close the screen;
 * onDestroy removes the listener.
 */
package com.beltario.linphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltario.user.R;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListener;

/**
 * 来电: 显示来电方, 接听 (进入通话页) 或挂断
 */
public class CallingActivity extends Activity implements LinphoneCoreListener {

	private LinphoneCall mCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calling);
		final LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		// With no core the loop runs over an empty array; if several calls are incoming, the last
		// one in the core's list is kept.
		for (LinphoneCall call : lc == null ? new LinphoneCall[0] : lc.getCalls()) {
			if (call.getState() == LinphoneCall.State.IncomingReceived) {
				mCall = call;
			}
		}
		// No incoming call, or no core, leaves nothing to show, so the screen closes before any
		// view is touched.
		if (mCall == null) {
			finish();
			return;
		}
		lc.addListener(this);
		((TextView) findViewById(R.id.calling_name)).setText(LinphoneUtils.getAddressDisplayName(mCall.getRemoteAddress()));
		findViewById(R.id.calling_answer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					lc.acceptCall(mCall);
				} catch (LinphoneCoreException e) {
					finish();
					return;
				}
				startActivity(new Intent(CallingActivity.this, InCallActivity.class).putExtra("VideoEnabled",
						mCall.getCurrentParamsCopy().getVideoEnabled()));
				finish();
			}
		});
		findViewById(R.id.calling_decline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lc.terminateCall(mCall);
			}
		});
	}

	@Override
	protected void onDestroy() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.removeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state) {
		if (call == mCall && state == LinphoneCall.State.CallEnd) {
			finish();
		}
	}

	@Override
	public void messageReceived(LinphoneCore lc, LinphoneAddress from, String message) {
	}
}
