/*
 * Exposes native Android features to the JavaScript of a WebView page, and sends results back by
 * loading "javascript:" URLs. Calls marked @JavascriptInterface arrive off the UI thread, so UI
 * work moves to the main thread through wv.post, runOnUiThread or one of the Handler fields. Those
 * Handlers bind to the Looper of the thread that constructs this object. User session values such
 * as the token, room code and login type are read and written through Tools keys: VidThread fills
 * them on login and loginOut clears them. Network work runs on worker threads that report to the
 * caller-supplied handler with codes in Message.arg1, which that handler must recognise.
 */
package com.beltario.user.custom.fragment.js.communal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.beltario.user.R;
import com.beltario.user.activity.PhotoMultipleActivity;
import com.beltario.user.activity.ShopPhotoSingleActivity;
import com.beltario.user.activity.TranslateFragment;
import com.beltario.user.application.VicinityApplication;
import com.beltario.user.audio.MediaRecorderUtil;
import com.beltario.user.base.BaseWebFragment;
import com.beltario.user.cache.PostCache;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.pay.PayDemoActivity;
import com.beltario.user.thread.PostThread;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.HttpUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.LoadingAlertDialog;
import com.beltario.user.view.NumberProgressBar;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommualJsInterface {

	private List<String> doorsnames,doorsips;
	/**
	 * Page opened by loadhomepage and reload. The constructor leaves it null, so a caller must
	 * assign it first; loginOut may replace it with the register page.
	 */
	public String homeUrl ;
	private String unlocksip;

	private String tokent;
	/**
	 * Target of the post, loadUrl and reload calls. The constructor does not set it, so it must be
	 * assigned before any of those run. Some paths use the fragment's own wv field instead.
	 */
	public WebView wv;
	/**
	 * Receives the arg1-coded results of postData, onJsPrompt, the login threads, cf and the
	 * navigation helpers.
	 */
	public Handler handler;
	private boolean isDestroy;
	public Fragment fragment;
	public LoadingAlertDialog alertDialog;
	public boolean resettoken=false;
	public final static int REQUEST_TAKE_PHOTO = 0;
	public final static int REQUEST_ADD_PHOTO = 1;
	public final static int REQUEST_SCAN_TOKEN = 2;
	/**
	 * Device identifier sent to the login request. checkdeviceid or startVid fill it lazily, and
	 * phoneRegisterByCode overwrites it with the mobile number.
	 */
	public String PhoneDeviceId;
	public CommualJsInterface(){}
	/**
	 * Static, so every instance shares it: onJsPrompt spins until this turns true, then reads the
	 * choice from selectIndex.
	 */
	public static boolean iscounite=false;
	public static String index="";
	/**
	 * Must run on a thread with a Looper, normally the UI thread, because the Handler fields are
	 * created during construction. The fragment must be a BaseWebFragment for the audio,
	 * date-picker and payment-result paths, which cast it.
	 */
	public CommualJsInterface(Fragment context,LoadingAlertDialog alertdialog,Handler handler){
			this.fragment=context;
			this.alertDialog=alertdialog;
			this.handler=handler;
			
	}
	private PopupWindow mPopupWindow;
	
	@JavascriptInterface
	public String getRoomCode(){
		// Reads the same roomCode key that getAccount reads and VidThread writes.
		return Tools.getValue("roomCode");
	}
	
	/**
	 * Writes the static index, so every instance sees the value.
	 */
	public void nowIndex(String i){
		this.index=i;
	}
	public String jsgetApplicationCode(){
		return getVersion();
	}
	@JavascriptInterface
	public String getVersion() {
		String versionCode = null;
		try { 
			PackageManager manager = fragment.getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(fragment.getActivity().getPackageName(), 0);
			versionCode = String.valueOf(info.versionCode);
			if(versionCode==null||"".equals(versionCode)){
				versionCode="1.0";
			}
		
		} catch (Exception e) {
		    e.printStackTrace();  
		}
		return versionCode;
	}
	
	@JavascriptInterface
	public void popfragment(){
		// Runs on the WebView's thread because JavaScript calls arrive on a background thread.
		// When the ishtml resource is "true", back navigation inside the page history comes first;
		// the activity is finished only when there is no history left.
		wv.post(new Runnable() {
			@Override
			public void run() {
		if(fragment.getActivity().getResources().getString(R.string.ishtml).equals("true")){
			if(wv.canGoBack()){
				wv.goBack();
			}else{
				fragment.getActivity().finish();
			}
		}else{
			fragment.getActivity().finish();
		}
			}
		});
	}
	 
	
	public void loadhomepage(){
		// Skips the load when the page already shows homeUrl. Clearing history afterwards means
		// back navigation cannot return to earlier pages.
		if(wv!=null&&(homeUrl!=null&&!homeUrl.equals(wv.getUrl()))){
			wv.loadUrl(homeUrl);
			wv.clearHistory();  
		}
	}
	public void checkdeviceid(){
		// Resolves the identifier at most once: the cached field first, then the stored DeviceId,
		// then the telephony service, whose answer is stored for later runs. A field that is
		// non-null but empty is kept as it is.
		if(PhoneDeviceId==null){
		    PhoneDeviceId=Tools.getValue("DeviceId");
		   if(PhoneDeviceId==null||"".equals(PhoneDeviceId)){
			   TelephonyManager tm = (TelephonyManager) fragment.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			   PhoneDeviceId=tm.getDeviceId();
			   Tools.putValue("DeviceId", PhoneDeviceId);
		   }
		}
	}
	
	/**
	 * 用户登出
	 */
	public void loginOut(){
		// Clears the stored session keys that the getters below read, so the page sees empty
		// values after logout.
		Tools.removeValue("roomCode");
		Tools.removeValue("loginType");
		Tools.removeValue("phone");
		Tools.removeValue("token");
		Tools.removeValue("key_tone");
		Tools.removeValue("usertype");
		Tools.removeValue("registerMobile");
		Tools.removeValue("smallCommunityCode");
		Tools.removeValue("registerMobile");
		// Swaps the personal page for the register page, so the next loadhomepage or reload opens
		// registration.
		if("file:///android_asset/index/personal.htm".equals(homeUrl)){
			homeUrl="file:///android_asset/index/register.htm";
		}
	}
	public boolean getTokenMark(){
		return resettoken;
	}
	public void setTokenMark(boolean resettoken){
		 this.resettoken=resettoken;
	}
	private AlertDialog mAlertDialog;
	 private String NewAudioName = "";
	 private int counter = 0;
	
	 public String mAudioPath;
	
	private WheelMain wheelMain ;
	

	 public String MessageTitle ;
	 public String Values[] ;
	 public String selectIndex;

	 private View layout;
	private String audio_num = "";
	private MediaRecorderUtil util;
	public String notetype;
	
	private Timer timer;

	private Dialog dialog_audio_recording;
	private AlertDialog.Builder builder_audio_recording;

	private AlertDialog.Builder builder_showtips_record;
	

	/**
	 * Ends a recording. What 1 comes from the confirm button or the 60-second limit and uploads
	 * the file when it exists; what 2 comes from cancel and deletes the file. util must already
	 * have been created by the recording dialog when either message arrives.
	 */
	Handler handler_audio = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		
			util.stopRecorder();
			if(msg.what==1){
				File file = new File(NewAudioName);
				if (file.exists()) {
					startUploadAudio();
					}
			}else if(msg.what==2){
				File file = new File(NewAudioName);
				if (file.exists()) {
					file.delete();
					}
			}
		};
	};


	private ProgressDialog mProgressDialog;
	
	private static final int  TAG_UPLOAD_SUCCESS   = 17;
	private static final int  TAG_UPLOAD_FAILD   = 2;
	
	/**
	 * Handles the upload outcome on the main thread. The progress dialog is dismissed in every
	 * case. On success the server reply goes to the page's getshopaudio and the local file is
	 * removed; on failure the retry dialog built by initAlertDialog is shown.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isDestroy)
				return;
			mProgressDialog.dismiss();
			if (msg.what == 1) {
				// Calls into the fragment's own WebView rather than wv, so the fragment must be a
				// BaseWebFragment here.
				BaseWebFragment bwf = (BaseWebFragment) fragment;
				bwf.wv.loadUrl("javascript:getshopaudio('" + msg.obj.toString() + "')");

				File file = new File(NewAudioName);
				if (file.exists()) {
					file.delete();
					}

			} else if (msg.what == TAG_UPLOAD_FAILD) {
				showUploadFaildDialog();
			}
		}
	};
	

	
	 /**
	  * Asks for confirmation, then opens a non-cancelable recording dialog. Its two buttons and a
	  * one-second timer all end the recording through stopRecord. The recorder is started after
	  * the dialog is shown, and NewAudioName takes its output path for the later upload or delete.
	  */
	 Handler startrecord_handler = new Handler() {
			
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				
				builder_showtips_record = new AlertDialog.Builder(
						fragment.getActivity());
				builder_showtips_record.setTitle(fragment
						.getString(R.string.recording_sound));
				builder_showtips_record.setMessage(fragment
						.getString(R.string.record_sound_tips));

				builder_showtips_record.setPositiveButton(R.string.str_yes,
						new Dialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								LayoutInflater inflater = LayoutInflater.from(fragment.getActivity() );
								layout = inflater.inflate(R.layout.audio_record_layout, null);
								

								builder_audio_recording = new AlertDialog.Builder(fragment.getActivity() );
								builder_audio_recording.setView(layout);
								builder_audio_recording.setCancelable(false);
								builder_audio_recording.setPositiveButton(
										fragment.getString(R.string.record_ok),
										new Dialog.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0,
													int arg1) {
												stopRecord(1);
												timer.cancel();
												dialog_audio_recording.dismiss();
											}

										});

								builder_audio_recording.setNegativeButton(
										fragment.getString(R.string.record_cancle),
										new Dialog.OnClickListener() {

											@Override
											public void onClick(DialogInterface arg0,
													int arg1) {
												stopRecord(2);
												timer.cancel();
												dialog_audio_recording.dismiss();
											}
										});

								dialog_audio_recording = builder_audio_recording.show();
								final NumberProgressBar bnp = (NumberProgressBar) layout
										.findViewById(R.id.numberbar_record);
								// Sixty steps at one per second set the limit: when counter
								// reaches 60, about 60 seconds in, the recording is finished as if
								// confirmed.
								bnp.setMax(60);
								counter = 0;
								timer = new Timer();
								// Timer ticks run on their own thread, so each progress update is
								// moved to the UI thread. The first tick comes after one second.
								timer.schedule(new TimerTask() {
									@Override
									public void run() {
										fragment.getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												bnp.incrementProgressBy(1);
												counter++;
												if (counter == 60) {
													stopRecord(1);
													timer.cancel();
													dialog_audio_recording.dismiss();
												}
											}
										});
									}
								}, 1000, 1000);

								util = new MediaRecorderUtil();
								util.initRecorder();
								NewAudioName = util.getAppRecoderPath();
							}

							
						});

				builder_showtips_record.setNegativeButton(R.string.str_no,
						new Dialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				
				builder_showtips_record.show(); 
				
			};
		};
	private String photo_nums="";

	
	    /**
	     * Registers the fragment with TranslateFragment before launching the single-photo screen.
	     * The picked result returns to the fragment under REQUEST_TAKE_PHOTO.
	     */
	    Handler startPhoto_handler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				TranslateFragment.getInstant().setBwf(
						(BaseWebFragment) fragment);
				Intent intent = new Intent();
				intent.setClass(fragment.getActivity(), ShopPhotoSingleActivity.class);
				intent.putExtra("photoNum", photo_nums);
				fragment.startActivityForResult(intent,REQUEST_TAKE_PHOTO);
			};
		};
		
	 /**
	  * Builds a date-time wheel popup that starts at the current time, and dims the activity
	  * window to alpha 0.4 while the popup is shown.
	  */
	 Handler dateHandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				final View timepickerview = View.inflate(fragment.getActivity(),
						R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(fragment.getActivity());
				wheelMain = new WheelMain(timepickerview, true);
				wheelMain.screenheight = screenInfo.getHeight();
				Time t = new Time();
				t.setToNow();
				int year = t.year;
				// Time.month counts from 0, so January is passed on as 0.
				int month = t.month;
				int day = t.monthDay;
				int hour = t.hour;// 24小时制
				int minute = t.minute;
				WindowManager.LayoutParams lp =fragment.getActivity().getWindow().getAttributes();
				lp.alpha = 0.4f;
				fragment.getActivity().getWindow().setAttributes(lp);
				wheelMain.initDateTimePicker(year, month, day, hour, minute);
				mPopupWindow = new PopupWindow(timepickerview,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				Drawable draw=new ColorDrawable(fragment.getResources().getColor(android.R.color.transparent));
				mPopupWindow.setBackgroundDrawable(draw);
				mPopupWindow.setFocusable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
				
				final BaseWebFragment bwf = (BaseWebFragment) fragment;
				mPopupWindow.showAtLocation(bwf.wv, Gravity.CENTER, 0, 0);
				timepickerview.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Hands the chosen value to the page's getDateTime, then restores
								// full window alpha.
								bwf.wv.loadUrl("javascript:getDateTime('" + wheelMain.getTime() + "')");
								mPopupWindow.dismiss();
								WindowManager.LayoutParams lp =fragment.getActivity().getWindow().getAttributes();
								lp.alpha = 1f;
								fragment.getActivity().getWindow().setAttributes(lp);
							}
						});
				// The popup is focusable and closes on an outside touch, so this listener restores
				// the alpha for that case too.
				mPopupWindow.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp =fragment.getActivity().getWindow().getAttributes();
						lp.alpha = 1f;
						fragment.getActivity().getWindow().setAttributes(lp);
					}
				});
			};
		};
	
	/**
	 * Routes through handler_audio, so stopping the recorder and handling the file happen on that
	 * handler's thread whichever thread calls this.
	 */
	private void stopRecord(int status){
		Message msg = new Message();
		msg.what = status;
		handler_audio.sendMessage(msg);
	}
	
	/**
	 * The failure dialog is built before the upload starts, so mAlertDialog exists when a failure
	 * message arrives. Cancelling the progress dialog counts as a failure and offers a retry. No
	 * thread starts when NewAudioName is empty.
	 */
	protected void startUploadAudio(){
		mProgressDialog = ProgressDialog.show(fragment.getActivity(), "录音上传", "录音上传中..", true, true);
		initAlertDialog();
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Message msg = new Message();
				msg.what = TAG_UPLOAD_FAILD;
				mHandler.sendMessage(msg);
			}
		});
		if(NewAudioName!=null&&!"".equals(NewAudioName)){
			UploadThread uploadThread = new UploadThread();
			uploadThread.start();
		}
	}
	
	public ProgressDialog getUploadProcessdialog(){
		return mProgressDialog!=null?mProgressDialog:null;
	}
	
	private void showUploadFaildDialog(){
		mAlertDialog.show();
	}
	
	/**
	 * Retry shows the same progress dialog again and uploads the same file on a new thread. Cancel
	 * removes the file and clears mAudioPath.
	 */
	private void initAlertDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity());
		alertDialog.setTitle("录音上传");
		alertDialog.setMessage("录音上传失败！");
		alertDialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mProgressDialog.show();
				UploadThread uploadThread = new UploadThread();
				uploadThread.start();
			}
		});
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				File file = new File(NewAudioName);
				file.delete();
				mAudioPath = null;
			}
		});
		alertDialog.setCancelable(false);
		mAlertDialog = alertDialog.create();
	}
	
	/**
	 * audio_num is stored before the message is sent, so UploadThread later posts it together with
	 * the recorded file.
	 */
	public void shopAudio(final String nums){
		audio_num = nums;
		startrecord_handler.sendEmptyMessage(0);
		
	}
	/**
	 * startPhoto_handler reads photo_nums, so it is set before the message is queued.
	 */
	public void shopPhoto(final String nums){
		photo_nums = nums;
		startPhoto_handler.sendEmptyMessage(0);
		
		
	}

	
	/**
	 * Returns null when external storage is not mounted. The directory is only named here, not
	 * created.
	 */
	protected File getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); 
		File sdDir = null;
		if (sdCardExist) {
			sdDir = new File(Environment.getExternalStorageDirectory() + "/vicityCache");

		}
		return sdDir;
	}
	
	@JavascriptInterface
	public void showDateTime(){
		// The popup is built through dateHandler because this call arrives off the UI thread.
		dateHandler.sendEmptyMessage(0);
	}
	@JavascriptInterface
	public void showerrdialog(String msg){
		
		Toast.makeText(fragment.getActivity(),msg,Toast.LENGTH_SHORT).show();		
		
	}
	
	@JavascriptInterface
	public String gettokent(){
		// Returns the token that VidThread stores under key_tone. If reading fails, the empty
		// string is returned.
		String tokent="";
	try{
		tokent=Tools.getValue("key_tone");
	}catch (Exception ex) {
		ex.printStackTrace();
	}
	// Logs *** in place of a non-empty token, so only null or empty values ever appear in the log.
	Log.i("userDate", "chc------------gettokent---"+(tokent!=null&&tokent.length()>0?"***":tokent));
		return tokent;
	}

	@JavascriptInterface
	public String bcphost(){
		// Joins host and port with a colon, the same prefix the request threads put before their
		// paths.
		String host=UrlConstants.getBcpServerUrl()+":"+UrlConstants.getBcpServerPort();
		Log.i("userDate", "chc------------getbcphost---"+host);	
		return host;
	}
	@JavascriptInterface
	public String getUserId(){
		return Tools.getValue("userId");
	}
	@JavascriptInterface
	public String getut(){
		String ut=Tools.getValue("usertype");
		Log.i("userDate", "chc------------getusertype---"+ut);
		return ut;
	}
	@JavascriptInterface
	public String getAccount(){
		String account=Tools.getValue("roomCode");
		Log.i("userDate", "------------account---"+account);
		return account;
	}
	
	@JavascriptInterface
	public void showpicture(String[] s, String pos) {
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(),
				ShowNetWorkImageActivity.class);
		intent.putExtra("urls", s);
		intent.putExtra("nowImage", pos);
		fragment.getActivity().startActivity(intent);
	}
	
	@JavascriptInterface
	public void Webpagejump(String url) {
		if (url != null) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			fragment.startActivity(it);
		}
	}
	
	@JavascriptInterface
	public void localUrl(final String url) {
		if (url != null) {
			wv.post(new Runnable() {
				@Override
				public void run() {
					wv.loadUrl("file:///android_asset/"+url);
				}
			});
		}
	}


	@JavascriptInterface
	public void postData(String url,String param,String methodName){
	   
		// Serves repeated requests from PostCache, keyed by url followed by param: url "u" with
		// param "p=1" gives key "up=1". A hit goes straight to handler with arg1 8 and methodName
		// in the data bundle; a miss hands the same values to a PostThread.
		Log.i("postAjax", "postAjax:"+"url:"+url+"---------param:"+param+"----methodName:"+methodName);
		String result=(String)PostCache.get(url+param);
		if (result != null) {
			Message message=new Message();
			message.arg1=8;
		    message.obj=result;
		    Bundle d=new Bundle();
		    d.putString("methodName", methodName);
		    message.setData(d);
		    handler.sendMessage(message);
		    Log.i("postAjax", "PostCache:"+url+":"+result);
		}else{
		    PostThread pt = new PostThread();
		    
		    pt.url=url;
		    pt.param=param;
		    pt.methodName=methodName;
		    pt.handler=handler;
		    pt.start();
		}
	    
	}

    /**
     * Same cache-then-PostThread path as postData, but flags the parameters as JSON. It is not
     * marked for JavaScript, so only native code can call it.
     */
    public void postJsonData(String url,String param,String methodName){
    	Log.i("postAjax", "postAjax:"+"url:"+url+"---------param:"+param+"----methodName:"+methodName);
		String result=(String)PostCache.get(url+param);
		if (result != null) {
			Message message=new Message();
			message.arg1=8;
		    message.obj=result;
		    Bundle d=new Bundle();
		    d.putString("methodName", methodName);
		    message.setData(d);
		    handler.sendMessage(message);
		    Log.i("postAjax", "PostCache:"+url+":"+result);
		}else{
			PostThread pt = new PostThread();
		    
		    pt.url=url;
		    pt.param=param;
		    pt.methodName=methodName;
		    pt.handler=handler;
		    pt.isJsonParam=true;
		    pt.start();
		}
    }
	
	@JavascriptInterface
	public String getseriNo(){
		// Resolves the identifier before returning it, so the page gets the same value that the
		// login request sends.
		checkdeviceid();
		Log.i("Morepage", "chc------------getphonedevice---"+PhoneDeviceId);
		return PhoneDeviceId;
		
	}
	 @JavascriptInterface
	 public String smallcommunitycode(){
		 // These three keys are written by VidThread or the registration thread and removed by
		 // loginOut.
		 String smallcommunitycode=Tools.getValue("smallCommunityCode");
		 return smallcommunitycode;
	 }
	 
	 @JavascriptInterface
	 public String registermobile(){
		 String registermobile=Tools.getValue("registerMobile");
		 return registermobile;
	 }
	 
	 @JavascriptInterface
	 public String loginType(){
		 String logintype=Tools.getValue("loginType");
		 return logintype;
	 }
	 
	 @JavascriptInterface
	 public void showloading(){
		 // The loading dialog must be touched on the UI thread, hence runOnUiThread.
		 fragment.getActivity().runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 alertDialog.show();
			 }
		 });
	 }
	 @JavascriptInterface
	 public void unshowloading(){
		 fragment.getActivity().runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 alertDialog.dismiss();
			 }
		 });
	 }
	 @JavascriptInterface
	 public void reload(){
		// Clears cache and history, so reloading homeUrl does not reuse stale content and leaves
		// no page to go back to.
		wv.post(new Runnable() {
			@Override
			public void run() {
				wv.clearCache(true);
				wv.freeMemory();
				wv.clearHistory();
				wv.loadUrl(homeUrl);
			}
		});
	 }
	 public void home(){
		 // Counterpart to popfragment. When ishtml is "true" this does nothing, leaving navigation
		 // to the page history.
		 if(fragment.getActivity().getResources().getString(R.string.ishtml).equals("false")){
				fragment.getActivity().finish();
			}
	 }
	 
	/**
	 * Blocks the calling thread until a choice is made. It prepares Values and MessageTitle, tells
	 * handler with arg1 10, then polls every 100 ms until another thread sets iscounite and
	 * selectIndex. It must not run on handler's own thread, or message 10 could never be handled.
	 * The choice is then passed to the page function named by method.
	 */
	public String onJsPrompt(String message, String defaultValue, String method){
		selectIndex="";
		MessageTitle=message;
		iscounite=false;
		// Blank entries are dropped: "a,,b" splits into a, empty, b, and the list keeps only a and
		// b.
		Values=defaultValue.split(",");
		List<CharSequence> listvalues=new ArrayList<CharSequence>();
		for(String value:Values){
			if(value!=null&&!"".equals(value.trim())){
				listvalues.add(value);
			}
		}
		// Copies the kept values into the front of Values. Per List.toArray, when blanks were
		// dropped the slot after the last value becomes null, so "a,,b" yields a, b, null.
		listvalues.toArray(Values);
		Message obmessage=new Message();
		obmessage.arg1=10;
		handler.sendMessage(obmessage);
		// 等待用户在选择框中选定
		while(!iscounite){
			try{
				Thread.sleep(100);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		wv.loadUrl("javascript:"+method+"('"+selectIndex+"')");
		return selectIndex;
	}
	
	/**
	 * size and nums must be integer text, since Integer.parseInt throws NumberFormatException
	 * otherwise. The result returns under REQUEST_ADD_PHOTO.
	 */
	@JavascriptInterface
	public void addNewPicture(String size, String nums){
		Intent takePictureIntent = new Intent(fragment.getActivity(),
				PhotoMultipleActivity.class);
		takePictureIntent.putExtra("size", Integer.parseInt(size));
		takePictureIntent.putExtra("photonums", Integer.parseInt(nums));
		fragment.startActivityForResult(takePictureIntent,REQUEST_ADD_PHOTO);
	}
	
	@JavascriptInterface
	public void addNewPicture(String size){
		Intent takePictureIntent = new Intent(fragment.getActivity(),
				PhotoMultipleActivity.class);
		takePictureIntent.putExtra("size", Integer.parseInt(size));
		fragment.startActivityForResult(takePictureIntent,REQUEST_ADD_PHOTO);
	}
	
	@JavascriptInterface
	public String getlocal(){
		// Returns a query string of latitude, longitude and the city with its last character
		// removed: city "ABCD" gives city=ABC. The city must be non-empty whenever a location is
		// set, or substring throws. When the application or its location is missing, the zero
		// fallback has no city part.
		VicinityApplication va=(VicinityApplication) fragment.getActivity().getApplication();
		if(va!=null&&va.getLatLng()!=null){
			return "latitude="+va.getLatLng().latitude+"&longitude="+va.getLatLng().longitude+"&city="
					+va.getCity().substring(0, va.getCity().length()-1);
		}
		return "latitude=0&longitude=0";
	}
	
	/**
	 * Shares text, or an image when the first URL is non-empty. The image is saved in a fixed
	 * directory under the name after the last slash, so "a/b/p.jpg" becomes p.jpg, and is attached
	 * only if the file exists afterwards. When packetName is given, the intent is pinned to the
	 * first installed activity whose lowercased package or class name contains it, so packetName
	 * must be lowercase to match.
	 */
	public void share(String sharecontent, String[] pictureurl, String packetName){
		Intent intent=new Intent(Intent.ACTION_SEND);
		if(pictureurl!=null&&pictureurl[0]!=null&&!pictureurl[0].equals("")){
			String savePath="/sdcard/com.beltario.user.activity/";
			String fullpath=savePath+pictureurl[0].substring(pictureurl[0].lastIndexOf("/")+1);
			Tools.saveUrlAs(pictureurl[0], savePath, pictureurl[0].substring(pictureurl[0].lastIndexOf("/")+1));
			File f=new File(fullpath);
			if(f!=null&&f.exists()){
				intent.setType("image/*");
				Uri u=Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}else{
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, sharecontent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Kdescription", sharecontent);
		if(packetName!=null&&!"".equals(packetName)){
			List<ResolveInfo> resInfo=fragment.getActivity().getPackageManager().queryIntentActivities(intent, 0);
			if(!resInfo.isEmpty()){
				for(ResolveInfo info:resInfo){
					if(info.activityInfo.packageName.toLowerCase().contains(packetName)
							||info.activityInfo.name.toLowerCase().contains(packetName)){
						intent.setPackage(info.activityInfo.packageName);
						break;
					}
				}
			}
		}
		fragment.startActivity(Intent.createChooser(intent, sharecontent));
	}
	
	@JavascriptInterface
	public void share(String sharecontent, String[] pictureurl){
		Intent intent=new Intent(Intent.ACTION_SEND);
		if(pictureurl!=null&&pictureurl[0]!=null&&!pictureurl[0].equals("")){
			String savePath="/sdcard/com.beltario.user.activity/";
			String fullpath=savePath+pictureurl[0].substring(pictureurl[0].lastIndexOf("/")+1);
			Tools.saveUrlAs(pictureurl[0], savePath, pictureurl[0].substring(pictureurl[0].lastIndexOf("/")+1));
			File f=new File(fullpath);
			if(f!=null&&f.exists()){
				intent.setType("image/*");
				Uri u=Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}else{
			intent.setType("text/plain");
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, sharecontent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Kdescription", sharecontent);
		fragment.startActivity(Intent.createChooser(intent, sharecontent));
	}
	
	public void refresh(){
		wv.reload();
	}
	
	/**
	 * Uses the same asset prefix as localUrl but loads directly, so callers must already be on the
	 * UI thread.
	 */
	public void loadLocalUrl(String url){
		wv.loadUrl("file:///android_asset/"+url);
	}
	
	/**
	 * Signals handler with arg1 11 and no payload; the reaction lives in that handler.
	 */
	public void gotoRegedit(){
		Message mesage=new Message();
		mesage.arg1=11;
		handler.sendMessage(mesage);
	}
	
	/**
	 * Signals handler with arg1 101 and no payload.
	 */
	public void startsmsObserver(){
		Message mesage=new Message();
		mesage.arg1=101;
		handler.sendMessage(mesage);
	}
	
	@JavascriptInterface
	public void jscall(String num){
		// num must be integer text. Code 4 dials the stored phone, or a fixed number when none is
		// stored. Code 6 asks for a token in a dialog and passes it to startVid with loginType
		// "1". Any other code does nothing.
		int i_num=Integer.parseInt(num);
		Log.i("More", "num---"+num);
		switch (i_num) {
		case 4:
			String phone=Tools.getValue("phone");
			if(phone!=null&&!"".equals(phone)){
				call(phone);
			}else{
				call("10086");
			}
			break;
		case 6:
			final EditText inputServer=new EditText(fragment.getActivity());
			inputServer.setText("YOUR_TOKEN");
			inputServer.setFocusable(true);
			AlertDialog.Builder builder=new AlertDialog.Builder(fragment.getActivity());
			builder.setView(inputServer);
			builder.setNeutralButton(R.string.str_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String token=inputServer.getText().toString();
					startVid(token, "1");
				}
			});
			builder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
			break;
		default:
			break;
		}
	}
	
	public void call(String phnum){
		// Ignores null, empty, "null" and a single space. ACTION_DIAL opens the dialer with the
		// trimmed number but does not place the call.
		if(phnum!=null&&!phnum.equals("")&&phnum.length()!=0&&!phnum.equals("null")&&!phnum.equals(" ")){
			String s=phnum.trim();
			Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+s));
			fragment.startActivity(intent);
		}
	}
	 
	  public void unlockancf() {
			cf();
		}
	/**
	 * Remembers the note type for result handling, then opens the multi-photo picker under
	 * REQUEST_TAKE_PHOTO without a size extra.
	 */
	public void tokephote(String type){
		notetype=type;
		Intent takePictureIntent = new Intent(fragment.getActivity(),
				PhotoMultipleActivity.class);
		fragment.startActivityForResult(takePictureIntent,REQUEST_TAKE_PHOTO);
	}

	public void phoneRegisterByCode(String account, String registerMobile, String smallCommunityCode, String password,
			String code) {

		// Uses the mobile number as PhoneDeviceId, so the follow-up startVid sends it instead of
		// the telephony identifier.
		PhoneDeviceId= registerMobile;
		
		PhoneRegisterByCodeThread  phoneRegisterByCodeThread	= new PhoneRegisterByCodeThread();
		
		phoneRegisterByCodeThread.registerMobile = registerMobile;
		phoneRegisterByCodeThread.smallCommunityCode = smallCommunityCode;
		phoneRegisterByCodeThread.password = password;
		phoneRegisterByCodeThread.code = code;
		phoneRegisterByCodeThread.account = account;

		phoneRegisterByCodeThread.start();
	}

	/**
	 * Posts the registration form. On HTTP 200 with result success and a token, it stores the
	 * community code and the account joined with the mobile, then continues through startVid with
	 * loginType "3". Any other result that carries a message goes to handler as arg1 9. Only JSON
	 * and URI errors are caught and logged.
	 */
	class PhoneRegisterByCodeThread extends Thread {

		String registerMobile, smallCommunityCode, password, code, account;

		public void run() {

			try {
				HttpUtil httpUtil = new HttpUtil(UrlConstants.getBcpServerUrl() + ":"
						+ UrlConstants.getBcpServerPort() + "/ivchatportal/phoneRegisterByCode.html");
				Map<String, String> params = new HashMap<String, String>();
				params.put("registerMobile", registerMobile);
				
				params.put("smallCommunityCode", smallCommunityCode);
				
				params.put("password", password);
				
				params.put("code", code);
				
				params.put("account", account);
				
				String strResult = httpUtil.executePost(params);
				if (httpUtil.getResponseState() != null && httpUtil.getResponseState().getStatusCode() == 200) {
					Log.i("test", strResult);
					JSONObject resultObject = new JSONObject(strResult);

					if (resultObject.getString("result") != null
							&& "success".equals(resultObject.getString("result"))) {
						if (resultObject.has("token")) {
			/*  自注册    */
							Tools.putValue("smallCommunityCode", smallCommunityCode);
							
							// Stored as account followed by mobile: account "A1" and mobile "M9"
							// give "A1M9".
							Tools.putValue("registerMobile", account + registerMobile);
							startVid(resultObject.getString("token"), "3");
						}
					} else {
						if (resultObject.has("message")) {
							String messageobj = resultObject.getString("message");
							Message message = new Message();
							message.arg1 = 9;
							message.obj = messageobj;
							handler.sendMessage(message);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("PHONE_REGEDIT", e.getMessage().toString());
			} catch (URISyntaxException e) {
				e.printStackTrace();
				Log.e("PHONE_REGEDIT", e.getMessage().toString());
			}
		}
	}

	class UploadThread extends Thread {

		public UploadThread() {
		}

		/**
		 * Posts audio_num and the recorded file to the shop server, then reports to mHandler: what
		 * 1 with a non-empty reply, otherwise TAG_UPLOAD_FAILD. On URISyntaxException nothing is
		 * sent, so the progress dialog stays up.
		 */
		public void run() {
			try {
				StringBuffer sbf = new StringBuffer();
				HttpUtil httpUtil = new HttpUtil(sbf.append(UrlConstants.getShopServerUrl())
						.append(":").append(UrlConstants.getShopServerPort())
						.append( "?m=product&s=upload_order_audio").toString(),
						60000);
				 					 
				String result = httpUtil.executeShopAudioPost(audio_num,new File(NewAudioName));

				if (result != null && !"".equals(result)) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					mHandler.sendMessage(msg);

				} else {
					Message msg = new Message();
					msg.what = TAG_UPLOAD_FAILD;
					mHandler.sendMessage(msg);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Fills PhoneDeviceId from the telephony service when it is unset, before VidThread reads it
	 * on its own thread.
	 */
	public void startVid(final String token, final String loginType) {
		if(PhoneDeviceId==null||"".equals(PhoneDeviceId)){
			 TelephonyManager tm = (TelephonyManager) fragment.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			 Log.i("PHONE_REGEDIT", tm.getDeviceId()+"");
			   if(tm.getDeviceId()==null&&!"".equals(tm.getDeviceId())){
				   PhoneDeviceId="00000000011";
			   }else{
			      PhoneDeviceId=tm.getDeviceId();
			   }
		}
		VidThread vidThread=new VidThread();
		vidThread.loginType=loginType;
		vidThread.token=token;
		vidThread.start();
	}
	
	/**
	 * Sends token, device id and login type to the login endpoint. On success_send it stores the
	 * account as roomCode, the optional phone, userType and userId, and the token under key_tone,
	 * then tells handler with arg1 7. On no_authorization, a non-200 reply, or a JSON or URI
	 * error, it removes the community code and register mobile; no_authorization also reports arg1
	 * 2.
	 */
	class VidThread extends Thread {
		String token;
		String loginType;
		public void run() {
			try {
				HttpUtil httpUtil = new HttpUtil(UrlConstants.getBcpServerUrl() + ":"
						+ UrlConstants.getBcpServerPort() + "/ivchatportal/phoneRegedit.html");
				Log.i("111111", UrlConstants.getBcpServerUrl() + ":"
						+ UrlConstants.getBcpServerPort() + "/ivchatportal/phoneRegedit.html");
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				if(PhoneDeviceId==null&&!"".equals(PhoneDeviceId)){
					   PhoneDeviceId="00000000011";
				   }
				
			    params.put("PhoneDeviceId", PhoneDeviceId);
			    params.put("loginType", loginType);
				
				
				String strResult = httpUtil.executePost(params);
				if (httpUtil.getResponseState() != null && httpUtil.getResponseState().getStatusCode() == 200) {
					Log.i("test", strResult);
					JSONObject resultObject = new JSONObject(strResult);
					if (resultObject.getString("result") != null
							&& "success_send".equals(resultObject.getString("result"))) {
						if(resultObject.getString("account")!=null){
						final String account=resultObject.getString("account");
						Tools.putValue("roomCode", resultObject.getString("account"));
						if(resultObject.has("phone")){
						Tools.putValue("phone", resultObject.getString("phone"));
						}
						if(resultObject.has("userType")){
							Log.i("login", "usertype===="+":"+resultObject.getString("userType"));
							Tools.putValue("usertype", resultObject.getString("userType"));
						}
						Tools.putValue("key_tone", token);
							if(resultObject.has("loginType")){
							Log.i("login", "loginType===="+":"+resultObject.getString("loginType"));
							
							final String loginType = resultObject.getString("loginType");
							
							Tools.putValue("loginType", loginType);
							if("1".equals(loginType)){
								// For loginType "1" the account text supplies both values. Account
								// "ABCDEF12345678XY" gives community code "ABCDEF" and register
								// mobile DeviceId followed by "ABCDEF12345678". The account needs
								// at least 14 characters, or substring throws.
								Tools.putValue("smallCommunityCode", account.substring(0, 6));	
								
								Log.i("login", "SMALLCOMMUNITYCODE===="+":"+account.substring(0, 6));
								Tools.putValue("registerMobile", Tools.getValue("DeviceId")+account.substring(0, 14));
							 Log.i("login", "REGISTERMOBILE===="+":"+Tools.getValue("DeviceId")+account.substring(0, 14));
							}
						}
						// Runs after the loginType step, so a regeditMobile sent by the server
						// overrides the value derived from the account.
						if(resultObject.has("regeditMobile")){
							Tools.putValue("registerMobile", resultObject.getString("regeditMobile"));
						}
						if(resultObject.has("userId")){
							Log.i("1111111111111111111111111111", resultObject.getString("userId")+"");
							Tools.putValue("userId", resultObject.getString("userId"));
						}
						
							Message message=new Message();
							message.arg1=7;
							message.obj="登录成功";
							handler.sendMessage(message);
						}
					} else if ("no_authorization".equals(resultObject.getString("result"))) {
						Tools.removeValue("smallCommunityCode");
						Tools.removeValue("registerMobile");
							if (handler != null) {
									Message msg = handler.obtainMessage();
									msg.arg1 = 2;
									msg.obj ="没有权限";
									msg.sendToTarget();
								}
					
					}

					Log.i("PHONE_REGEDIT", strResult);
				} else {
					try {
						Tools.removeValue("smallCommunityCode");
						Tools.removeValue("registerMobile");
						Log.e("PHONE_REGEDIT",
								"Error Response" + httpUtil.getResponseState() == null ? "" : httpUtil
										.getResponseState().toString());
					} catch (Exception ex) {
						Tools.removeValue("smallCommunityCode");
						Tools.removeValue("registerMobile");
						ex.printStackTrace();
					}
				}
			} catch (JSONException e) {
				Tools.removeValue("smallCommunityCode");
				Tools.removeValue("registerMobile");
				e.printStackTrace();
				Log.e("PHONE_REGEDIT", e.getMessage().toString());
			} catch (URISyntaxException e) {
				Tools.removeValue("smallCommunityCode");
				Tools.removeValue("registerMobile");
				e.printStackTrace();
				Log.e("PHONE_REGEDIT", e.getMessage().toString());
			}
		}
	}

	/**
	 * Sends the stored token and user type to the disarm endpoint on a new thread and reports to
	 * handler. arg1 is 5 for success_send and 6 for any other result or a URI error; JSON and
	 * other errors leave arg1 unset. obj carries the statue read from the reply, possibly null.
	 * Returns true as soon as the thread starts, not when the request ends.
	 */
	public boolean cf() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String tokent = Tools.getValue("key_tone");
				String url = UrlConstants.getBcpServerUrl() + ":" + UrlConstants.getBcpServerPort()
						+ "/ivchatportal/sendDisarmOrder.html?" + "token=" + tokent + "&userType="
						+ Tools.getValue("usertype");
				String json_str = "";
				String statue = null;

				// Logs only the part before ?token=, so the token stays out of the log.
				Log.i("UnlockUtil", "url:" + url.substring(0, url.indexOf("?token=")));
				Message msg = handler.obtainMessage();
				try {
					HttpUtil util = new HttpUtil(url);
					json_str = util.executeGet();
					JSONObject json = new JSONObject(json_str);
					statue = json.getString("result");

					if ("success_send".equals(statue)) {
						msg.arg1 = 5;
					} else {
						msg.arg1 = 6;
					}

				} catch (URISyntaxException e) {
					msg.arg1 = 6;
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				msg.obj = statue;
				msg.sendToTarget();
			}
		}).start();
		return true;
	}

	/**
	 * Rejects a missing order id or price with a toast before launching. The result comes back to
	 * the activity, not the fragment, under request code 19900, and webpagePay "1" marks this
	 * flow.
	 */
	@JavascriptInterface
	public void showpayorder(String order_id,String totalprice){
		
		
		Intent intent = new Intent(fragment.getActivity(),PayDemoActivity.class);
		
		
		if(AbStrUtil.isEmpty(order_id)
				||AbStrUtil.isEmpty(totalprice)){
			ToastUtils.showToast(fragment.getActivity(),"传输订单数据不正确");
			return;
		}
		
		intent.putExtra("webpagePay", "1");
		
		intent.putExtra("orderNo", order_id.trim());
		intent.putExtra("orderPrice", totalprice.trim());
		fragment.getActivity().startActivityForResult(intent, 19900);
		
	}
	
	
	/**
	 * Same launch as showpayorder but with webpagePay "2", so the pay screen can tell the two
	 * flows apart.
	 */
	@JavascriptInterface
	public void groupbuying(String order_id,String totalprice){
		
		
		
		Intent intent = new Intent(fragment.getActivity(),PayDemoActivity.class);
		
		
		if(AbStrUtil.isEmpty(order_id)
				||AbStrUtil.isEmpty(totalprice)){
			ToastUtils.showToast(fragment.getActivity(),"传输订单数据不正确");
			return;
		}
		intent.putExtra("webpagePay", "2");
		intent.putExtra("orderNo", order_id.trim());
		intent.putExtra("orderPrice", totalprice.trim());
		fragment.getActivity().startActivityForResult(intent, 19900);
		
	}
	/**
	 * 把支付结果传给网页
	 */
	public void receive_pay_result(String order_id, String pay_status) {
		
		// Both values travel as one quoted string joined by a comma: order "A1" and status "ok"
		// give javascript:receive_pay_result('A1,ok'). Uses the fragment's own WebView, so the
		// fragment must be a BaseWebFragment.
		BaseWebFragment bwf = (BaseWebFragment) fragment;
		
		StringBuffer javascript =new StringBuffer();
		
		javascript.append("javascript:receive_pay_result('");
		javascript.append(order_id);
		javascript.append(",");
		javascript.append(pay_status);
		javascript.append("')");
		
		bwf.wv.loadUrl(javascript.toString());
		
	}
	
}
