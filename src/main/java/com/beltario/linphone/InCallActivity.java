/*
 * Screen for an active call. onCreate takes the core's current call, closes if there is none,
 * registers as a listener and shows the remote name and whether the call is video or audio. The
 * unlock button appears only when LinphoneManager has a stored unlock URL, and it posts the user
 * id and the caller's SIP user name to that URL. Hang-up terminates the call, and the CallEnd
 * callback closes the screen.
 */
package com.beltario.linphone;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.volleybase.base.VolleyBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

/**
 * 通话中 (VideoEnabled 为视频通话): 门口机来电可在线开门; 挂断
 */
public class InCallActivity extends VolleyBaseActivity implements LinphoneCoreListener {

	private LinphoneCall mCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incall);
		final LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		mCall = lc == null ? null : lc.getCurrentCall();
		if (mCall == null) {
			finish();
			return;
		}
		lc.addListener(this);
		((TextView) findViewById(R.id.incall_name)).setText(LinphoneUtils.getAddressDisplayName(mCall.getRemoteAddress()));
		((TextView) findViewById(R.id.incall_state)).setText(getIntent().getBooleanExtra("VideoEnabled", false)
				? R.string.incall_video : R.string.incall_audio);
		// Read once here, so a URL set while the screen is open only takes effect the next time it
		// opens.
		final String unlockUrl = LinphoneManager.getInstance().getUnLockUrl(this);
		View unlock = findViewById(R.id.incall_unlock);
		unlock.setVisibility(unlockUrl == null ? View.GONE : View.VISIBLE);
		unlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unlock(unlockUrl);
			}
		});
		findViewById(R.id.incall_hangup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lc.terminateCall(mCall);
			}
		});
	}

	/**
	 * 在线开门: 开来电的门口机 (以其 SIP 号码指明) 的门
	 */
	private void unlock(String url) {
		JSONObjectUtil params = new JSONObjectUtil();
		try {
			params.put("userId", Tools.getValue("userId"));
			params.put("sipAccount", mCall.getRemoteAddress().getUserName());
		} catch (JSONException e) {
			// If building the body fails, no request is sent and nothing is shown.
			return;
		}
		executePostRequestWithDialog(url, params, new VolleyAllListener() {
			@Override
			public void onSuccessResponse(JSONArray result) {
				// Only success gives feedback; failed and error responses are ignored here.
				ToastUtils.showToast(mContext, R.string.unlock_success);
			}

			@Override
			public void onFailedResponse() {
			}

			@Override
			public void onErrorResponse() {
			}
		}, true);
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
		// Calls are compared by identity, so callbacks for other calls leave the screen open.
		if (call == mCall && state == LinphoneCall.State.CallEnd) {
			finish();
		}
	}

	@Override
	public void messageReceived(LinphoneCore lc, LinphoneAddress from, String message) {
	}
}
