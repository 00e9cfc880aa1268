/*
 * Shows a consultation chat thread for the current user and community, and posts text, picture or
 * recorded audio replies, reloading the thread after each one. Every request builds its URL from
 * UrlConstants and goes through executeRequest. A successful post resets page, totalnum, isFirst
 * and list before calling initdata(1), and the list listener uses isFirst to choose between
 * rebuilding the adapter and prepending an older page. A one-second timer runs the same page-1
 * reload every 30 ticks through handler_refresh; onStop cancels it and onRestart recreates it.
 * Audio goes from a recording dialog through handler, which uploads the file and posts its id as a
 * reply once the upload dialog closes.
 */
package com.beltario.user.law.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoSingleActivity;
import com.beltario.user.audio.MediaRecorderUtil;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.newmessage.adapter.LawMessageDetailAdapter;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.NumberProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LawAdviceActivity extends UserVolleyBaseActivity implements View.OnClickListener{
	
   /** 相册 */
	private static final int REQUEST_ADD_PHOTO = 1;
	
	private ImageView img_back;
    private PullToRefreshListView mListView;
    private List<Map<String, Object>> list;
    /**
     * Paging and timing state: totalnum holds the server's totalNum and page the highest page
     * loaded, with 10 rows per page as the totalnum <= page*10 checks assume. counter holds the
     * seconds recorded so far, and secound the ticks since the last auto-refresh.
     */
    private int totalnum=0,page=1,counter=0,secound=0;
    private LawMessageDetailAdapter  myadapter;
    private ImageButton img_law_camera,img_law_audio,btn_law_commit;
    private EditText et_law;
    /**
     * Stays true until a response has built the adapter, and is set back to true before each full
     * reload so the next response replaces the list instead of prepending to it.
     */
    private boolean isFirst=true;
    private AlertDialog.Builder  builder_showtips_record,builder_audio_recording;
	private Dialog dialog_audio_recording;
	//音频操作类
	private MediaRecorderUtil  util;
	//录音结束后，新文件名称
	private String NewAudioName="";
    private View layout;
    //录音时间
    private Timer timer;
    //定时刷新消息
    private Timer timer_refresh;
    
    private LayoutInflater inflater;
    
    /**
     * Contact number from the last list response, read by the phone icon's click listener when it
     * fires.
     */
    String kefuPhone ="";
    private ImageView img_phone;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_lawadvice);
		 inflater=(LayoutInflater)getLayoutInflater();
		 list=new ArrayList<Map<String, Object>> ();
		 showprocessdialog();
		 initview();
		 initdata(page);
		 
		 // The TimerTask runs on the timer's own thread, so it only counts and posts to
		 // handler_refresh, which runs the reload on the thread that created that Handler; 30
		 // ticks of 1000 ms give roughly one reload every 30 seconds.
		 timer_refresh =new Timer();
		 timer_refresh.schedule(new TimerTask() {
			
			@Override
			public void run() {
				secound++;
				if(secound%30==0){
					secound=0;
					handler_refresh.sendEmptyMessage(0);
				}
					
			}
		},1000,1000);
	}

	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the photo picker's result is handled; a null intent or a missing imageId extra
        // sends nothing.
        if(requestCode == REQUEST_ADD_PHOTO && data != null){
            String imageid = data.getStringExtra("imageId");
            if(imageid != null){
            	reply(imageid,"picture");
            }
            
        }
    }

	private void initview(){
		img_back=(ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		mListView = (PullToRefreshListView) findViewById(R.id.list_law_advive);
		// Pull starts as PULL_FROM_START only; the list listener widens it to BOTH after each
		// response and narrows it again when no older page remains.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setItemClickAble(false);
		
		img_law_camera =(ImageButton) findViewById(R.id.img_law_camera);
		img_law_camera.setOnClickListener(this);
		
		img_law_audio =(ImageButton) findViewById(R.id.img_law_audio);
		img_law_audio.setOnClickListener(this);
		
		 et_law =(EditText) findViewById(R.id.et_law);
		
		btn_law_commit =(ImageButton) findViewById(R.id.btn_law_commit);
		btn_law_commit.setOnClickListener(this);
		
	}

	/**
	 * Posts one reply whose body key depends on flag; ReplyResponseListener reloads the thread
	 * when the server answers result 0.
	 */
	private void reply(String content,String flag) {

        StringBuffer sbf = new StringBuffer();
        // The URL is the server address, a colon, the port and the endpoint path.
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).
                append("/mobileInterface/law/lawConsultInfo/publishLaw").toString();
		JsonObjectRequest userLoginRequest = new JsonObjectRequest(Request.Method.POST, sbf.toString(), getReplyParams(content,flag), ReplyResponseListener(), errorListener());
		executeRequest(userLoginRequest);
	}
	/**
	 * Any flag other than text, picture or audio yields a body with only the community code and
	 * user id. If building the object throws, null is returned and used as the request body.
	 */
	private JSONObject getReplyParams(String content,String flag){
		 JSONObjectUtil jsonObject = new   JSONObjectUtil();
	        try {
	        	jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
	        	jsonObject.put("userId", Tools.getValue("userId"));	 
	        	if("text".equals(flag))
	        		jsonObject.put("content", content);
	        	else if("picture".equals(flag))
	        		jsonObject.put("pictureId", content);
	        	else if("audio".equals(flag))
	        		jsonObject.put("audioId", content);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            jsonObject = null;
	        }

	        return jsonObject;
	}
	private Response.Listener<JSONObject> ReplyResponseListener(){

	   	return new Response.Listener<JSONObject>() {
	        @Override
	        public void onResponse(JSONObject jsonobject) {
	        	
	            // An empty body shows the generic error toast, and a body without result lands in
	            // the catch and does the same.
	            if (jsonobject.toString().trim().length() > 0) {
	                try {
	                    final int result = jsonobject.getInt("result");
	                    if (result == 0) {
                    	    et_law.setText("");
                    	    
                    	    // Same reset as handler_refresh (page 1, isFirst true, an empty list),
                    	    // so the reply just sent appears in a freshly built list.
                    	    totalnum=0;
 							page=1;
 							 isFirst=true;
 							 list=new ArrayList<Map<String, Object>> ();
                   	        initdata(page);
	                    }else{
	                    	Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
	                    }
	                } catch (Exception ex) {
	                	showErrortoast();
	                    ex.printStackTrace();
	                }
	            } else {
	              showErrortoast();
	            }
	        }
	    };

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop cancelled the old Timer, and a cancelled Timer cannot schedule again, so a new
		// one is made and the tick count starts over at zero.
		secound=0;
		timer_refresh =new Timer();
		timer_refresh.schedule(new TimerTask() {
			@Override
			public void run() {
				secound++;
				if(secound%30==0){
					secound=0;
					handler_refresh.sendEmptyMessage(0);
				}
			}
		},1000,1000);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both timers are cancelled so no refresh or recording tick runs while the activity is
		// stopped.
		if(timer_refresh!=null)
			timer_refresh.cancel();
		if(timer!=null)
		  timer.cancel();
	}
	/**
	 * The page parameter shadows the field; callers pass the field's value, and the response
	 * listener reads the field.
	 */
	private void initdata(final int page){
		
		StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).
                append("/mobileInterface/law/lawConsultingReplay/findReplyList").toString();
		JsonObjectRequest userLoginRequest = new JsonObjectRequest(Request.Method.POST, sbf.toString(), getlawMessageParams(page), lawmessageResponseListener(), errorListener());
		executeRequest(userLoginRequest);
		
	}
	/**
	 * Created on the main thread together with the activity, so the reload the timer thread asks
	 * for runs on the main thread.
	 */
	Handler handler_refresh= new Handler(){
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			totalnum=0;
			page=1;
			 isFirst=true;
			 list=new ArrayList<Map<String, Object>> ();
  	        initdata(page);
		};
	};
	private JSONObject getlawMessageParams(final int page){
		 JSONObjectUtil jsonObject = new  JSONObjectUtil();
	        try {
	        	jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
	        	 jsonObject.put("userId", Tools.getValue("userId"));
	        	 // pageIndex is sent as a string, for example "2" after the first pull-down.
	        	 jsonObject.put("pageIndex", String.valueOf(page));
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            jsonObject = null;
	        }

	        return jsonObject;
	}
	/**
	 * Any exception while parsing, including a missing totalNum or data, ends in the generic error
	 * toast.
	 */
	private Response.Listener<JSONObject> lawmessageResponseListener(){

	   	return new Response.Listener<JSONObject>() {
	        public void onResponse(JSONObject jsonobject) {
	        	
	             try {
	            	 // The pull indicator is closed and both directions are enabled first; later
	            	 // totalnum checks may narrow the mode again.
	            	 mListView.onRefreshComplete();
	            	 mListView.setMode(PullToRefreshBase.Mode.BOTH);
	            	 // A non-empty contactPhone wires the top-right icon to that number; without
	            	 // one, the icon is hidden.
	            	 if(jsonobject.has("contactPhone")&&jsonobject.getString("contactPhone").length()>0){
	            		 kefuPhone = jsonobject.getString("contactPhone");
	            		 img_phone = (ImageView)findViewById(R.id.img_top_right);
	            		 img_phone.setOnClickListener(new View.OnClickListener() {
	         				
	         				@Override
	         				public void onClick(View arg0) {	
	         					if(kefuPhone!=null&&!"".equals(kefuPhone)){
	         						try {
	         							// ACTION_DIAL opens the dialer with the number filled in
	         							// and does not place the call; if starting it throws, the
	         							// toast about unsupported calls is shown.
	         							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+kefuPhone));  
	 									enterAtivityNotFinish(intent);
	         						} catch (Exception e) {
	         							e.printStackTrace();
	         							Toast.makeText(mContext, "该设备不支持通话功能", Toast.LENGTH_SHORT).show();
	         						}
	         					}else{
	         						Toast.makeText(mContext, "暂无服务电话", Toast.LENGTH_SHORT).show();
	         					}
	         				}
	         			});
	            	 }else{
	            		 img_phone = (ImageView)findViewById(R.id.img_top_right);
	            		 img_phone.setVisibility(View .GONE);
	            	 }
	            	// The progress dialog opened in onCreate is dismissed before result is read,
	            	// so it also closes on failure responses.
	            	dismissdialog();
 	                final int result = jsonobject.getInt("result");
 	                
 	                if (result == 0) {
 	                	// First response of a load: the list is rebuilt from this response alone
 	                	// and given to a new adapter.
 	                	if(isFirst){
 	                		 mListView.setVisibility(View.VISIBLE); 
 	                		 list=new ArrayList<Map<String, Object>> ();
 	                		(findViewById(R.id.tx_message)).setVisibility(View.GONE);
 	        				
 	        				 totalnum =Integer.parseInt(jsonobject.get("totalNum").toString());
 	        				// With 10 rows per page, a totalNum of 8 at page 1 gives 8 <= 10, so
 	        				// pull-down (older page) is turned off and only pull-up (full refresh)
 	        				// remains.
 	        				if(totalnum<= page*10){
 	        					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
 	        				}
 	        				 JSONArray  jsonarr=jsonobject.getJSONArray("data");
 							 for(int i=0;i<jsonarr.length();i++){
 								  Map<String, Object> map=new HashMap<String, Object>();
 								  JSONObject  jsonObj=jsonarr.getJSONObject(i);
 								  // Every key of a row becomes a String map entry; a null sendTime
 								  // becomes an empty string instead of what getString yields for a
 								  // JSON null.
 								  Iterator<String> it=jsonObj.keys();
 								  while(it.hasNext()){
 									  String key=it.next(); 
 									 String value;
 									  if("sendTime".equals(key)){
 									     value=jsonObj.isNull("sendTime")?"":jsonObj.getString(key);
 									  }else{
 										  value=jsonObj.getString(key);
 									  }
 								
 								 	map.put(key, value);
 								 }
 								list.add(map);
 							 }
 							 // The server's row order is reversed before display, and the view
 							 // then scrolls to the last row.
 							 Collections.reverse(list);
 		 					 myadapter=new LawMessageDetailAdapter(mContext,list);
 		 							 
 			 				 mListView.setAdapter(myadapter);
 			 				 mListView.showTheLastItem(myadapter.getCount()-1); 
 			 				// The listener is set again after each response so both pull actions
 			 				// read the current fields.
 			 				mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			 						@Override
			 						public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			 							// Loads the next older page while totalnum exceeds
			 							// page*10. Example: totalNum 25 at page 1 exceeds 10,
			 							// so page 2 is requested. Once all pages are in,
			 							// the mode set above has already removed pull-down.
			 							if(totalnum > page*10){
			 								page++;
			 								initdata(page);
			 							}
			 						}
			 						@Override
			 						public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			 							 // Pull-up drops everything loaded and starts again from
			 							 // page 1 with isFirst true.
			 							 totalnum=0;
			 							page=1;
			 							 isFirst=true;
			 							 list=new ArrayList<Map<String, Object>> ();
			 						    initdata(page);
									}
							  });
 			 				// Later responses in this load take the prepend branch below.
 			 				isFirst=false;
 	                	}else{
 	                		 // Older-page branch, which uses the myadapter built by the first
 	                		 // branch of this load.
 	                		 List<Map<String, Object>> list_cache=new ArrayList<Map<String, Object>> ();
  	                		mListView.setVisibility(View.VISIBLE);
	                		(findViewById(R.id.tx_message)).setVisibility(View.GONE);
	        				
	        				 totalnum =Integer.parseInt(jsonobject.get("totalNum").toString());
	        				if(totalnum<= page*10){
	        					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	        				}
	        				 JSONArray  jsonarr=jsonobject.getJSONArray("data");
							 for(int i=0;i<jsonarr.length();i++){
								  Map<String, Object> map=new HashMap<String, Object>();
								  JSONObject  jsonObj=jsonarr.getJSONObject(i);
								  Iterator<String> it=jsonObj.keys();
								  while(it.hasNext()){
									  String key=it.next(); 
									  String value;
									  if("sendTime".equals(key)){
									     value=jsonObj.isNull("sendTime")?"":jsonObj.getString(key);
									  }else{
									     value=jsonObj.getString(key);
									  }
									
									 map.put(key, value);
								 }
								list_cache.add(map);
							 }
							 // The new page is reversed and placed before the rows already shown.
							 // Example: 10 rows on screen plus 10 rows from page 2 give 20 rows,
							 // with page 2's rows first.
							 Collections.reverse(list_cache);
							 list_cache.addAll(list);
							 list=list_cache;
		 					 // The adapter gets the merged list, so the older rows appear above
		 					 // the current ones.
		 					 myadapter.setlist(list_cache);	
		 					 myadapter.notifyDataSetChanged();
			 				 mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

								@Override
								public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
									if(totalnum > page*10){
										page++;
										initdata(page);
									}
									
								}

								@Override
								public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
									totalnum=0;
  	                				page=1;
	                		        isFirst=true;
	                		        list=new ArrayList<Map<String, Object>> ();
	                		        initdata(page);
								}
								
							});
 	                	}
 					 
 	
	               } else {
 	   				(findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
 					// A non-zero result hides the list and shows the tx_message view. If no
 					// further page remains, pull is disabled entirely, so only the timer or a new
 					// reply reloads the thread.
 					mListView.setVisibility(View.GONE); 
 	  			    if(totalnum<= page*10){
 					   mListView.setMode(PullToRefreshBase.Mode.DISABLED);
 	  			    } 
	  			   if(jsonobject.has("message")){
		 			 Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
 	  			   }
	  			  dismissdialog();
 	              }
 	            } catch (Exception ex) {
 	            	showErrortoast();
 	                ex.printStackTrace();
 	            }
 	        }
	    };

	}	
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is released and any recorder is stopped with its unsent file deleted, so no
		// recording or leftover audio file outlives the activity.
		if(myadapter!=null)
			myadapter.release();
		if(util!=null){
			util.stopRecorder();
		    File file = new File(NewAudioName);
			if(file.exists()){
				file.delete();
			}
		}
		
	}


	 /**
	  * Returns null when external storage is not mounted; otherwise it returns a folder path under
	  * the external storage root, which is not created here.
	  */
	 protected File getSDPath() {
	        File sdDir = null;
	        boolean sdCardExist = Environment.getExternalStorageState()
	                .equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
	        if (sdCardExist) {
	            sdDir = new File(Environment.getExternalStorageDirectory() +  "/" + "vicityCache");
	        }
	        return sdDir;
	    }
	 /**
	  * Adds the file lengths at this level to the results from subfolders, then integer-divides by
	  * 1048576; files alone totalling 3,000,000 bytes give 2.
	  */
	 public static long getFolderSize(File file) throws Exception {
	        long size = 0;
	        File[] fileList = file.listFiles();
	        for (int i = 0; i < fileList.length; i++) {
	            if (fileList[i].isDirectory()) {
	                size = size + getFolderSize(fileList[i]);
	            } else {
	                size = size + fileList[i].length();
	            }
	        }
	        return size/1048576;
	    }
	      
	      
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			     exitActivity();
			    break;
		case R.id.img_law_camera:
			tokephote();
			break;
		case R.id.img_law_audio:
			showSoundRecordDialog();
			break;
		case R.id.btn_law_commit:
			
			
			// Text passes only if filterAlphabet removes nothing, and then only if it is non-empty
			// and at most 200 characters long. Example: "hello!" is unchanged and gets sent, while
			// text containing an emoji loses that character, no longer matches, and is rejected
			// with a toast.
			if(filterAlphabet(et_law.getText().toString()).equals(et_law.getText().toString())){
				if(et_law.getText().toString()==null||et_law.getText().toString().equals("")){
					Toast.makeText(mContext, "请输入内容后提交", Toast.LENGTH_SHORT).show();
				}else{
					if(et_law.getText().toString().length()>200){
						Toast.makeText(mContext, "最多可以输入200个字", Toast.LENGTH_SHORT).show();
					}else{
						reply(et_law.getText().toString(),"text");
					}
				}
			}else{
			Toast.makeText(mContext, "不能输入表情和特殊符号，请检查内容后提交", Toast.LENGTH_SHORT).show();	
			}
			
			break;
		}
	}
	
	
	/**
	 * The picked image comes back in onActivityResult under REQUEST_ADD_PHOTO.
	 */
	public void tokephote() {
		Intent takePictureIntent = new Intent(mContext, PhotoSingleActivity.class);
		startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
		
	}
	
	/**
	 * Deletes every character outside the class: Latin letters, digits, the CJK ideograph range,
	 * and the listed punctuation, brackets and spaces.
	 */
	public static String filterAlphabet(String alph) {
			String str = alph.replaceAll(
					"[^(a-zA-Z0-9\\u4e00-\\u9fa5\\.,。，！!…… + - * / ? ？ @ # ＃ $ ＄ % ％  & ﹢ = 《 》 〈 〉 ﹛ ﹜ ﹫ ﹖ ﹠ （ ） ( ) \\ )]",
					"");

		return str;
		}
	
	/**---------------------------------------音频聊天----------------------------------------------*/


	/***
	 * 语音会话
	 */
	private void showSoundRecordDialog(){
		 
		 // Two steps: a confirmation dialog first, then on yes a non-cancelable recording dialog
		 // with confirm and cancel buttons.
		 builder_showtips_record= new AlertDialog.Builder(mContext);
		 builder_showtips_record.setTitle(this.getString(R.string.recording_sound));
		 builder_showtips_record.setMessage(this.getString(R.string.record_sound_tips));
		 builder_showtips_record.setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();   
				final LayoutInflater inflater =getLayoutInflater();
				layout = inflater.inflate(R.layout.audio_record_layout, null);
				builder_audio_recording=new AlertDialog.Builder(mContext);
			
				 builder_audio_recording.setView(layout);
				 builder_audio_recording.setCancelable(false);
				 builder_audio_recording.setPositiveButton(getString(R.string.record_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Flag 1 sends the recording, while the cancel button below passes
							// flag 2 to discard it.
							stopRecord(1);
							timer.cancel();
							dialog_audio_recording.dismiss();
						}
					});
				 
				 builder_audio_recording.setNegativeButton(getString(R.string.record_cancle), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							stopRecord(2);
							timer.cancel();
							dialog_audio_recording.dismiss();
						}
					});
				
				   dialog_audio_recording=  builder_audio_recording.show();
				   final NumberProgressBar  bnp =(NumberProgressBar) layout.findViewById(R.id.numberbar_record);
				   // The bar counts seconds up to 60, one step per timer tick.
				   bnp.setMax(60);
				   counter =0;
				   timer =new Timer();
				   timer.schedule(new TimerTask() {
					@Override
					public void run() {
						 // The tick runs on the timer thread, so the bar and counter updates move
						 // to the UI thread; at 60 ticks the recording ends as if it had been
						 // confirmed.
						 runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								bnp.incrementProgressBy(1);
								counter++;
								if(counter==60){
									stopRecord(1);
									timer.cancel();
									dialog_audio_recording.dismiss();
								}
							}
						});
						
					}
				},1000, 1000);
				   
				// The recorder starts after the dialog is shown; its file path is kept in
				// NewAudioName for handler and onDestroy.
				util =new 	MediaRecorderUtil();
			    util.initRecorder();
			    NewAudioName = util.getAppRecoderPath();
			}
		});
		 
		 
		 builder_showtips_record.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		 
		 builder_showtips_record.show();
	 }
	/**
	 * Sends the stop through handler as message what 1 (send) or 2 (discard).
	 */
	private void stopRecord(int flag){
		Message msg =new Message();
		msg.what=flag;
		handler.sendMessage(msg);
	}
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				util.stopRecorder();			
				 final File file = new File(NewAudioName);
				if(file.exists()){
					// audioPath and startUploadAudio belong to the base class. The reply is posted
					// only after the upload progress dialog closes and getmAudioId returns an id,
					// and the local file is deleted after that.
					audioPath=NewAudioName;
					startUploadAudio();
					getUploadProcessdialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface arg0) {
							if(getmAudioId()!=null){
								reply(getmAudioId(),"audio");
							    file.delete();
							}
						}
					});
					
				
				}
			} else if(msg.what==2){   		
				// Cancel stops the recorder and deletes the file without uploading it.
				util.stopRecorder();
				File file = new File(NewAudioName);
				if (file.exists()) {
					file.delete();
				}
			}
		};
	};
}
