/*
 * An about screen that shows the app version and has entries for dialling a support number,
 * opening the user agreement and checking for updates. An update check starts
 * UpdateAppServiceAboutUs. getHandler exposes the Handler that reacts to HAS_NEW messages, which
 * carry a Bundle of update info, and to NO_NEW messages, building a matching dialog the user
 * cannot dismiss by cancelling. Off Wi-Fi, a confirmation dialog comes first. The service is
 * stopped in onStop and whenever an update dialog is closed.
 */
package com.beltario.user.systemsetting.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.user.R;
import com.beltario.user.application.VicinityApplication;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.update.ApkDownLoad;
import com.beltario.user.update.UpdateAppServiceAboutUs;
import com.beltario.user.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class AboutUsActivity extends UserVolleyBaseActivity implements OnClickListener{
	private TextView tv_version;
	private VicinityApplication va;
	private LinearLayout ll_call,ll_update,ll_agreement;
	/**
	 * Named like its class, so Tools.isWifi() below calls this instance rather than a static
	 * method. It stays null until onCreate assigns it.
	 */
	private Tools Tools;
	/**
	 * The msg.what codes that handleMessage switches on; any other code is ignored.
	 */
	private final int HAS_NEW=3;
	private final int NO_NEW=4;
	private Bundle bundle;
	@Override
	public void onStop() {
		super.onStop();
		// dismissdialog comes from the base activity. Stopping the service here keeps an update
		// check from running after the screen is no longer visible.
		dismissdialog();
		Intent intent=new Intent(this, UpdateAppServiceAboutUs.class);
		stopService(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_about_us);
		 va=(VicinityApplication)getApplication();
		 tv_version=(TextView)findViewById(R.id.textView1);
	     String version=va.getVersion();
		 // The version is prefixed with "v", so "2.1.0" shows as "v2.1.0".
		 tv_version.setText("v"+version);
		 ImageView back=(ImageView)findViewById(R.id.img_back);
		 back.setOnClickListener(this);
		 ll_call=(LinearLayout)findViewById(R.id.ll_call);
		 ll_call.setOnClickListener(this);
		 ll_update=(LinearLayout)findViewById(R.id.ll_update);
		 ll_update.setOnClickListener(this);
		 ll_agreement=(LinearLayout)findViewById(R.id.ll_agreement);
		 ll_agreement.setOnClickListener(this);
		 // Must run before ll_update can be tapped, because the update branch of onClick calls
		 // isWifi on this field.
		 Tools=new Tools(mContext, "aboutusactivity");
	}
	/**
	 * Created during field initialisation, so it uses the Looper of the thread that builds the
	 * activity. That is the main thread, so the dialogs below are built on the UI thread.
	 */
	Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LayoutInflater inflater=LayoutInflater.from(mContext);
			switch (msg.what) {
			case HAS_NEW:
				 bundle=(Bundle) msg.obj;
				 // The Bundle must hold "map_updateinfo", with "versionNo" and "downLoadUrl"
				 // entries, and "map_detail". A missing versionNo or downLoadUrl makes toString
				 // throw.
				 final Map<String, Object> map_updateinfo=(Map<String, Object>)bundle.getSerializable("map_updateinfo");
				 Map<String, Object> map_detail=(Map<String, Object>)bundle.getSerializable("map_detail");
				 View layout= inflater.inflate(R.layout.layout_custom_update_dialog, null);
					AlertDialog.Builder builder= new AlertDialog.Builder(AboutUsActivity.this);
					builder.setView(layout);
					final AlertDialog dialog = builder.create();
					dialog.setCancelable(false);
					TextView tx_versionnum=(TextView)layout.findViewById(R.id.tx_versionnum);
					tx_versionnum.setText("检测到新版本:V"+map_updateinfo.get("versionNo").toString()+",是否更新?");
					TextView tx_desc=(TextView)layout.findViewById(R.id.tx_desc);
					String desc="";
					// map_detail is read by keys "0", "1", and so on, up to size - 1, joined by
					// newlines with none at the end. For example, {"0":"Fix A","1":"Add B"}
					// becomes "Fix A\nAdd B". A gap in the keys appends "null".
					for(int i=0;i<map_detail.size();i++){
						if(i==map_detail.size()-1){
							desc=desc+map_detail.get(String.valueOf(i));
						}else{
							desc=desc+map_detail.get(String.valueOf(i))+"\n";
						}
						
					}
					tx_desc.setText(desc);
					layout.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Toast.makeText(AboutUsActivity.this, "开始下载...", Toast.LENGTH_SHORT).show();
							// The application context is passed, so the download is not tied to
							// this activity's lifetime.
							new ApkDownLoad(getApplicationContext(), map_updateinfo.get("downLoadUrl").toString(), "beltario", "版本升级");
						}	
					});
					layout.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancelling stops the update service, and so does pressing OK on the
							// no-update dialog.
							Intent intent=new Intent(AboutUsActivity.this, UpdateAppServiceAboutUs.class);
							stopService(intent);
							dialog.dismiss();
						}
					});
					dialog.show(); 
				break;
			case NO_NEW:
				View layout2= inflater.inflate(R.layout.layout_custom_update_dialog_no_new, null);
				AlertDialog.Builder builder2= new AlertDialog.Builder(mContext);
				builder2.setView(layout2);
				final AlertDialog dialog2 = builder2.create();
				// Only the OK button closes this dialog, so closing it always stops the service
				// too.
				dialog2.setCancelable(false);
				layout2.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog2.dismiss();
						Intent i = new Intent(mContext, UpdateAppServiceAboutUs.class);
						stopService(i);
					}	
				});
				dialog2.show(); 
				break;
			default:
				break;
			}
		}

	};
	public Handler getHandler() {
		return handler;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:

			exitActivity();
			
			break;
		case R.id.ll_call:
			MobclickAgent.onEvent(mContext,"contactUs");
			try {
				// ACTION_DIAL only opens the dialler with the number filled in and places no call.
				// If starting it throws, for example when no app handles dialling, the catch shows
				// a toast instead.
				Intent intent= new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4000123456"));
				enterAtivityNotFinish(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "该设备不支持通话功能", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_agreement:
			MobclickAgent.onEvent(mContext,"userAgreement");
			Intent intent=new Intent(this, UserAgreement.class);
			enterAtivityNotFinish(intent);
			break;
		case R.id.ll_update:
			// On Wi-Fi the check starts at once. Otherwise the user must confirm first, and the
			// "versionUpdate" event is logged only when a check actually starts.
			if (Tools.isWifi()) {
				MobclickAgent.onEvent(mContext,"versionUpdate");
					Toast.makeText(mContext, "开始检查应用更新...",
							Toast.LENGTH_SHORT).show();
					UpdateAppServiceAboutUs.startSevice(AboutUsActivity.this);
			} else {
					 LayoutInflater inflater = LayoutInflater.from(this);
					 View layout= inflater.inflate(R.layout.layout_custom_iswifi_dialog, null);
				        AlertDialog.Builder builder= new AlertDialog.Builder(this);
				        builder.setView(layout);
				        final AlertDialog dialog = builder.create();
				        dialog.show();
				        layout.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								MobclickAgent.onEvent(mContext,"versionUpdate");
								Toast.makeText(mContext, "开始检查应用更新...",
										Toast.LENGTH_SHORT).show();
								UpdateAppServiceAboutUs.startSevice(AboutUsActivity.this);
								
							}	
						});
				        layout.findViewById(R.id.btn_cancle).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								

							}
						});
			}
			
			break;

		default:
			break;
		}
		
		
	}

}
