/*
 * Offers two actions, each through one small dialog with two choices and a cancel entry.
 * onCreateView reuses the cached view and binds both buttons to onClick, which builds the dialog
 * and fills its labels and handlers by the button pressed. The first button leads to
 * InvitationContactActivity or InvitationPhoneNumberActivity; the second, open only when the
 * stored usertype is "1", leads to AnthorizationChoicePropertyActivity with type "2" or "3".
 */
package com.beltario.user.invitation.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.invitation.activity.AnthorizationChoicePropertyActivity;
import com.beltario.user.invitation.activity.InvitationContactActivity;
import com.beltario.user.invitation.activity.InvitationPhoneNumberActivity;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.umeng.analytics.MobclickAgent;

public class InvitationFragment extends Fragment implements View.OnClickListener {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.fragment_invitation, null);
			
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		// Runs on every call, so the handlers are bound again even when the cached view is reused.
		initView();
		
		return view;
	}

	private void initView() {
		Button btn_invitation_nearby = (Button) view
				.findViewById(R.id.btn_invitation_nearby);

		Button btn_invitation_family = (Button) view
				.findViewById(R.id.btn_invitation_family);

		btn_invitation_nearby.setOnClickListener(this);
		btn_invitation_family.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A new dialog is created and shown on each click, before the button is checked.
		final AlertDialog dlg = new AlertDialog.Builder(getActivity())
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		// Set after show(), since showing an AlertDialog installs its own content and would
		// replace a layout set earlier.
		window.setContentView(R.layout.dialog_intivation);

		TextView tx_invitation_1 = (TextView) window
				.findViewById(R.id.tx_invitation_1);
		TextView tx_invitation_2 = (TextView) window
				.findViewById(R.id.tx_invitation_2);
		TextView tx_cancle = (TextView) window.findViewById(R.id.tx_cancle);

		switch (v.getId()) {
		case R.id.btn_invitation_nearby:

			tx_invitation_1.setText("通讯录好友");
			tx_invitation_2.setText("输入手机号码");

			tx_invitation_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							InvitationContactActivity.class);
					startActivity(intent);
					// Each choice closes the dialog after starting its activity.
					dlg.dismiss();
				}
			});
			tx_invitation_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							InvitationPhoneNumberActivity.class);
					startActivity(intent);
					dlg.dismiss();
				}
			});
			tx_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
				}
			});
			break;
		case R.id.btn_invitation_family:
			// Only a stored usertype of "1" may authorize; any other value shows the toast
			// instead.
			if ("1".equals(Tools.getValue("usertype"))) {
				// The analytics event is recorded only for permitted users, before a choice is
				// made.
				MobclickAgent.onEvent(getActivity(), "myAuthorization");

				tx_invitation_1.setText("授权家人");
				tx_invitation_2.setText("授权租客");

				tx_invitation_1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								AnthorizationChoicePropertyActivity.class);
						// The "type" extra tells the next screen which choice was made: "2" for
						// the first option, "3" for the second.
						intent.putExtra("type", "2");
						startActivity(intent);
						dlg.dismiss();
					}
				});
				tx_invitation_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								AnthorizationChoicePropertyActivity.class);
						intent.putExtra("type", "3");
						startActivity(intent);
						dlg.dismiss();
					}
				});
				tx_cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});
			} else {
				ToastUtils.showToast(getActivity(),
						"您不是该小区业主，不能使用授权功能");
				// The dialog already shown is closed at once, leaving only the toast.
				dlg.dismiss();
			}
			break;
		}
	}
}
