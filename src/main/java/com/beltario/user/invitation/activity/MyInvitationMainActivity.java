package com.beltario.user.invitation.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.contact.bean.ContactBean;
import com.beltario.user.invitation.fragment.AnthorizationFragment;
import com.beltario.user.invitation.fragment.FailedFragment;
import com.beltario.user.invitation.fragment.InvitationFragment;
import com.beltario.user.invitation.fragment.MyApplyAnthorizationFragment;
import com.beltario.user.invitation.fragment.SuccessFragment;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Five-page pager mirrored by five radio buttons. Also reads the phone contacts in the background
 * and stores them in ContactBean.
 */
public class MyInvitationMainActivity extends UserVolleyBaseActivity implements View.OnClickListener {
	
	private List<Fragment> list;
	private List<Map<String, Object>> list_contact;
	private ViewPager invitation_pager;
	
	/**
	 * The column order here must match PHONES_DISPLAY_NAME_INDEX (0) and PHONES_NUMBER_INDEX (1).
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };

	/** 联系人显示名称 **/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/** 电话号码 **/
	private static final int PHONES_NUMBER_INDEX = 1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_invitation_main);
		
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		
		final RadioButton radio_anthorization = (RadioButton) findViewById(R.id.radio_anthorization);
		
		final RadioButton radio_success = (RadioButton) findViewById(R.id.radio_success);
		final RadioButton radio_failure = (RadioButton) findViewById(R.id.radio_failure);
		
		final RadioButton radio_accredit = (RadioButton) findViewById(R.id.radio_accredit);
		final RadioButton radioMyApply = (RadioButton) findViewById(R.id.radio_my_apply);
		
		TextView authorizationApp = (TextView) findViewById(R.id.authorization_app);
		
		// The order of this list fixes pager positions 0 to 4. onPageSelected, its casts and
		// onClick all rely on these positions.
		list = new ArrayList<Fragment>();
		list.add(new InvitationFragment());
		list.add(new SuccessFragment());
		list.add(new FailedFragment());
		list.add(new AnthorizationFragment());
		list.add(new MyApplyAnthorizationFragment());
		
		MyFragmentPagerAdapter myadapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);
		
		invitation_pager = (ViewPager)findViewById(R.id.invitation_pager);
		invitation_pager.setAdapter(myadapter);
		
		invitation_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
				// Each page checks only its own radio button. Pages 1 to 4 also reload their
				// fragment's data when selected; page 0 does not.
				switch (arg0) {
				case 0:
					radio_anthorization.setChecked(true);
					radio_success.setChecked(false);
					radio_failure.setChecked(false);
					radio_accredit.setChecked(false);
					radioMyApply.setChecked(false);
					break;
				case 1:
					radio_anthorization.setChecked(false);
					radio_success.setChecked(true);
					radio_failure.setChecked(false);
					radio_accredit.setChecked(false);
					radioMyApply.setChecked(false);
					
					SuccessFragment fragment_1 = (SuccessFragment) list.get(1);
					fragment_1.initViewAndData();
					break;
				case 2:
					radio_anthorization.setChecked(false);
					radio_success.setChecked(false);
					radio_failure.setChecked(true);
					radio_accredit.setChecked(false);
					radioMyApply.setChecked(false);
					
					FailedFragment fragment_2 = (FailedFragment) list.get(2);
					fragment_2.initViewAndData();
					break;
				case 3:
					radio_anthorization.setChecked(false);
					radio_success.setChecked(false);
					radio_failure.setChecked(false);
					radio_accredit.setChecked(true);
					radioMyApply.setChecked(false);
					
					AnthorizationFragment fragment_3 = (AnthorizationFragment) list.get(3);
				    fragment_3.initViewAndData();
					break;
				case 4:
					radio_anthorization.setChecked(false);
					radio_success.setChecked(false);
					radio_failure.setChecked(false);
					radio_accredit.setChecked(false);
					radioMyApply.setChecked(true);
					
					MyApplyAnthorizationFragment fragment_4 = (MyApplyAnthorizationFragment) list.get(4);
					fragment_4.initViewAndData();
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		authorizationApp.setOnClickListener(this);
		img_back.setOnClickListener(this);
		radio_anthorization.setOnClickListener(this);
		radio_success.setOnClickListener(this);
		radio_failure.setOnClickListener(this);
		radio_accredit.setOnClickListener(this);
		radioMyApply.setOnClickListener(this);
		// The dialog stays up until the handler receives message 1 (read) or 2 (reading failed),
		// or the activity is destroyed.
		showprocessdialog();
		
		// Contacts are read off the UI thread; the result reaches the UI thread only through the
		// handler.
		ThreadPoolUtil.getInstant().execute(new Runnable() {
			
			@Override
			public void run() {
				readcontact();
			}
		});
	}
	
	/**
	 * 读取通讯录数据
	 */
	private void readcontact(){
		ContentResolver resolver = getContentResolver();
		Cursor phoneCursor = null;
		try {
			list_contact = new ArrayList<Map<String, Object>>();
			// Sorted by display name using localized collation.
			phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
					null, null, "display_name COLLATE LOCALIZED ASC");
			if (phoneCursor != null && phoneCursor.getCount() > 0) {
				while (phoneCursor.moveToNext()) {
					// 得到手机号码
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					// Empty numbers are skipped. A leading "+86" or "86" and all dashes are
					// removed, e.g. "+86 138-0000-0000" becomes "13800000000". Inner spaces are
					// kept.
					if(!AbStrUtil.isEmpty(phoneNumber)){
						// 处理号码
						if (phoneNumber.startsWith("+86"))
							phoneNumber = phoneNumber.replaceAll("\\+86", "");
						else if (phoneNumber.startsWith("86"))
							phoneNumber = phoneNumber.substring(2, phoneNumber.length());
						// 去除 -
						phoneNumber = phoneNumber.replaceAll("-", "").trim();
						// 得到联系人名称
						String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);

						// Each entry carries the keys "name" and "phonenum"; the name may be null.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", contactName);
						map.put("phonenum", phoneNumber);
						list_contact.add(map);
					}
				} 
			}
			// Sent even when no contacts were found, so the dialog closes and an empty list is
			// stored.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
			handler.sendEmptyMessage(2);
		} finally {
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
		
	}
	
	/**
	 * Created while the activity is built, so messages are handled on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				dismissdialog();
				// The whole contact list is handed to ContactBean only after the read has
				// finished.
				ContactBean.getInstance().setList_contact(list_contact);
			} else if (msg.what == 2) {
				dismissdialog();
				ToastUtils.showToast(mContext, getString(R.string.str_not_allow_read_contact));
			}
		}
	};
	
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog in case the contact read is still running.
		dismissdialog();
	};

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> list;
		
		public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages.
			return list == null ? 0 : list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;

		case R.id.authorization_app:
			Intent intent = new Intent();
			intent.setClass(mContext, ApplyAuthorizationActivity.class);
			enterAtivityNotFinish(intent);
			break;
			
		case R.id.radio_anthorization:
			// Moving the pager triggers onPageSelected, which syncs the radio buttons and loads
			// the page's data.
			invitation_pager.setCurrentItem(0);
			break;
			
		case R.id.radio_success:
			invitation_pager.setCurrentItem(1);
			break;
			
		case R.id.radio_failure:
			invitation_pager.setCurrentItem(2);
			break;
			
		case R.id.radio_accredit:
			invitation_pager.setCurrentItem(3);
			break;
			
		case R.id.radio_my_apply:
			invitation_pager.setCurrentItem(4);
			break;

		default:
			break;
		}
	}

}
