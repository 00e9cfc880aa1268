/*
 * Runs a nearby point-of-interest search for the keyword passed in the "name" extra and shows the
 * results as a paged, pull-up-to-load list. onCreate starts the first search within 2000 m of the
 * application's stored location and starts a one-second countdown timer. onGetPoiResult stops that
 * timer, turns each result into a map row appended to the shared list, and sets up the adapter and
 * listeners. Pull-up then requests the next page through the same callback. If no result arrives
 * in about ten seconds, the timer hides the list, shows the message view and shows an error toast.
 */
package com.beltario.user.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.application.VicinityApplication;
import com.beltario.user.base.NormalWebViewActivity;
import com.beltario.user.base.PoiWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.nearby.adapter.PoiListAdapter;
import com.beltario.user.util.AbStrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PoiListAcitivity extends UserVolleyBaseActivity implements
		OnGetPoiSearchResultListener,OnClickListener {
	
	/**
	 * Read only in onCreate, so it guards the initial search, and it is cleared once that search
	 * has been issued.
	 */
	private boolean TheFirsTtime=true;
	private PoiSearch mPoiSearch = null;
	
	/**
	 * Index of the next page to request: it starts at 0 and goes up by one after each successful
	 * result, so pull-up always asks for the following page.
	 */
	private int pageNum=0;
	private int totalnum=0;
	private ImageView img_back;
	private TextView tx_name;
    private VicinityApplication va;
	private PullToRefreshListView list_poi;
	private PoiListAdapter myAdapter;
	/**
	 * Rows from all pages loaded so far, each with the keys address, name, phonenum, distance and
	 * uid; the adapter is handed this same list instance.
	 */
	private List<Map<String, Object>> list;
	private List<PoiInfo> list_poiinfo;
	private TextView tx_message;
	private Timer timer = new Timer();
	/**
	 * Seconds left before the countdown treats the search as failed.
	 */
	private int time=10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_list);
		// This dialog is dismissed either by the first search result or by the countdown reaching
		// zero.
		showprocessdialog();
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		tx_name=(TextView)findViewById(R.id.tx_name);
		tx_name.setText(getIntent().getStringExtra("name"));
		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tx_message=(TextView)findViewById(R.id.tx_message);
	    va=((VicinityApplication) this.getApplication());
		list=new ArrayList<Map<String,Object>>();
		list_poi=(PullToRefreshListView)findViewById(R.id.list_poi);
		// Only pulling from the end is enabled, because pulling is used to load further pages, not
		// to reload.
		list_poi.setMode(Mode.PULL_FROM_END);
		// Without a stored location no search is issued, so only the countdown ends the dialog and
		// shows the message view.
		if (TheFirsTtime&&va.getLatLng()!=null){
			mPoiSearch
			.searchNearby((new PoiNearbySearchOption()).pageNum(pageNum).keyword(getIntent().getStringExtra("name"))
					.location(va.getLatLng())
					.radius(2000));
			TheFirsTtime=false;
		}   
		// Ticks immediately and then every 1000 ms; ten ticks bring time from 10 to 0.
		timer.schedule(task, 0 ,1000);
		
	}
	
	// Counts down once per second; after 10 seconds without a result the search is treated as failed
	TimerTask task = new TimerTask() {
		public void run() {
			
			   runOnUiThread(new Runnable() {  
		       public void run() {  
		    	   // Running this on the UI thread keeps time and the view updates on the main
		    	   // thread.
		    	   time--;
		    	   if (time==0){
		    		   timer.cancel();
		    		   dismissdialog();
		    		   showErrortoast();
		    		   tx_message.setVisibility(View.VISIBLE);
	    		       list_poi.setVisibility(View.GONE);
		    	   }
			       
			      }  
			   });            
			
			}
		
	};


	@Override
	protected void onDestroy() {
		// Releases the search instance created in onCreate.
		mPoiSearch.destroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Opens the detail URL in a web view when a detail result was found and has a URL;
		// otherwise it opens a fixed fallback page.
		if((result!=null)&&(result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND)&&(!AbStrUtil.isEmpty(result.getDetailUrl()))){
			TarnslateToWebViewActivity(result.getDetailUrl());
		}else{
			TarnslateToWebViewActivity("http://m.baidu.com");
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Cancelling the timer stops the timeout toast from firing after a real result, and
		// nulling it makes later callbacks skip the cancel.
		dismissdialog();
		if (timer!=null){
			timer.cancel();
			timer=null;
		}
		// A missing result or a not-found result leaves the list hidden and shows the message
		// view.
		if ((result==null)||(result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)){
			 Toast.makeText(mContext, "未能找到数据", Toast.LENGTH_SHORT).show();
			 tx_message.setVisibility(View.VISIBLE);
			 list_poi.setVisibility(View.GONE);
			 return;
		 }
		 if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			 pageNum++;
			 dismissdialog();
			 tx_message.setVisibility(View.GONE);
			 list_poi.setVisibility(View.VISIBLE);
			 list_poi.onRefreshComplete();
			 totalnum=result.getTotalPoiNum();
			 // With 10 results per page and 23 in total, 23 > 10 after page 1 and 23 > 20 after
			 // page 2, but 23 <= 30 after page 3 disables further pulls.
			 if (totalnum<=pageNum*10){
				 list_poi.setMode(Mode.DISABLED);
			 }
			 list_poiinfo=result.getAllPoi();
			 // Any exception while building a row, such as a null field, skips that point because
			 // list.add is the last step.
			 for(int i=0;i<list_poiinfo.size();i++){
					PoiInfo poiinfo=list_poiinfo.get(i);
					Map<String, Object> map=new HashMap<String, Object>();
					try {
					   map.put("address", poiinfo.address.toString());
					   map.put("name", poiinfo.name.toString());
					   map.put("phonenum", poiinfo.phoneNum.toString());
					   // Straight-line distance in metres from the stored location to the point,
					   // truncated to an int.
					   int cache=(int) DistanceUtil.getDistance(va.getLatLng(), poiinfo.location);
					   String result_distance;
					   // For example, 1234 m becomes "1.2km" from its first two digits, and 850 m
					   // becomes "850m".
					   if (cache>999){
						   result_distance=new StringBuffer().append(String
								.valueOf(cache).subSequence(0, 1)).append(".")
								.append(String.valueOf(cache).subSequence(1, 2))
								.append("km").toString();
					   }else{
						   result_distance=new StringBuffer().append(String
								.valueOf(cache)).append("m").toString();
					   }
					   map.put("distance", result_distance);
					   map.put("uid", poiinfo.uid.toString());
					   list.add(map);
				
				   } catch (Exception e) {
					e.printStackTrace();
				   }
			   }
				if (list.size()>0){
					// The first page creates the adapter and listeners; later pages reuse the
					// adapter and only refresh it.
					if (pageNum==1){
						myAdapter=new PoiListAdapter(PoiListAcitivity.this, list);
						list_poi.setAdapter(myAdapter);
						list_poi.setOnRefreshListener(new OnRefreshListener2<ListView>() {

							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								
								
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								// pageNum has already been incremented for the last page received,
								// so this asks for the next one.
								mPoiSearch.searchNearby(new PoiNearbySearchOption().pageNum(pageNum).keyword(getIntent().getStringExtra("name"))
										.location(va.getLatLng())
										.radius(2000));
							}
						});
						list_poi.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent=new Intent(PoiListAcitivity.this, PoiWebViewActivity.class);
								// The clicked position is reduced by one to index into list, so
								// this assumes one row sits ahead of the entries in the list view.
								intent.putExtra("uid", list.get(position-1).get("uid").toString());
								startActivity(intent);
								
							}
						});
					}else{
						// This passes the same list instance again, so notifyDataSetChanged is
						// what makes the appended rows appear.
						myAdapter.setList(list);
						myAdapter.notifyDataSetChanged();
						list_poi.setOnRefreshListener(new OnRefreshListener2<ListView>() {

							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								
								
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ListView> refreshView) {
								mPoiSearch.searchNearby(new PoiNearbySearchOption().pageNum(pageNum).keyword(getIntent().getStringExtra("name"))
										.location(va.getLatLng())
										.radius(2000));
							}
						});
						list_poi.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent=new Intent(PoiListAcitivity.this, PoiWebViewActivity.class);
								intent.putExtra("uid", list.get(position-1).get("uid").toString());
								startActivity(intent);
								
							}
						});
					}
				}else{
					tx_message.setVisibility(View.VISIBLE);
					list_poi.setVisibility(View.GONE);
				}
		  } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			  
			  // For an ambiguous keyword, only a toast listing the suggested cities, each followed
			  // by a comma, is shown; the list and the page count are left unchanged.
			  String strInfo = "在";
			  for (CityInfo cityInfo : result.getSuggestCityList()) {
				  strInfo += cityInfo.city;
				  strInfo += ",";
		       }
			  strInfo += "找到结果";
			  Toast.makeText(this, strInfo, Toast.LENGTH_LONG)
						.show();
		} else {
			// For other errors the refresh spinner is stopped, and the list is hidden only if no
			// page has been loaded yet.
			list_poi.onRefreshComplete();
			showErrortoast();
			if (list.size()==0){
				tx_message.setVisibility(View.VISIBLE);
				list_poi.setVisibility(View.GONE);
			}
		}
	}
	
	private void TarnslateToWebViewActivity(String url){
		Intent webviewintent=new Intent(mContext, NormalWebViewActivity.class);
		webviewintent.putExtra("url", url);
		startActivity(webviewintent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.img_back:
			  exitActivity();
			  break;
		}
	}
}
