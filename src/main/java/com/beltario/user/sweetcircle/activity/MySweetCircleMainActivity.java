package com.beltario.user.sweetcircle.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoSingleActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.sweetcircle.adapter.SweetCirclePopWindowAdapter;
import com.beltario.user.sweetcircle.data.MySweetCircleBean;
import com.beltario.user.sweetcircle.data.PicListData;
import com.beltario.user.sweetcircle.data.ReplyListData;
import com.beltario.user.sweetcircle.data.SweetCircleBackgroundBean;
import com.beltario.user.sweetcircle.data.SweetCircleBean;
import com.beltario.user.sweetcircle.data.SweetCircleMainListData;
import com.beltario.user.sweetcircle.data.ZanListData;
import com.beltario.user.sweetcircle.mysweetadapter.MyMainListAdapter;
import com.beltario.user.systemsetting.activity.MyEditorActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ThreadPoolUtil2;
import com.beltario.user.util.ThreadPoolUtilSinglestype;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySweetCircleMainActivity extends UserVolleyBaseActivity implements
		View.OnClickListener {
	/**
	 * 是否首次加载
	 */
	private boolean isFirst = true;
	/**
	 * 当前页
	 */
	public int page = 0;
	/**
	 * 列表总数
	 */
	private int totalnum = 0;
	/**
	 * listview
	 */
	PullToRefreshListView mainListView;
	/**
	 * 标题
	 */
	TextView tv_title;
	/**
	 * 用户昵称
	 */
	TextView tv_user;
	/**
	 * 头像
	 */
	ImageView headpic;
	/**
	 * 空数据提示
	 */
	LinearLayout emptyView;
	/**
	 * 背景图
	 */

	ImageView img_mybackround;

	/**
	 * context
	 */
	Context mContext;
	/**
	 * 数据listview
	 */
	List<SweetCircleMainListData> mainList = new ArrayList<SweetCircleMainListData>();
	/**
	 * 本地数据
	 */
	List<SweetCircleMainListData> DBList = new ArrayList<SweetCircleMainListData>();
	/**
	 * listview适配器
	 */
	MyMainListAdapter mainAdapter;
	/**
	 * Main重新加载
	 */
	public static final int REFRESH_LISTVIEW = 11;
	/**
	 * listview加载更多
	 */
	public static final int LISTVIEW_ADD_DATA = 12;
	/**
	 * 背景图加载
	 */
	public static final int REFRESH_BACKROUND = 10;
	/**
	 * 选择背景图片
	 */
	public static final int REQUEST_ADD_PHOTO = 1;

	boolean isStart = true;
	/**
	 * 分类按钮
	 */
	LinearLayout ll_class;
	/**
	 * 分类弹窗适配器
	 */
	SweetCirclePopWindowAdapter pAdapter;
	/**
	 * 请求分类id
	 */
	private String labelTypeId = "";
	/**
	 * 分类集合
	 */
	List<Map<String, String>> classifyList = new ArrayList<Map<String, String>>();
	/**
	 * 消息按钮
	 */
	private TextView tv_myreply;
	/**
	 * 定时器
	 */
	private Timer timer_Reciprocal;
	/**
	 * 是否停止计时器
	 */
	private boolean isContinue = true;
	/**
	 * 列表缓存
	 */
	private List<MySweetCircleBean> cache_data;
	/**
	 * 背景缓存
	 */
	private List<SweetCircleBackgroundBean> cache_backdata;
	/**
	 * 当前显示的对话框
	 */
	Dialog dialog;

	/**
	 * Runs on the main thread. Network and database work goes to thread pools, and results come
	 * back through messages 18 to 22. Cases 18 and 19 break and then reach notifyDataSetChanged at
	 * the end; every other case returns.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_BACKROUND:
				ThreadPoolUtil2.getInstant().execute(new Runnable() {
					@Override
					public void run() {
						initUserData();
					}
				});
				return;
			// Reloads from page 1 with the current labelTypeId.
			case REFRESH_LISTVIEW:
				ThreadPoolUtilSinglestype.getInstant().execute(new Runnable() {
					@Override
					public void run() {
						refrashListData();
					}
				});
				return;
			// Requests the value of page at the time the task runs; onPullUpToRefresh has already
			// raised it.
			case LISTVIEW_ADD_DATA:
				ThreadPoolUtil2.getInstant().execute(new Runnable() {
					@Override
					public void run() {
						initMainData(page);
					}
				});
				return;
			// Reads the cached list and background from the local database off the main thread.
			case 13:
				// 读取本地缓存
				ThreadPoolUtilSinglestype.getInstant().execute(new Runnable() {
					@Override
					public void run() {
						initDataBase();
					}
				});
				isStart = false;
				return;
			case 18:
				// 根据数据是否为空切换空数据提示
				if (mainList.size() <= 0 && DBList.size() <= 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				break;
			case 19:
				break;
			case 20:
				updateDBAdapter();
				return;
			case 21:
				updateAdapter((JSONArray) msg.obj);
				return;
			case 22:
				reflashBcakground((JSONObject) msg.obj);
				return;
			default:
				return;
			}
			// Only cases 18 and 19 get here; all other cases return before this line.
			mainAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsweetcirclemain);
		mContext = this;
		initTopView();
		initClassifyData();
		initView();
	}

	@SuppressLint("InflateParams")
	private void initTopView() {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		ll_class = (LinearLayout) findViewById(R.id.ll_class);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的甜甜圈");
		ll_class.setOnClickListener(this);
		TextView publish = (TextView) findViewById(R.id.img_top_right);
		publish.setText("消息");
		publish.setOnClickListener(this);
	}

	/**
	 * 
	 * @param context
	 * @param anchor
	 * @Description 显示分类选择弹窗，选中后按分类刷新列表
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void showPopWindow(Context context, View anchor) {
		// classifyList is filled asynchronously, so a popup opened before the category response
		// arrives has no entries.
		pAdapter = new SweetCirclePopWindowAdapter(mContext, classifyList);
		// The popup is 50 dp wider than the anchor and shifted 20 dp left and 10 dp up. For
		// example, at density 2 that is 100 px wider, 40 px left and 20 px up.
		int width = anchor.getWidth() + AbViewUtil.dip2px(mContext, 50);
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View vPopWindow = mLayoutInflater.inflate(
				R.layout.sweetpopwindow, null, true);
		final PopupWindow popWindow = new PopupWindow(vPopWindow, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set together with outside-touchable so that a tap outside the
		// popup dismisses it.
		popWindow.setBackgroundDrawable(getResources().getDrawable(
				android.R.color.transparent));
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);

		int yoffset = AbViewUtil.dip2px(mContext, 10);
		popWindow.showAsDropDown(anchor, AbViewUtil.dip2px(mContext, -20),
				-yoffset);
		ListView popListView = (ListView) vPopWindow.findViewById(R.id.poplist);
		popListView.setAdapter(pAdapter);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				labelTypeId = classifyList.get(arg2).get("id");
				// An empty id means no category filter; the title goes back to the default text.
				// labelTypeId is sent with the next list request.
				if (labelTypeId.equals("")) {
					tv_title.setText(getResources().getString(
							R.string.myttq_title));
				} else {
					tv_title.setText(classifyList.get(arg2).get("labelName"));
				}

				// The reload starts again at page 1 with the new labelTypeId.
				handler.sendEmptyMessage(REFRESH_LISTVIEW);
				popWindow.dismiss();
			}
		});
	}

	/**
	 * initClassifyData
	 * 
	 * @Description 请求分类列表
	 */
	public void initClassifyData() {
		StringBuffer titlePicListb = new StringBuffer();
		titlePicListb.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/forumNoteTypeByHome");
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				titlePicListb.toString(), Classifydata(), ClassifyListener(),
				errorListener());
		executeRequest(jor);
	}

	/**
	 * ClassifyListener
	 * 
	 * @return 网络请求监听
	 * @Description
	 */
	private Response.Listener<JSONObject> ClassifyListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					Log.i("1111111", "" + jsonobject);
					// Result "0" means success, as in every listener here. Each key of an entry is
					// copied as a string; the popup reads "id" and "labelName". Each response
					// appends to classifyList.
					if (jsonobject.has("result")
							&& jsonobject.getString("result").equals("0")) {
						JSONArray jarr = jsonobject.getJSONArray("data");
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject job = jarr.getJSONObject(i);
							Iterator<String> it = job.keys();
							Map<String, String> map = new HashMap<String, String>();
							while (it.hasNext()) {
								String key = it.next();
								String value = job.getString(key);
								map.put(key, value);
							}
							classifyList.add(map);
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * Classifydata
	 * 
	 * @return 分类请求参数
	 * @Description
	 */
	public JSONObject Classifydata() {
		// No fields are added to this body here.
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {

			Log.i("111111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initView always calls checkNewMessage during onCreate, so the timer is set by the time
		// this runs.
		timer_Reciprocal.cancel();
		isContinue = false;
	}

	/**
	 * initView
	 */
	private void initView() {
		mainListView = (PullToRefreshListView) findViewById(R.id.mlist);
		final ListView listView = mainListView.getRefreshableView();
		// Dividers are removed, so the divider term in setListViewHeightBasedOnChildren adds 0.
		listView.setDivider(null);
		listView.setDividerHeight(0);
		View headView = getLayoutInflater()
				.inflate(R.layout.headview_item, null);
		emptyView = (LinearLayout) headView.findViewById(R.id.ll_emperty);
		mainListView.getRefreshableView().addHeaderView(headView);
		img_mybackround = (ImageView) headView
				.findViewById(R.id.img_mybackround);
		img_mybackround.setOnClickListener(this);
		headpic = (ImageView) headView.findViewById(R.id.img_headpic);
		headpic.setOnClickListener(this);
		ViewGroup.LayoutParams para = img_mybackround.getLayoutParams();
		int[] wh = AbViewUtil.getDeviceWH(mContext);
		// The background is 3/4 of wh[0], which is used as the width. For example, a 1080 px wide
		// screen gives 810 px.
		para.height = wh[0] * 3 / 4;
		para.width = wh[0];
		img_mybackround.setLayoutParams(para);
		RelativeLayout rl_user = (RelativeLayout) headView
				.findViewById(R.id.rl_user);
		ViewGroup.LayoutParams para2 = rl_user.getLayoutParams();
		// The user area is 27 dp taller than the background. For example, 810 px + 27 dp at
		// density 3 is 810 + 81 = 891 px.
		para2.height = (wh[0] * 3 / 4) + Dp2Px(mContext, 27);
		para2.width = wh[0];
		rl_user.setLayoutParams(para2);
		tv_user = (TextView) headView.findViewById(R.id.tv_user);
		tv_myreply = (TextView) headView.findViewById(R.id.tv_myreply);
		tv_myreply.setOnClickListener(this);
		PictureHelper.showPictureWithCustom(headpic,
				Tools.getValue("smallHeadPicPath"), R.drawable.headimage);
		tv_user.setText(Tools.getValue("nickName"));
		tv_user.setOnClickListener(this);
		mainAdapter = new MyMainListAdapter(mContext, mainList, mainListView);
		mainListView.setAdapter(mainAdapter);
		checkNewMessage();
		checkHasUserInfo();
		// The cache read, the user info request and the list request are queued in this order.
		// They finish on pool threads, so their completion order is not fixed.
		handler.sendEmptyMessage(13);
		handler.sendEmptyMessage(REFRESH_BACKROUND);
		handler.sendEmptyMessage(REFRESH_LISTVIEW);

	}

	/**
	 * checkNewMessage
	 * 
	 * @Description 每90秒检查一次新消息
	 * 
	 */
	private void checkNewMessage() {
		// The task runs on the Timer's own thread. isContinue stops a run that fires after
		// onDestroy has cleared it.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (isContinue) {
					initNewMsg();
				}
			}
		};

		// refrashListData calls this on every reload. Without this cancel, each pull-down would
		// add another poller.
		if (timer_Reciprocal != null) {
			timer_Reciprocal.cancel();
		}
		timer_Reciprocal = new Timer(false);
		// The first run is immediate; after that it repeats every 1000 * 90 = 90000 ms, that is 90
		// s. Timer(false) uses a non-daemon thread.
		timer_Reciprocal.schedule(task, 0, 1000 * 90);
	}

	/**
	 * The same prompt is shown when the nickname is empty, or when the nickname is set but the
	 * avatar path is empty.
	 */
	private void checkHasUserInfo() {
		if ("".equals(Tools.getValue("nickName"))) {
			dialog = new MyEiditorDialog(mContext,
					getResources().getString(R.string.to_update_headpic));
			dialog.show();
		} else {
			if ("".equals(Tools.getValue("smallHeadPicPath"))) {
				dialog = new MyEiditorDialog(mContext,
						getResources().getString(R.string.to_update_headpic));
				dialog.show();
			}
		}
	}

	/**
	 * copyDialog
	 * 
	 * @Description
	 * @param text
	 */
	public void showCopyDialog(String text) {
		dialog = new MyCopyDialog(mContext, text);
		dialog.show();
	}

	/**
	 * 背景图片路径及id
	 */
	String path = "";
	private String samllPath;
	private Object imageId;

	/**
	 * 初始化最新消息
	 */
	public void initNewMsg() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/newMessagesNum");
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getNewMsgData(), NewMsgLisenler(),
				errorListener());
		executeRequest(jor);
		Log.i("111111111", sbf.toString());
	}

	/**
	 * 传递json对象
	 * 
	 * @return json对象
	 */
	private JSONObjectUtil getNewMsgData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		// Any failure while filling the body returns null instead of a partial body. The other
		// builders below follow the same rule.
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * MessageListener
	 * 
	 * @return 网络请求监听
	 */
	private Response.Listener<JSONObject> NewMsgLisenler() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject res) {
				try {
					Log.i("111111", "" + res);
					if (res.has("result")) {
						if (res.getString("result").toString().equals("0")) {
							JSONObject jsonobject = res.getJSONObject("data");
							// The badge is hidden for an empty count or "0". Otherwise it shows
							// the count in the sentence below.
							if (jsonobject.getString("newMessagesNum").equals(
									"")
									|| jsonobject.getString("newMessagesNum")
											.equals("0")) {
								tv_myreply.setVisibility(View.GONE);
							} else {
								if (!jsonobject.getString("newMessagesNum")
										.equals("0")) {
									tv_myreply.setVisibility(View.VISIBLE);
									tv_myreply.setText("您有"
											+ jsonobject.getString(
													"newMessagesNum")
													.toString() + "条新消息");
								}

							}

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 根据子项高度设置列表高度
	 * 
	 * @Description
	 */
	public void setListViewHeightBasedOnChildren() {
		ListAdapter listAdapter = mainListView.getRefreshableView()
				.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Every row is inflated and measured with an unspecified size. The divider term uses count
		// - 1, so one item adds no divider height.
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, mainListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = mainListView.getLayoutParams();
		params.height = totalHeight
				+ (mainListView.getRefreshableView().getDividerHeight() * (listAdapter
						.getCount() - 1));
		mainListView.setLayoutParams(params);
	}

	/**
	 * dp->px值
	 * 
	 * @param context
	 * @param dipValue
	 * @return
	 * @Description
	 */
	public int Dp2Px(Context context, int dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.0f does not round, and the cast truncates. For example, 27 dp at density 1.5
		// gives 40.5, which becomes 40 px.
		return (int) (dipValue * scale + 0.0f);
	}

	/**
	 * 从数据库中获取一条数据
	 * 
	 * @Description
	 */
	public void initDataBase() {
		try {
			cache_data = DataBaseHelper.getInstance()
					.getDbUtilsInstance(mContext)
					.findAll(MySweetCircleBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// Only the first cached row is read; its data holds a JSON array of notes. A parse failure
		// is printed and nothing from the cache is shown.
		if (cache_data != null && cache_data.size() > 0) {
			try {
				JSONArray arr = new JSONArray(cache_data.get(0).getData());
				refreshDBListUI(arr);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			handler.sendEmptyMessage(18);
		}

		try {
			cache_backdata = DataBaseHelper.getInstance()
					.getDbUtilsInstance(mContext)
					.findAll(SweetCircleBackgroundBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// An empty result list throws on get(0), and the catch below absorbs it. In that case the
		// background keeps its layout default until the network answer arrives.
		if (cache_backdata != null) {
			try {
				final JSONObject data_bg = new JSONObject(cache_backdata
						.get(0).getData());
				Message msg = new Message();

				// The cached background goes through the same message as the network one, so
				// reflashBcakground rewrites the same single row.
				msg.what = 22;
				msg.obj = data_bg;
				handler.sendMessage(msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * refrashListData
	 * 重载接口刷新列表
	 * @Description
	 */
	public void refrashListData() {
		// Without a connection nothing is reset or requested, and only the pull ends. The current
		// list and page stay as they are.
		if (NetWorkUtils.isConnect(mContext)) {
			// Resets to the first page. isFirst makes the next response replace mainList, and
			// checkNewMessage restarts the 90 s poll with an immediate check.
			page = 1;
			isFirst = true;
			totalnum = 0;
			checkNewMessage();
			initMainData(page);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					mainListView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * updateDBAdapter
	 * 
	 * @Description 显示缓存数据
	 */
	public void updateDBAdapter() {
		mainAdapter.setlist(DBList);
		mainAdapter.notifyDataSetChanged();
	
	}
	
	/**
	 * jarr is only the page just parsed, not the whole of mainList.
	 */
	public void updateAdapter(JSONArray jarr) {
		// This branch swaps the adapter from the cached DBList to mainList and stores this page's
		// array as the single cached row: delete all, then save only if the table reads back
		// empty.
		if (isFirst) {
			mainAdapter.setlist(mainList);
			mainAdapter.notifyDataSetChanged();
			isFirst = false;
			if (mainList.size() > 0) {
				MySweetCircleBean vo = new MySweetCircleBean();
				try {
					DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
							.deleteAll(MySweetCircleBean.class);
					vo.setData(jarr.toString());
					if ((List<MySweetCircleBean>) DataBaseHelper.getInstance()
							.getDbUtilsInstance(mContext)
							.findAll(MySweetCircleBean.class) == null
							|| DataBaseHelper
									.getInstance()
									.getDbUtilsInstance(mContext)
									.findAll(MySweetCircleBean.class).size() == 0) {
						DataBaseHelper.getInstance()
								.getDbUtilsInstance(mContext).save(vo);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} else {
			mainAdapter.setlist(mainList);
			mainAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * reflash
	 * 
	 * @Description
	 */
	public void reflash() {
		mainAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_top_right:
			// Both message entries hide the badge before opening the list. Code 17 reloads the
			// list on return, whatever the result.
			Intent intent = new Intent(mContext, MyReplyListAvtivity.class);
			tv_myreply.setVisibility(View.GONE);
			startActivityForResult(intent, 17);
			break;
		case R.id.ll_class:
			showPopWindow(mContext, ll_class);
			break;
		case R.id.img_mybackround:
			tokephote();
			break;
		case R.id.tv_myreply:
			Intent in = new Intent(mContext, MyReplyListAvtivity.class);
			tv_myreply.setVisibility(View.GONE);
			startActivityForResult(in, 17);
			break;
		default:
			break;
		}
	}

	/**
	 * 请求用户信息
	 * 
	 * @Description
	 */
	protected void initUserData() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/userInfo");
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getUserData(), UserDataListener(),
				errorListener());
		executeRequest(jor);
		Log.i("111111111", sbf.toString());
	}

	/**
	 * 传递json对象
	 * 
	 * @return json对象
	 */
	private JSONObjectUtil getUserData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * UserDataListener
	 * 
	 * @return 网络请求监听
	 */
	private Response.Listener<JSONObject> UserDataListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if (jsonobject.getString("result").equals("0")) {
						JSONObject jData = jsonobject.getJSONObject("data");
						Message msg = new Message();
						msg.what = 22;
						msg.obj = jData;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * reflashBcakground
	 * 
	 * @Description
	 * @param jData
	 */
	public void reflashBcakground(JSONObject jData) {
		if (jData != null) {
			String backgroundUrl = jData.optString("backgroundPicture");
			// An empty backgroundPicture keeps the current image and still rewrites the cache.
			if (!backgroundUrl.equals("")) {
				PictureHelper.showPictureWithCustom(img_mybackround,
						backgroundUrl, R.drawable.ttqbg);
			}
			// The table keeps at most one row, since initDataBase reads it with get(0). Delete
			// first, then save only when it reads back empty.
			try {
				DataBaseHelper
						.getInstance()
						.getDbUtilsInstance(mContext)
						.deleteAll(SweetCircleBackgroundBean.class);
				SweetCircleBackgroundBean vo = new SweetCircleBackgroundBean();
				vo.setData(jData.toString());
				if ((List<SweetCircleBackgroundBean>) DataBaseHelper
						.getInstance()
						.getDbUtilsInstance(mContext)
						.findAll(SweetCircleBackgroundBean.class) == null
						|| DataBaseHelper.getInstance()
								.getDbUtilsInstance(mContext)
								.findAll(SweetCircleBackgroundBean.class)
								.size() == 0) {
					DataBaseHelper.getInstance()
							.getDbUtilsInstance(mContext).save(vo);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 选择背景图片
	 * 
	 * @Description
	 */
	public void tokephote() {
		Intent takePictureIntent = new Intent(mContext,
				PhotoSingleActivity.class);
		startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker returns without a result intent. Both samllPath and imageId
		// are read only when samllPath is present.
		if (requestCode == REQUEST_ADD_PHOTO && data != null) {
			if (data.hasExtra("samllPath")) {
				samllPath = data.getStringExtra("samllPath");
				imageId = data.getStringExtra("imageId");
				path = samllPath;
				// path is set right away, but the image is shown only after the save request
				// returns result 0.
				if (samllPath != null && !samllPath.equals("")) {
					initBackgroundData();
				}
			}
		} else if (requestCode == 14 && data != null) {
			handler.sendEmptyMessage(REFRESH_LISTVIEW);
		} else if (requestCode == 16) {
			PictureHelper.showPictureWithCustom(headpic,
					Tools.getValue("smallHeadPicPath"), R.drawable.headimage);
			tv_user.setText(Tools.getValue("nickName"));
		} else if (requestCode == 17) {
			handler.sendEmptyMessage(REFRESH_LISTVIEW);
		}

	}

	/**
	 * 保存背景图片
	 * 
	 * @Description
	 */
	protected void initBackgroundData() {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/saveUserInfo");
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getBackgroundrData(), BackgroundListener(),
				errorListener());
		executeRequest(jor);
		Log.i("111111111", sbf.toString());
	}

	/**
	 * 传递json对象
	 * 
	 * @return json对象
	 */
	private JSONObjectUtil getBackgroundrData() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("userId", Tools.getValue("userId"));
			// imageId holds the string taken from the picker's imageId extra.
			jsonObject.put("backgroundPictureId", imageId);
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * BackgroundListener
	 * 
	 * @return 网络请求监听
	 */
	private Response.Listener<JSONObject> BackgroundListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if (jsonobject.getString("result").equals("0")) {
						// samllPath and path are read when the answer arrives, so a newer pick
						// made in between is the one that gets shown.
						if (samllPath != null && !samllPath.equals("")) {
							PictureHelper.showPictureWithCustom(
									img_mybackround, path, R.drawable.ttqbg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 请求动态列表数据
	 * 
	 * @Description
	 */
	protected void initMainData(int page) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/forumNoteList");
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getSweetCircleData(page),
				OrderListListener(), errorListener());
		executeRequest(jor);
		Log.i("111111111", sbf.toString());
	}

	/**
	 * 传递json对象
	 * 
	 * @return json对象
	 */
	private JSONObjectUtil getSweetCircleData(int page) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// pageSize is fixed at 10; the paging checks in OrderListListener assume this value.
			jsonObject.put("pageIndex", page + "");
			jsonObject.put("pageSize", "10");
			jsonObject.put("userId", Tools.getValue("userId"));
			jsonObject.put("labelTypeId", labelTypeId);
			jsonObject.put("smallCommunityCode",
					Tools.getValue("smallCommunityCode"));
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * OrderListListener
	 * 
	 * @return 网络请求监听
	 */
	private Response.Listener<JSONObject> OrderListListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				dismissdialog();
				try {
					dismissdialog();
					Log.i("1111", "" + jsonobject);
					// Stops the pull spinner before the result is checked, so it also stops on a
					// failed result.
					mainListView.onRefreshComplete();
					if ("0".equals(jsonobject.optString("result"))) {
						// totalNum must be numeric. A missing or non-numeric value throws here,
						// the catch below absorbs it, and the list stays unchanged.
						totalnum = Integer.parseInt(jsonobject.get("totalNum")
								.toString());
						// The 10 here must match pageSize in getSweetCircleData. For example, with
						// totalNum 25, page 2 gives 25 > 20, so both directions are enabled; page
						// 3 gives 25 <= 30, so only pull-down remains.
						if (totalnum <= page * 10) {
							mainListView
									.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						} else {
							mainListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						JSONArray jarr = jsonobject.optJSONArray("noteList");
						// The listener is set again on every successful response. It reads the
						// page and totalnum fields when a pull happens, not the values at the time
						// of this response.
						mainListView
								.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
									@Override
									public void onPullDownToRefresh(
											PullToRefreshBase<ListView> refreshView) {
										Message msg = new Message();
										msg.what = REFRESH_LISTVIEW;
										handler.sendMessage(msg);
									}

									@Override
									public void onPullUpToRefresh(
											PullToRefreshBase<ListView> refreshView) {
										// page is raised before the message is posted, so
										// LISTVIEW_ADD_DATA requests the next page. The same bound
										// as above stops paging past totalNum.
										if (totalnum > page * 10) {

											page++;
											Message msg = new Message();
											msg.what = LISTVIEW_ADD_DATA;
											handler.sendMessage(msg);
										}
									}
								});
						refreshListUI(jarr);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

	/**
	 * refreshListUI
	 * 
	 * @param jarr
	 *            数据
	 * @Description
	 */
	private void refreshListUI(JSONArray jarr) {
		// isFirst is set only by refrashListData and cleared by updateAdapter. The first response
		// after a reload replaces mainList, and every later page is appended to it.
		if (isFirst) {
			mainList.clear();
			handler.sendEmptyMessage(19);
		}
		// Each note must carry notePictureList, praiseList and discussList arrays. optJSONArray
		// gives null for a missing key, and the length() call then throws into the caller's catch.
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject jsobject = jarr.optJSONObject(i);
			SweetCircleMainListData mainData = new SweetCircleMainListData();
			mainData.setForumNoteId(jsobject.optString("forumNoteId"));
			mainData.setContent(jsobject.optString("content"));
			mainData.setNoteSource(jsobject.optString("noteSource"));
			mainData.setCreateTime(jsobject.optString("createTime"));
			mainData.setUserId(jsobject.optString("userId"));
			mainData.setNickName(jsobject.optString("nickName"));
			mainData.setHowLong(jsobject.optString("howLong"));
			mainData.setPriaiseNum(jsobject.optString("priaiseNum"));
			mainData.setDiscussNum(jsobject.optString("discussNum"));
			mainData.setIsShow(jsobject.optString("isShow"));
			mainData.setLabelName(jsobject.optString("labelName"));
			mainData.setUserPicturePath(jsobject.optString("userPicturePath"));
			mainData.setCurrentPosition(jsobject.optString("currentPosition"));
			mainData.setDiscussNum(jsobject.optString("discussNum"));
			JSONArray jsonarrr = jsobject.optJSONArray("notePictureList");
			List<PicListData> plist = new ArrayList<PicListData>();
			for (int j = 0; j < jsonarrr.length(); j++) {
				JSONObject picObj = jsonarrr.optJSONObject(j);
				PicListData pData = new PicListData();
				pData.setPicturePath(picObj.optString("picturePath"));
				pData.setCreateResource(picObj.optString("createResource"));
				plist.add(pData);
			}
			List<ZanListData> eulogizeList = new ArrayList<ZanListData>();
			JSONArray jsonarrr2 = jsobject.optJSONArray("praiseList");
			for (int j = 0; j < jsonarrr2.length(); j++) {
				JSONObject zanObj = jsonarrr2.optJSONObject(j);
				ZanListData zanData = new ZanListData();
				zanData.setCreateResource(zanObj.optString("createResource"));
				zanData.setPicturePath(zanObj.optString("picturePath"));
				zanData.setPraisedUserId(zanObj.optString("praisedUserId"));
				eulogizeList.add(zanData);
			}

			List<ReplyListData> replyList = new ArrayList<ReplyListData>();
			JSONArray jsonarr3 = jsobject.optJSONArray("discussList");
			for (int j = 0; j < jsonarr3.length(); j++) {
				JSONObject zanObj = jsonarr3.optJSONObject(j);
				ReplyListData replyData = new ReplyListData();
				replyData.setContent(zanObj.optString("content"));
				replyData.setCreateTime(zanObj.optString("createTime"));
				replyData.setCreateUserId(zanObj.optString("createUserId"));
				replyData.setReplyUserId(zanObj.optString("replyUserId"));
				replyData.setCreateNoteUserId(zanObj
						.optString("createNoteUserId"));
				replyData.setCreateNickName(zanObj.optString("createNickName"));
				replyData.setReplyNickName(zanObj.optString("replyNickName"));
				replyData.setDiscussId(zanObj.optString("discussId"));
				replyData.setCreateUserType(zanObj.optString("createUserType"));
				replyData.setReplyUserType(zanObj.optString("replyUserType"));
				replyList.add(replyData);
			}

			mainData.setPicList(plist);
			mainData.setZanList(eulogizeList);
			mainData.setReplyList(replyList);
			mainList.add(mainData);
		}
		// Message 18 toggles the empty hint, then 21 hands this page's array, not the whole list,
		// to updateAdapter.
		handler.sendEmptyMessage(18);
		Log.i("1111", "" + mainList.size());
		Message msg = new Message();
		msg.what = 21;
		msg.obj = jarr;
		handler.sendMessage(msg);
	}

	/**
	 * 缓存列表数据刷新
	 * 
	 * @param jarr
	 *            json数据
	 * @Description
	 */
	private void refreshDBListUI(JSONArray jarr) {
		// The cached notes are appended to DBList, which is never cleared here. They follow the
		// same layout and the same required arrays as refreshListUI.
		for (int i = 0; i < jarr.length(); i++) {
			JSONObject jsobject = jarr.optJSONObject(i);
			SweetCircleMainListData mainData = new SweetCircleMainListData();
			mainData.setForumNoteId(jsobject.optString("forumNoteId"));
			mainData.setContent(jsobject.optString("content"));
			mainData.setNoteSource(jsobject.optString("noteSource"));
			mainData.setCreateTime(jsobject.optString("createTime"));
			mainData.setUserId(jsobject.optString("userId"));
			mainData.setNickName(jsobject.optString("nickName"));
			mainData.setHowLong(jsobject.optString("howLong"));
			mainData.setPriaiseNum(jsobject.optString("priaiseNum"));
			mainData.setDiscussNum(jsobject.optString("discussNum"));
			mainData.setIsShow(jsobject.optString("isShow"));
			mainData.setLabelName(jsobject.optString("labelName"));
			mainData.setUserPicturePath(jsobject.optString("userPicturePath"));
			mainData.setCurrentPosition(jsobject.optString("currentPosition"));
			mainData.setDiscussNum(jsobject.optString("discussNum"));
			JSONArray jsonarrr = jsobject.optJSONArray("notePictureList");
			List<PicListData> plist = new ArrayList<PicListData>();
			for (int j = 0; j < jsonarrr.length(); j++) {
				JSONObject picObj = jsonarrr.optJSONObject(j);
				PicListData pData = new PicListData();
				pData.setPicturePath(picObj.optString("picturePath"));
				pData.setCreateResource(picObj.optString("createResource"));
				plist.add(pData);
			}
			List<ZanListData> eulogizeList = new ArrayList<ZanListData>();
			JSONArray jsonarrr2 = jsobject.optJSONArray("praiseList");
			for (int j = 0; j < jsonarrr2.length(); j++) {
				JSONObject zanObj = jsonarrr2.optJSONObject(j);
				ZanListData zanData = new ZanListData();
				zanData.setCreateResource(zanObj.optString("createResource"));
				zanData.setPicturePath(zanObj.optString("picturePath"));
				zanData.setPraisedUserId(zanObj.optString("praisedUserId"));
				eulogizeList.add(zanData);
			}

			List<ReplyListData> replyList = new ArrayList<ReplyListData>();
			JSONArray jsonarr3 = jsobject.optJSONArray("discussList");
			for (int j = 0; j < jsonarr3.length(); j++) {
				JSONObject zanObj = jsonarr3.optJSONObject(j);
				ReplyListData replyData = new ReplyListData();
				replyData.setContent(zanObj.optString("content"));
				replyData.setCreateTime(zanObj.optString("createTime"));
				replyData.setCreateUserId(zanObj.optString("createUserId"));
				replyData.setReplyUserId(zanObj.optString("replyUserId"));
				replyData.setCreateNoteUserId(zanObj
						.optString("createNoteUserId"));
				replyData.setCreateNickName(zanObj.optString("createNickName"));
				replyData.setReplyNickName(zanObj.optString("replyNickName"));
				replyData.setDiscussId(zanObj.optString("discussId"));
				replyData.setCreateUserType(zanObj.optString("createUserType"));
				replyData.setReplyUserType(zanObj.optString("replyUserType"));
				replyList.add(replyData);
			}

			mainData.setPicList(plist);
			mainData.setZanList(eulogizeList);
			mainData.setReplyList(replyList);
			DBList.add(mainData);
		}
		// Message 20 makes the adapter show DBList. A later network response swaps the adapter
		// back to mainList.
		handler.sendEmptyMessage(18);
		Message msg = new Message();
		msg.what = 20;
		msg.obj = jarr;
		handler.sendMessage(msg);
	}

	/**
	 * delet
	 * 
	 * @Description
	 * @param id
	 * @param type
	 */
	public void showDeletDialog(String id, int type) {
		dialog = new MyDeletDialog(mContext, id, type);
		dialog.show();
	}

	/**
	 * delet
	 * 
	 * @Description
	 * @param id
	 * @param position
	 * @param noteId
	 * @param noteSource
	 */
	public void showDeletDissguss(String id, int position, String noteId,
			String noteSource) {
		dialog = new MyDeletDialog(mContext, id, 0, position, noteId, noteSource);
		dialog.show();
	}

	/**
	 * 初始化删除帖子
	 */
	public void initDelet(String orumNoteId) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/deleteNote");
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getDelet(orumNoteId), DeletLisener(),
				errorListener());
		executeRequest(jor);
		Log.i("111111111", sbf.toString());
	}

	/**
	 * 传递json对象
	 * 
	 * @return json对象
	 */
	private JSONObjectUtil getDelet(String forumNoteId) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// The id is appended to an empty string, so a null id is sent as the text "null".
			jsonObject.put("forumNoteId", forumNoteId + "");
			jsonObject.put("userId", Tools.getValue("userId"));
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * DeletLisener
	 * 
	 * @return 网络请求监听
	 */
	private Response.Listener<JSONObject> DeletLisener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					if (jsonobject.getString("result").equals("0")) {
						Message msg = new Message();
						msg.what = REFRESH_LISTVIEW;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 初始化删除评论
	 * 
	 * @Description
	 */
	public void initDeletDisguss(final String forumNoteId, String disgussId,
			final int position, final String notsource) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/deleteDiscuss");
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getDeletDisguss(disgussId),
				DeletDisgussLisener(forumNoteId, position, notsource),
				errorListener());
		executeRequest(jor);
		Log.i("111111111", sbf.toString());
	}

	/**
	 * 传递json对象
	 * 
	 * @return json对象
	 */
	private JSONObjectUtil getDeletDisguss(String disgussId) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			// Only the discussion id is sent; the note to refresh is passed to the listener
			// separately.
			jsonObject.put("discussId", disgussId);
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * DeletDisgussLisener
	 * 
	 * @return 网络请求监听
	 */
	private Response.Listener<JSONObject> DeletDisgussLisener(
			final String forumNoteId, final int position, final String notsource) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					// On success only the affected note is fetched again, with type 1, so its row
					// is redrawn through updateView instead of reloading the list.
					if (jsonobject.getString("result").equals("0")) {
						initSweetCircleDetail(forumNoteId, notsource, position,
								1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 显示回复评论
	 * 
	 * @Description
	 * @param forumNoteId帖子的Id
	 * @param noteSource
	 * @param replyUserType
	 * @param beReplyer
	 * @param type 类型
	 */
	public void showReplyPopWindow(String forumNoteId, String replyUserType,
			String beReplyer, String noteSource, int position, int type) {
		dialog = new EditorTextDialog(mContext, R.style.Transparent,
				forumNoteId, replyUserType, beReplyer, noteSource, position,
				type);
		dialog.show();
	}

	/**
	 * 分享
	 */
	public void showShare(String shareTitle, String shareContent,
			String targetUrl) {
		// The same three share targets are used by both share methods; showShareContent comes from
		// the base class.
		SHARE_MEDIA[] shareMedia = { SHARE_MEDIA.QZONE,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA };
		showShareContent(shareMedia, shareTitle, shareContent, targetUrl);
	}

	/**
	 * 带图片分享
	 */
	public void showShare2(String shareTitle, String shareContent,
			String targetUrl, String imgUrl) {
		SHARE_MEDIA[] shareMedia = { SHARE_MEDIA.QZONE,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA };
		showShareContent(shareMedia, shareTitle, shareContent, targetUrl,
				imgUrl);
	}

	/**
	 * 回复输入框
	 * 
	 * @ClassName EditorTextDialog
	 * 
	 */
	public class EditorTextDialog extends Dialog {
		/**
		 * Holds the target of the reply until the send button is pressed.
		 */
		String forumNoteId, replyUserType, beReplyer, noteSource;
		int position, type;

		public EditorTextDialog(Context context) {
			super(context);
		}

		public EditorTextDialog(Context context, int theme, String forumNoteId,
				String replyUserType, String beReplyer, String noteSource,
				int position, int type) {
			super(context, theme);
			this.forumNoteId = forumNoteId;
			this.replyUserType = replyUserType;
			this.beReplyer = beReplyer;
			this.noteSource = noteSource;
			this.position = position;
			this.type = type;

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_reply);
			// ADJUST_RESIZE lets the keyboard push the input up. The window is bottom-aligned,
			// full width and without dimming.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			Window dialogWindow = this.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow
					.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			lp.x = 0;
			lp.y = 0;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			final EditText edt = (EditText) findViewById(R.id.reply_edt);
			LinearLayout send = (LinearLayout) findViewById(R.id.btn_send_reply);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The typed text is sent as it is, and the dialog closes without waiting for
					// the answer.
					initReply(forumNoteId, edt.getText().toString(),
							replyUserType, beReplyer, noteSource, position,
							type);
					dialog.dismiss();
				}
			});

		}
	}

	/**
	 * 评论
	 * 
	 * @Description
	 * @param forumNoteId帖子
	 *            Id
	 * @param text回复内容
	 * @param replyUserType回复者类型
	 * @param beReplyer被回复人id
	 * @param noteSource贴子来源
	 * @param type类型
	 */
	public void initReply(String forumNoteId, String text,
			String replyUserType, String beReplyer, String noteSource,
			int position, int type) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/commentsReply");
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getreplyData(forumNoteId, text, replyUserType,
						beReplyer), ReplyLisenler(forumNoteId, noteSource,
						position, type), errorListener());
		executeRequest(jor);
		Log.i("111111111", sbf.toString());
	}

	private JSONObjectUtil getreplyData(String forumNoteId, String text,
			String replyUserType, String beReplyer) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("noteId", forumNoteId + "");
			jsonObject.put("replyUserType", replyUserType);
			jsonObject.put("commentsReplyContent", text);
			jsonObject.put("commentsReplyUser", beReplyer);
			jsonObject.put("userId", Tools.getValue("userId"));
			// An empty beReplyer is counted as a comment event, anything else as a reply. The
			// event is logged when the body is built, before the server answers.
			if (!beReplyer.equals("")) {
				MobclickAgent.onEvent(mContext, "replySweetCircle");
			} else {
				MobclickAgent.onEvent(mContext, "commentSweetCircle");
			}
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * ReplyLisenler
	 * 
	 * @return 网络请求监听
	 */
	private Response.Listener<JSONObject> ReplyLisenler(
			final String forumNoteId, final String noteSource,
			final int position, final int type) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				if (jsonobject.has("result")) {
					try {
						if (jsonobject.getString("result").toString()
								.equals("0")) {
							Message msg = new Message();
							msg.what = 2;
							initSweetCircleDetail(forumNoteId, noteSource,
									position, type);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * 点赞数
	 * 
	 * @Description
	 * @param forumNoteId帖子id
	 * @param type
	 * @param noteSource
	 */
	public void initZan(String forumNoteId, String noteSource, int Position,
			int type) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/updatePraiseStatu");
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), getZanData(forumNoteId), Zantener(forumNoteId,
						noteSource, Position, type), errorListener());
		executeRequest(jor);
		Log.i("111111111", sbf.toString());
	}

	private JSONObjectUtil getZanData(String forumNoteId) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("forumNoteId", forumNoteId + "");
			jsonObject.put("userId", Tools.getValue("userId"));
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * ZanListener网络请求监听
	 * 
	 * @return
	 */
	private Response.Listener<JSONObject> Zantener(final String forumNoteId,
			final String noteSource, final int position, final int type) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try {
					Log.i("1111", "" + jsonobject);
					// Both result 0 and result 2 lead to reloading the note's praise and
					// discussion lists.
					if (jsonobject.getString("result").equals("0")
							|| jsonobject.getString("result").equals("2")) {
						Message msg = new Message();
						msg.what = 2;
						initSweetCircleDetail(forumNoteId, noteSource,
								position, type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 刷新列表信息
	 * 
	 * @Description
	 * @param forumNoteId帖子id
	 * @param noteSource贴子来源
	 */
	public void initSweetCircleDetail(final String forumNoteId,
			final String noteSource, final int position, final int type) {
		// Fetches one note so that a single row at position can be updated after a praise, reply
		// or delete, without reloading the page.
		StringBuffer sbf = new StringBuffer();
		sbf.append(UrlConstants.getBcpServerUrl()).append(":")
				.append(UrlConstants.getBcpServerPort())
				.append("/mobileInterface/donuts/forumNoteView");
		JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST,
				sbf.toString(), putSweetCircleData(forumNoteId, noteSource),
				SweetCircleDataLisenler(position, type), errorListener());
		executeRequest(jor);
		Log.i("111111111", sbf.toString());
	}

	private JSONObjectUtil putSweetCircleData(String forumNoteId,
			String noteSource) {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try {
			jsonObject.put("forumNoteId", forumNoteId + "");
			jsonObject.put("noteSource", noteSource);
			Log.i("1111", "" + jsonObject);
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * SweetCircleDataLisenler
	 * 
	 * @return 网络请求监听
	 */
	private Response.Listener<JSONObject> SweetCircleDataLisenler(
			final int position, final int type) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject res) {
				try {
					Log.i("111111", type + "");
					if (res.getString("result").toString().equals("0")) {
						JSONObject jsobject = res.getJSONObject("data");
						SweetCircleMainListData mainData = new SweetCircleMainListData();
						List<ZanListData> eulogizeList = new ArrayList<ZanListData>();
						JSONArray jsonarrr2 = jsobject.optJSONArray("praiseList");
						for (int j = 0; j < jsonarrr2.length(); j++) {
							JSONObject zanObj = jsonarrr2.optJSONObject(j);
							ZanListData zanData = new ZanListData();
							zanData.setCreateResource(zanObj
									.optString("createResource"));
							zanData.setPicturePath(zanObj
									.optString("picturePath"));
							zanData.setPraisedUserId(zanObj
									.optString("praisedUserId"));
							eulogizeList.add(zanData);
						}

						List<ReplyListData> replyList = new ArrayList<ReplyListData>();
						JSONArray jsonarr3 = jsobject.optJSONArray("discussList");
						for (int j = 0; j < jsonarr3.length(); j++) {
							JSONObject zanObj = jsonarr3.optJSONObject(j);
							ReplyListData replyData = new ReplyListData();
							replyData.setContent(zanObj.optString("content"));
							replyData.setCreateTime(zanObj
									.optString("createTime"));
							replyData.setCreateUserId(zanObj
									.optString("createUserId"));
							replyData.setReplyUserId(zanObj
									.optString("replyUserId"));
							replyData.setCreateNoteUserId(zanObj
									.optString("createNoteUserId"));
							replyData.setCreateNickName(zanObj
									.optString("createNickName"));
							replyData.setReplyNickName(zanObj
									.optString("replyNickName"));
							replyData.setDiscussId(zanObj.optString("discussId"));
							replyData.setCreateUserType(zanObj
									.optString("createUserType"));
							replyData.setReplyUserType(zanObj
									.optString("replyUserType"));
							replyList.add(replyData);
						}
						mainData.setZanList(eulogizeList);
						mainData.setReplyList(replyList);
						// The row update carries only the praise and discussion lists; all other
						// fields of mainData are left unset. Type 1 goes to updateView, and every
						// other type goes to updateView2.
						if (type == 1) {
							mainAdapter.updateView(position, mainData,
									mainListView);
						} else {
							mainAdapter.updateView2(position, mainData,
									mainListView);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 删除确认框
	 * 
	 * @ClassName MyDeletDialog
	 * 
	 */
	public class MyDeletDialog extends Dialog {
		/**
		 * type stays -1 unless a constructor sets it, and -1 selects note deletion.
		 */
		String id = "", noteId, noteSource;
		int type = -1, position;

		public MyDeletDialog(Context context, String id) {
			super(context);
			this.id = id;
		}

		public MyDeletDialog(Context context, String id, int type) {
			super(context);
			this.id = id;
			this.type = type;
		}

		public MyDeletDialog(Context context, String id, int type,
				int position, String noteId, String noteSource) {
			super(context);
			this.id = id;
			this.type = type;
			this.noteId = noteId;
			this.position = position;
			this.noteSource = noteSource;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_delet);
			TextView tv_yes = (TextView) findViewById(R.id.yes);
			TextView tv_no = (TextView) findViewById(R.id.no);
			TextView content = (TextView) findViewById(R.id.content);
			// A type of -1, the default, deletes a whole note by id. Any other type deletes a
			// discussion and then refreshes only that note's row. showDeletDissguss always passes
			// 0.
			if (type != -1) {
				content.setText(getResources().getString(R.string.delet_pinglun));
			} else {
				content.setText(getResources().getString(
						R.string.delet_disguss));
			}
			tv_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (type != -1) {
						initDeletDisguss(noteId, id, position, noteSource);
					} else {
						initDelet(id);
					}
					// All three dialogs dismiss through the activity's shared dialog field, so
					// they close whichever dialog was assigned to it last.
					dialog.dismiss();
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

	/**
	 * 复制确认框
	 * 
	 * @ClassName MyCopyDialog
	 * 
	 */
	public class MyCopyDialog extends Dialog {
		String text = "";

		public MyCopyDialog(Context context, String text) {
			super(context);
			this.text = text;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_delet);
			TextView tv_yes = (TextView) findViewById(R.id.yes);
			TextView tv_no = (TextView) findViewById(R.id.no);
			TextView content = (TextView) findViewById(R.id.content);
			content.setText(getResources().getString(R.string.copy));
			tv_yes.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					// Dialog has no getSystemService, so this resolves to the enclosing
					// activity's. setText replaces the whole clipboard content.
					ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					copy.setText(text);
					dialog.dismiss();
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

	/**
	 * 提示完善用户信息
	 * 
	 * @Description
	 */
	public class MyEiditorDialog extends Dialog {
		String title;

		public MyEiditorDialog(Context context, String title) {
			super(context);
			this.title = title;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_delet);
			TextView tv_yes = (TextView) findViewById(R.id.yes);
			TextView tv_no = (TextView) findViewById(R.id.no);
			TextView content = (TextView) findViewById(R.id.content);
			content.setText(title);
			tv_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// This is started without a request code, so the code 16 branch in
					// onActivityResult is not reached from this dialog.
					Intent in = new Intent(MySweetCircleMainActivity.this,
							MyEditorActivity.class);
					startActivity(in);
					dialog.dismiss();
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
}
