/*
 * Shows the user's reply messages in a pull-to-refresh list, loaded page by page from the server.
 * initListData sends a POST with the status, page and user id. requestLisenler appends the
 * returned entries to the shared list, rebuilds the adapter, stores totalNumber and registers
 * LoadMoreListener, which calls initListData again for later pages. The footer button switches
 * from new messages to history by resetting status, page and totalnum. The delete dialog calls
 * initDleteData, and DeletLisenler empties the list when the server answers with result "0".
 */
package com.beltario.user.sweetcircle.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReplyListAvtivity extends UserVolleyBaseActivity implements
		android.view.View.OnClickListener {
	int count;
	ImageView  img_back;
	PullToRefreshListView myreply_list;
	MyReplyListAdapter mRLAdapter;
	TextView delet, tv_more;
	List<Map<String, Object>> list;
	/**
	 * status is sent as the message kind; page is the page most recently asked for, and totalnum
	 * is the server's totalNumber, which LoadMoreListener compares with page times ten.
	 */
	int status = 1, page = 0, totalnum = 0;
	boolean isFirst = true;// 判断是否是第一次加载
	boolean isNew = true;// 判断是查看新消息还是查看历史消息
	Dialog dialog;
	TextView empertyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreply);
		InitView();
	}

	private void InitView() {
		// The footer holds the "more" button that switches the list to history messages.
		View bottomView = getLayoutInflater().inflate(R.layout.bootom_view,
				null);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_more = (TextView) bottomView.findViewById(R.id.tv_more);
		tv_more.setVisibility(View.VISIBLE);
		delet = (TextView) findViewById(R.id.delet);
		tv_more.setOnClickListener(this);
		delet.setOnClickListener(this);
		list = new ArrayList<Map<String, Object>>();
		empertyView=(TextView) findViewById(R.id.tx_message);
		mRLAdapter = new MyReplyListAdapter(mContext, list);
		myreply_list = (PullToRefreshListView) findViewById(R.id.myreply_list);
		// The footer is added before setAdapter, because older Android versions do not accept
		// footers added after an adapter is set.
		myreply_list.getRefreshableView().addFooterView(bottomView);
		myreply_list.setAdapter(mRLAdapter);
		myreply_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The footer row after the items is not a message.
				if (list.size() > 0 && arg2 - 1 >= list.size())
					return;
				Intent in = new Intent(MyReplyListAvtivity.this,
						ReplyListDetailActivity.class);
				if (list.size() > 0) {
					// Positions start at one for the first message, so arg2 - 1 indexes list.
					in.putExtra("forumNoteId", list.get(arg2 - 1).get("noteId")
							.toString());
					in.putExtra("noteSource", list.get(arg2 - 1).get("noteSource")
							.toString());
				}
				startActivity(in);
			}
		});
		// The first request asks for page 1 of new messages, because status starts at 1.
		initListData(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.delet:
			dialog = new MyDeletDialog(mContext);
			dialog.show();
			break;
		case R.id.tv_more:
			// History starts over from page 1. Results are appended after the messages already in
			// list, because list is not cleared here.
			status = 0;
			page = 1;
			totalnum = 0;
			isNew = false;
			tv_more.setVisibility(View.GONE);
			initListData(page);
			// 刷新界面
			break;
		}
	}

	public class MyDeletDialog extends Dialog {

		public MyDeletDialog(Context context, String id) {
			super(context);
		}

		public MyDeletDialog(Context context) {
			super(context);
		}

		/**
		 * Builds a dialog with no title. Yes clears all messages on the server, but only when the
		 * list has entries; No just closes the dialog.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_delet);
			TextView tv_yes = (TextView) findViewById(R.id.yes);
			TextView tv_no = (TextView) findViewById(R.id.no);
			TextView tv_content = (TextView) findViewById(R.id.content);
			tv_content.setText("确认清空所有消息？");
			tv_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(list.size()>0){
						initDleteData();
						dialog.dismiss();
					}
				}
			});
			tv_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

		}
	}

	// 获取回复消息列表数据
	public void initListData(int page) {
		StringBuffer sbf = new StringBuffer();
		// Builds the URL from the server host, port and path. The body comes from getListData, and
		// the reply goes to requestLisenler.
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/selectMessages");
		executeRequest(new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getListData(page), requestLisenler(),
				errorListener()));
		Log.i("111111111", sbf.toString());
	}

	/*
	 * 消息列表 （status=0 历史消息，status=1 新消息
	 */
	private JSONObjectUtil getListData(int page) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("status", status + "");
			jsonObject.put("pageIndex", page + "");
			jsonObject.put("userId", Tools.getValue("userId"));
			Log.i("1111", jsonObject + "");
		} catch (Exception ex) {
			ex.printStackTrace();
			// If building the body fails, a null body is sent.
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> requestLisenler() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject res) {
				System.out.println(res);
				try {
					// Stops the refresh indicator before the mode is changed.
					myreply_list.onRefreshComplete();
					if (!isNew) {
						myreply_list.setMode(PullToRefreshBase.Mode.BOTH);
						myreply_list.setEmptyView(empertyView);
					} else {
						myreply_list
								.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					// Whichever branch ran above, the mode ends as pull-up only.
					myreply_list
							.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
					if (res.has("data")) {
						JSONObject jsonobject = res.getJSONObject("data");
						isFirst = true;
						if (jsonobject.has("list")) {
							JSONArray jsonarr = jsonobject
									.getJSONArray("list");
							for (int i = 0; i < jsonarr.length(); i++) {
								JSONObject jsonObj = jsonarr.getJSONObject(i);
								Map<String, Object> map;
								Iterator<String> it = jsonObj.keys();
								map = new HashMap<String, Object>();
								while (it.hasNext()) {
									String key = it.next();
									// getString turns every value into a string, and the adapter
									// depends on this when it calls toString.
									String value = jsonObj.getString(key);
									map.put(key, value);
								}
								// Entries are appended, so each loaded page adds to the earlier
								// ones.
								list.add(map);
							}
							mRLAdapter = new MyReplyListAdapter(mContext, list);
							myreply_list.setAdapter(mRLAdapter);
							// Example: totalNumber 25 at page 1 gives 25 > 10, so pull-up loads
							// page 2. At page 3, 25 > 30 is false, so loading stops.
							totalnum = totalnum = Integer
									.parseInt(jsonobject.get("totalNumber")
											.toString());
							if (totalnum > page * 10)
								myreply_list
										.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
							// A new listener is set on every response that has a list; it reads
							// page and totalnum from this activity.
							myreply_list
									.setOnRefreshListener(new LoadMoreListener(MyReplyListAvtivity.this));
						}
						isFirst = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	// 清除所有消息
	public void initDleteData() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/messagesRemove");
		executeRequest(new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), DeletListData(), DeletLisenler(),
				errorListener()));

		Log.i("111111111", sbf.toString());
	}

	private JSONObjectUtil DeletListData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			Log.i("1111", jsonObject + "");
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	private Response.Listener<JSONObject> DeletLisenler() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject res) {
				try {
					// Result "0" means the server removed the messages, so the local list is
					// emptied and redrawn. Otherwise the server's message is shown as a toast.
					if (res.getString("result").equals("0")) {
						list.clear();
						mRLAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.showToast(mContext,
								res.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
}
