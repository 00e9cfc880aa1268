/*
 * Hosts a repair-service fragment and a contact-property fragment in one container and switches
 * between them from a RadioGroup. Each check reaches showFragment through onCheckedChanged.
 * showFragment reuses a fragment it finds in a field or by tag, hides both fragments, then shows
 * or adds the chosen one in a single transaction. initView must run before any check, because it
 * registers the listener; its default check adds the contact fragment first, and onCreate then
 * normally checks the repair tab.
 */
package com.beltario.user.propertyservices.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;

/**
 * 物业服务功能
 */
public class PropertyMainActivity extends UserVolleyBaseActivity implements RadioGroup.OnCheckedChangeListener {
	
	Dialog propertyDialog;
	private ImageView imgBack;
	private RepairServiceFragment repairServiceFragment;
	/**
	 * Holds a ContactPropertyFragment, which is added under the tag contact_property.
	 */
	private ContactPropertyFragment visitorPassportFragment;
	private RadioGroup rgProperServices;
	private long firstMillis = 0l;
	/**
	 * firstMillis keeps the uptime of the last accepted check in onCreate; timeLong is the minimum
	 * gap in milliseconds.
	 */
	private long timeLong = 600l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_services);
		initView();		
		long secondMillis = SystemClock.uptimeMillis();
		long value = secondMillis - firstMillis;
		// firstMillis is 0 in a new instance, so value equals device uptime and is past 600 ms in
		// practice. The repair tab is then checked, which shows the repair fragment and hides the
		// contact fragment that initView added.
		if (value>timeLong) {
			firstMillis = secondMillis;
			rgProperServices.check(R.id.rb_repair_services);
		}
		
		
	}

	public void initView() {
		rgProperServices = (RadioGroup) findViewById(R.id.rg_proper_services);
		imgBack = (ImageView) findViewById(R.id.img_back);
		// The listener is set before the default check, so that check already runs showFragment
		// and adds the contact fragment.
		rgProperServices.setOnCheckedChangeListener(this);
		rgProperServices.check(R.id.rb_contact_property);//默认选择联系物业
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A field is still null if its tab was never shown, so each fragment is checked
				// before its onDestroy is called.
				if (visitorPassportFragment!=null) {
					visitorPassportFragment.onDestroy();
				}
				if (repairServiceFragment!=null) {
					repairServiceFragment.onDestroy();
				}
				finish();
			}
		});
				
	}
	
	public void showFragment(int viewId) {
		FragmentManager fm = getSupportFragmentManager();
		// After the activity is recreated the fields are null while the FragmentManager restores
		// the fragments, so the fragments are looked up by tag; adding a second copy is avoided
		// that way.
		if (repairServiceFragment == null) {
			repairServiceFragment = (RepairServiceFragment) fm.findFragmentByTag("repair_service");
		}
		if (visitorPassportFragment == null) {
			visitorPassportFragment = (ContactPropertyFragment) fm.findFragmentByTag("contact_property");
		}
		FragmentTransaction ft = fm.beginTransaction();
		// Hiding both fragments first leaves only the chosen one visible after commit.
		hideFragments(ft);
		switch (viewId) {
		case R.id.rb_repair_services://报修
			if (null != repairServiceFragment) {
				ft.show(repairServiceFragment);
			} else {
				repairServiceFragment = new  RepairServiceFragment();
				ft.add(R.id.ll_proper_services_area, repairServiceFragment, "repair_service");
			}
			break;
		case R.id.rb_contact_property://联系物业
			if (null != visitorPassportFragment) {
				ft.show(visitorPassportFragment);
			} else {
				visitorPassportFragment = new ContactPropertyFragment();
				ft.add(R.id.ll_proper_services_area, visitorPassportFragment, "contact_property");
			}
			break;

		// Any other id only hides both fragments.
		default:
			break;
		}
		ft.commit();
	}

	public void hideFragments(FragmentTransaction ft) {
		if (repairServiceFragment != null) {
			ft.hide(repairServiceFragment);
		}
		if (visitorPassportFragment != null) {
			ft.hide(visitorPassportFragment);
		}
		
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showFragment(checkedId);
	}


}
