/*
 * Hosts two wallet tabs, a balance fragment and a prestore fragment, in one container and switches
 * between them with a radio group; it also finishes the activities held in IdentityCardActivity's
 * static list, opens the transaction list, and shows a one-button message dialog. onCreate
 * inflates the layout, then initView wires the listeners and selects the balance tab, which
 * reaches showFragment through the checked-change listener; after that, initData finishes the
 * earlier activities. Each fragment is created once and tagged, and from then on it is only hidden
 * or shown, so it keeps its state while the other tab is visible.
 */
package com.beltario.user.wallet.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.wallet.fragment.AccountBalanceFragment;
import com.beltario.user.wallet.fragment.PropertyPrestoreFragment;

public class MyWalletActivity extends UserVolleyBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	RadioGroup rgWallet;
	LinearLayout llWalletArea;
	/**
	 * Cached fragment references, null until a fragment is first shown or is recovered by its tag
	 * from the fragment manager.
	 */
	AccountBalanceFragment accountBalanceFragment;
	PropertyPrestoreFragment propertyPrestoreFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		initView();
		initData();
	}

	public void initView() {
		rgWallet = (RadioGroup) findViewById(R.id.rg_wallet);
		llWalletArea = (LinearLayout) findViewById(R.id.ll_wallet_area);
		rgWallet.setOnCheckedChangeListener(this);
		
		// This check fires the listener registered just before it, so showFragment adds the
		// balance fragment while initView is still running.
		rgWallet.check(R.id.rb_account_balance);
		
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_transact_detail).setOnClickListener(this);
		// The anonymous listener replaces the activity as the group's listener; both forward to
		// showFragment, so the tabs behave the same either way.
		rgWallet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showFragment(checkedId);
			}
			
		});
		rgWallet.check(R.id.rb_account_balance);
	}
	
	/**
	 * Builds one transaction: it recovers fragments by tag, so ones the fragment manager restored
	 * are reused rather than added twice, hides every known fragment, then shows or adds the one
	 * for checkedId. Example: the first tap on the prestore tab finds no "propertyPrestore" tag,
	 * hides the balance fragment and adds a new prestore fragment under that tag. An unrecognised
	 * id leaves every fragment hidden.
	 */
	public void showFragment(int checkedId) {
		FragmentManager fm = getSupportFragmentManager();  
		FragmentTransaction ft = fm.beginTransaction();
		if (accountBalanceFragment == null) {
			accountBalanceFragment = (AccountBalanceFragment) fm.findFragmentByTag("accountBalance");
		}
		if (propertyPrestoreFragment == null) {
			propertyPrestoreFragment = (PropertyPrestoreFragment) fm.findFragmentByTag("propertyPrestore");
		}
		hideFragments(ft);
		switch (checkedId) {
		case R.id.rb_account_balance:
			if (accountBalanceFragment != null) {
				ft.show(accountBalanceFragment);
			} else {
				accountBalanceFragment = AccountBalanceFragment.getInstant();
				// The tag given here must match the one looked up above, or a restored fragment
				// would not be found and a second copy would be added.
				ft.add(R.id.ll_wallet_area, accountBalanceFragment, "accountBalance");
			}
			
			break;

		case R.id.rb_property_prestore:
			if (propertyPrestoreFragment != null) {
				ft.show(propertyPrestoreFragment);
			} else {
				propertyPrestoreFragment = PropertyPrestoreFragment.getInstant();
				ft.add(R.id.ll_wallet_area, propertyPrestoreFragment, "propertyPrestore");
			}
			break;
		}
				
		ft.commit();
	}
	
	/**
	 * Only queues hide operations on the given transaction; nothing changes on screen until the
	 * caller commits it.
	 */
	public void hideFragments(FragmentTransaction ft) {
		if (accountBalanceFragment != null) {
			ft.hide(accountBalanceFragment);
		}
		if (propertyPrestoreFragment != null) {
			ft.hide(propertyPrestoreFragment);
		}
	}
	
	/**
	 * Finishes every activity collected in IdentityCardActivity's static list and then empties the
	 * list, so those screens leave the back stack; clearing after the loop keeps the indexes valid
	 * while iterating.
	 */
	public void initData() {
		if(null != IdentityCardActivity.idCardBindActivity){
			for (int i = 0; i < IdentityCardActivity.idCardBindActivity.size(); i++) {
				IdentityCardActivity.idCardBindActivity.get(i).finish();
			}
			IdentityCardActivity.idCardBindActivity.clear();
		}
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_transact_detail:
			Intent intent = new Intent(this, TransactListActivity.class);
			// onActivityResult ignores this request code and reacts only to the result code.
			startActivityForResult(intent, 1001);
			break;
		// showPropertyDialog sets this activity as the confirm button's listener, so the dialog's
		// confirm click arrives here.
		case R.id.btn_msg_confirm:
			closePropertyDialog();
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 88888 shows the submission-success dialog; any other result,
		// including a cancel, is ignored.
		if (resultCode == 88888) {
			showPropertyDialog("", "提示", "提交成功，请在审核完成后，查看交易明细");
		}
	}
	
	Dialog propertyDialog;
	/**
	 * Builds a single dialog from dialog_meg_confirm the first time it is needed and reuses it on
	 * later calls; each call resets the title and content, hides the cancel button and divider,
	 * and stores autoStatus as the confirm button's tag. The width is the screen width minus
	 * dip2px of 80dp; for example, if that converts to 240px on a 1080px screen, the dialog is
	 * 840px wide.
	 */
	public void showPropertyDialog(String autoStatus, String title, String content) {
	    if (null == propertyDialog) {
	    	int width = AbViewUtil.getDeviceWH(this)[0] - AbViewUtil.dip2px(MyWalletActivity.this, 80);
	    	LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(R.layout.dialog_meg_confirm, null);
			propertyDialog = new Dialog(this, R.style.loading_dialog);
			propertyDialog.setCancelable(true);
			// The back key can close the dialog, but taps outside it do not.
			propertyDialog.setCanceledOnTouchOutside(false);
			ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
			if (null != layoutParam) {
				layoutParam.width = width;
			}
			// Whatever parameters the inflated view carried, new parameters of the matching layout
			// type are built with the computed width and a height of -1 (MATCH_PARENT), and these
			// are passed to setContentView.
			if (view instanceof LinearLayout) {
				layoutParam = new LinearLayout.LayoutParams(width, -1);
			} else if (view instanceof RelativeLayout) {
				layoutParam = new RelativeLayout.LayoutParams(width, -1);
			} else if (view instanceof TableLayout) {
				layoutParam = new TableLayout.LayoutParams(width, -1);
			} else if (view instanceof ViewGroup) {
				layoutParam = new ViewGroup.LayoutParams(width, -1);
			}
			propertyDialog.setContentView(view, layoutParam);
		}

		TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
		View v_vertical_bar = propertyDialog.findViewById(R.id.v_vertical_bar);
		TextView tv_msg_content = (TextView) propertyDialog.findViewById(R.id.tv_msg_content);
		
		Button btn_msg_cancel = (Button) propertyDialog.findViewById(R.id.btn_msg_cancel);
		btn_msg_cancel.setVisibility(View.GONE);
		v_vertical_bar.setVisibility(View.GONE);
		tv_msg_title.setText(title);
		tv_msg_content.setText(content);
		Button btn_msg_confirm = (Button) propertyDialog.findViewById(R.id.btn_msg_confirm);
		tv_msg_title.setText(title);
		tv_msg_content.setText(content);
		btn_msg_confirm.setOnClickListener(this);
		btn_msg_confirm.setTag(autoStatus);
		// Skipping show when the dialog is already visible lets the same dialog be refreshed in
		// place with new text.
		if (!propertyDialog.isShowing()) {
			propertyDialog.show();
		}
	}

	/**
	 * Does nothing if the dialog was never built or is already hidden.
	 */
	public void closePropertyDialog() {
		if (null != propertyDialog) {
			if (propertyDialog.isShowing()) {
				propertyDialog.dismiss();
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showFragment(checkedId);
	}

}
