package com.beltario.user.sweetcircle.activity;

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

import com.android.volley.Request.Method;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoSingleActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.sweetcircle.adapter.MainListAdapter;
import com.beltario.user.sweetcircle.adapter.SweetCirclePopWindowAdapter;
import com.beltario.user.sweetcircle.data.PicListData;
import com.beltario.user.sweetcircle.data.ReplyListData;
import com.beltario.user.sweetcircle.data.SweetCircleBackgroundBean;
import com.beltario.user.sweetcircle.data.SweetCircleBean;
import com.beltario.user.sweetcircle.data.SweetCircleMainListData;
import com.beltario.user.sweetcircle.data.ZanListData;
import com.beltario.user.systemsetting.activity.MyEditorActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ThreadPoolUtil2;
import com.beltario.user.util.ThreadPoolUtilSinglestype;
import com.beltario.user.util.ToastUtils;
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

/**
 * 类描述:甜甜圈新版 <br/>
 */
public class NewSweetCircleMainActivity extends UserVolleyBaseActivity implements View.OnClickListener {
    Context mContext;
    PullToRefreshListView mainListView;
    MainListAdapter mainAdapter;
    ImageView img_mybackround, headpic;
    TextView tv_user;
    LinearLayout emptyView;//空页面
    SweetCirclePopWindowAdapter pAdapter;
    /**
     * True from a reset until the first page is shown. While true, the next list response replaces
     * mainList instead of appending, and updateAdapter drops the cached posts and rewrites the
     * cache.
     */
    private boolean isFirst = true;
    LinearLayout ll_class; //分类
    TextView tv_title;
    /**
     * Handler codes: 10 loads the user header, 11 reloads from page 1, 12 loads the page held in
     * page. Codes 13, 19, 20, 21 and 22 appear only as bare numbers in handleMessage.
     */
    public static final int REFRESH_BACKROUND = 10;
    public static final int REFRESH_LISTVIEW = 11;
    public static final int LISTVIEW_ADD_DATA = 12;
    public static final int REQUEST_ADD_PHOTO = 1;
    /**
     * Sent as pageIndex. Starts at 0, is set to 1 by every reload and is incremented by pull-up.
     * Each page holds 10 posts.
     */
    public int page = 0;//当前页数
    /**
     * Total post count from the last list response. It is compared with page * 10 to decide
     * whether pull-up stays enabled.
     */
    private int totalnum = 0;// 帖子总数

    List<SweetCircleMainListData> mainList = new ArrayList<SweetCircleMainListData>();
    /**
     * Posts parsed from the cached first page. They are shown until the first network page
     * replaces them, then cleared.
     */
    List<SweetCircleMainListData> DBList = new ArrayList<SweetCircleMainListData>();//数据库缓存条数
    Dialog dialog;
    boolean isStart = true;
    /**
     * Category filter sent with every list request. "" means no filter and restores the default
     * title.
     */
    private String labelTypeId = "";
    List<Map<String, String>> classifyList = new ArrayList<Map<String, String>>();
    private List<SweetCircleBean> cache_data;
    private List<SweetCircleBackgroundBean> cache_backdata;
    private TextView tv_myreply;
    /**
     * Checked by the poll task before each request.
     */
    private boolean isContinue = true;//是否继续检测新消息
    private Timer timer_Reciprocal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsweetcirclemain);
        mContext = this;
        initTopView();
        // Categories are fetched once per activity. The popup shows whatever has arrived by the
        // time it opens, possibly nothing.
        initClassifyData();
        initView();
    }

    private void initTopView() {
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        ll_class = (LinearLayout) findViewById(R.id.ll_class);//选择分类
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_class.setOnClickListener(this);
        TextView publish = (TextView) findViewById(R.id.img_top_right);
        publish.setOnClickListener(this);
    }

    /**
     * PopupWindow通用方法<br/>
     *
     * @param Ac 当前context
     * @param view 需要出发的view
     */
    @SuppressWarnings("deprecation")
    private void showPopWindow(Context Ac, View view) {
        // A new adapter is built on every open, so it reflects classifyList at that moment.
        pAdapter = new SweetCirclePopWindowAdapter(mContext,classifyList);
        // The popup is 50dp wider than the anchor. For a 200px anchor at density 2, that gives
        // 300px.
        int width = view.getWidth() + AbViewUtil.dip2px(mContext,50);
        View vPopWindow = ((LayoutInflater) Ac.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.sweetpopwindow, null, true);
        final PopupWindow popWindow = new PopupWindow(vPopWindow, width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // A non-null background lets the PopupWindow close on an outside touch. Transparent keeps
        // it invisible.
        popWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        int px = AbViewUtil.dip2px(mContext,10);
        // Shown 20dp to the left of the anchor's bottom-left corner and overlapping it by 10dp.
        popWindow.showAsDropDown(view, AbViewUtil.dip2px(mContext,-20), -px);
        ListView popListView = (ListView) vPopWindow.findViewById(R.id.poplist);
        popListView.setAdapter(pAdapter);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Every category map must hold an "id" key. An empty id selects all categories.
                labelTypeId = classifyList.get(arg2).get("id");
                if (labelTypeId.equals("")) {
                    tv_title.setText(getResources().getString(R.string.ttq_title));
                } else {
                    tv_title.setText(classifyList.get(arg2).get("labelName"));
                }
                // Reloads from page 1 with the new filter.
                handler.sendEmptyMessage(REFRESH_LISTVIEW);
                popWindow.dismiss();
            }
        });
    }// PopupWindow

    /**
     * 分类获取分类ID<br/>
     */
    public void initClassifyData() {
        StringBuffer titlePicListb = new StringBuffer();
        titlePicListb.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/forumNoteTypeByHome");
        JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
                titlePicListb.toString(), Classifydata(),
                ClassifyListener(), errorListener());
        executeRequest(jr);
    }

    private Listener<JSONObject> ClassifyListener() {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    Log.i("1111111", jsonobject+"");
                    if (jsonobject.has("result")) {
                        String result = jsonobject.getString("result");
                        // Only result "0" counts as success; any other result leaves classifyList
                        // unchanged.
                        if (result.equals("0")) {
                            JSONArray jarr = jsonobject.getJSONArray("data");//分类数据
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject job = jarr.getJSONObject(i);
                                Iterator<String> it = job.keys();
                                // Each category becomes a map of all its keys, with the values as
                                // strings. "id" and "labelName" are read from it later by name.
                                Map<String, String> map = new HashMap<String, String>();
                                while (it.hasNext()) {// 遍历jsonObject数据，添加到Map对象  
                                    String key = it.next();
                                    String value = job.getString(key);
                                    map.put(key, value);
                                }
                                // Entries are appended, so a second response would duplicate the
                                // categories.
                                classifyList.add(map);
                            }

                        }

                    }

                } catch (Exception ex) {
                    // A malformed item stops the loop. Categories already added stay.
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * 分类
     */
    public JSONObjectUtil Classifydata() {
        // The category request carries no parameters.
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            Log.i("111111", jsonObject+"");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 初始化view
     */
    private void initView() {
        mainListView = (PullToRefreshListView) findViewById(R.id.mlist);//列表

        ListView listView = mainListView.getRefreshableView();
        // Divider height 0 also zeroes the divider term in setListViewHeightBasedOnChildren.
        listView.setDivider(null);// 设置无分隔线
        listView.setDividerHeight(0);// 设置分隔线高度

        // The header holds the background picture, avatar, nickname, new-message badge and the
        // empty-state view, so the empty view scrolls with the list.
        View headView = getLayoutInflater().inflate(R.layout.headview_item, null);
        emptyView = (LinearLayout) headView.findViewById(R.id.ll_emperty);
        // Headers must be added before setAdapter on older ListView versions; setAdapter follows
        // below.
        mainListView.getRefreshableView().addHeaderView(headView);//头

        img_mybackround = (ImageView) headView.findViewById(R.id.img_mybackround);
        img_mybackround.setOnClickListener(this);
        headpic = (ImageView) headView.findViewById(R.id.img_headpic);
        headpic.setOnClickListener(this);
        ViewGroup.LayoutParams para = img_mybackround.getLayoutParams();
        // wh[0] serves as the screen width for both header blocks.
        int wh[] = AbViewUtil.getDeviceWH(mContext);
        // The background is three quarters of the width tall: a 1080px-wide screen gives 810px.
        para.height = wh[0] * 3 / 4;//高度Y
        para.width = wh[0];//遵循屏幕
        img_mybackround.setLayoutParams(para);
        RelativeLayout rl_user = (RelativeLayout) headView.findViewById(R.id.rl_user);
        ViewGroup.LayoutParams para2 = rl_user.getLayoutParams();
        // The user block is 27dp taller than the background. At density 1.5 that is 810 + 40 =
        // 850px, since Dp2Px(27) truncates 40.5 to 40.
        para2.height = wh[0] * 3 / 4 + Dp2Px(mContext, 27);//高度Y
        para2.width = wh[0];//遵循屏幕

        rl_user.setLayoutParams(para2);
        tv_user = (TextView) headView.findViewById(R.id.tv_user);
        tv_myreply = (TextView) headView.findViewById(R.id.tv_myreply);
        tv_myreply.setOnClickListener(this);
        // Avatar and nickname come from stored values. They are re-read when the profile editor
        // returns as request 16.
        PictureHelper.showPictureWithCustom(headpic, Tools.getValue("smallHeadPicPath"), R.drawable.headimage);
        tv_user.setText(Tools.getValue("nickName"));
        tv_user.setOnClickListener(this);

        // The adapter starts on the empty mainList. updateDBAdapter switches it to DBList once
        // cached posts are read.
        mainAdapter = new MainListAdapter(mContext, mainList, mainListView);
        mainListView.setAdapter(mainAdapter);

        // Polling starts here and the first check fires immediately.
        checkNewMessage();
        checkHasUserInfo();
        // Queued in this order: cache read, user header, page 1. The cache read and the page-1
        // reload are both handed to the ThreadPoolUtilSinglestype pool.
        handler.sendEmptyMessage(13);//读取缓存
        handler.sendEmptyMessage(REFRESH_BACKROUND);//读取个人数据
        handler.sendEmptyMessage(REFRESH_LISTVIEW);//读取列表


    }

    /**
     * 检测新消息<br/>
     */
    private void checkNewMessage() {
        // The task runs on the timer's own thread, not on the main thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (isContinue)
                    initNewMsg();
            }
        };
        // Non-daemon timer; it keeps firing until it is cancelled.
        if (this.timer_Reciprocal != null) this.timer_Reciprocal.cancel();
        this.timer_Reciprocal = new Timer(false);
        // First check runs at once, then every 90000 ms (90 s).
        timer_Reciprocal.schedule(task, 0, 1000 * 90);// 1000毫秒=1秒
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel() does not stop a run already in progress. isContinue makes any run that reaches
        // its check after this point skip the request.
        this.timer_Reciprocal.cancel();
        isContinue = false;
    }

    /**
     * 检测信息的完整性
     */
    private void checkHasUserInfo() {
        // Only an empty stored path counts as a missing avatar. The dialog leads to the profile
        // editor.
        if ("".equals(Tools.getValue("smallHeadPicPath"))) {//没有设置头像;
            dialog = new MyEiditorDialog(mContext, getResources().getString(R.string.to_update_headpic));
            dialog.show();
        }

    }

    public void initNewMsg() {
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/newMessagesNum");
        JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
                sbf.toString(), getNewMsgData(),
                NewMsgLisenler(), errorListener());
        executeRequest(jr);
        Log.i("111111111", sbf.toString());
    }

    private JSONObjectUtil getNewMsgData() {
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

    private Listener<JSONObject> NewMsgLisenler() {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject res) {
                try {
                    Log.i("111111", res + "");
                    if (res.has("result")) {
                        if (res.getString("result").toString().equals("0")) {
                            JSONObject jsonobject = res.getJSONObject("data");
                            // An empty value or "0" hides the badge. Any other value is shown as
                            // the count.
                            if (jsonobject.getString("newMessagesNum").equals("") || jsonobject.getString("newMessagesNum").equals("0")) {
                                tv_myreply.setVisibility(View.GONE);
                            } else {
                                tv_myreply.setVisibility(View.VISIBLE);
                                tv_myreply.setText("您有" + jsonobject.getString("newMessagesNum").toString() + "条新消息");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void setListViewHeightBasedOnChildren() {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = mainListView.getRefreshableView().getAdapter();
        // Without an adapter the height is left unchanged.
        if (listAdapter == null) {
            return;
        }

        // Each row is measured with measure(0, 0), which is UNSPECIFIED in both directions, and
        // the heights are summed.
        int totalHeight = 0;
        // The inner ListView's adapter counts header rows too.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, mainListView); // 计算子项View 的宽高
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = mainListView.getLayoutParams();
        // There is one divider fewer than rows. With 0 rows the term is negative, but the divider
        // height is 0 here.
        params.height = totalHeight
                + (mainListView.getRefreshableView().getDividerHeight() * (listAdapter.getCount() - 1));
        mainListView.setLayoutParams(params);
    }// setListViewHeightBasedOnChildren

    public int Dp2Px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Truncates instead of rounding: 27dp at density 1.5 is 40.5 and returns 40.
        return (int) (dp * scale + 0.0f);
    }

    /**
     * 读取数据库缓存
     */
    public void initDataBase() {
        //主列表
        try {
            // Only the first row of each cache table is read. The writers keep at most one row.
            cache_data = DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(SweetCircleBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (cache_data != null && cache_data.size() > 0) {//当缓存不为空
            try {
                // The cached value is the raw noteList array of the last first page.
                JSONArray arr = new JSONArray(cache_data.get(0).getData());
                refreshDBListUI(arr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        //顶部数据
        try {
            cache_backdata = DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(SweetCircleBackgroundBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // An empty table makes get(0) throw, and the catch below then skips the cached header.
        if (cache_backdata != null) {//当缓存不为空
            try {
                JSONObject data_bg = new JSONObject(cache_backdata.get(0).getData());
                Message msg = new Message();
                // Message 22 shows the cached header and writes it back to the cache.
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
     * Created with the main thread's Looper when the activity is built, so handleMessage always
     * runs on the main thread; the pool threads and the poll timer post their results here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10://初始化个人信息
                    // The user header request is built on a ThreadPoolUtil2 thread.
                    ThreadPoolUtil2.getInstant().execute(new Runnable() {
                        @Override
                        public void run() {
                            initUserData();
                        }
                    });//初始化个人信息
                    break;
                case 12:
                    ThreadPoolUtil2.getInstant().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Reads page when the task runs, so it picks up the increment from
                            // onPullUpToRefresh.
                            initMainData(page);
                        }
                    });//初始化数据
                    break;

                case 20:
                    // Switches the adapter to the cached posts in DBList.
                    updateDBAdapter();
                    break;
                case 11://刷新数据
                    checkNewMessage();
                    ThreadPoolUtilSinglestype.getInstant().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Without a network connection only the pull ends, and the current
                            // list stays on screen.
                            refrashListData();

                        }
                    });//初始化数据
                    break;
                case 13:
                    ThreadPoolUtilSinglestype.getInstant().execute(new Runnable() {
                        @Override
                        public void run() {
                            initDataBase();

                        }
                    });//初始化缓存数据
                    isStart = false;
                    break;
                case 21:// 刷新数据
                    JSONArray jarr = (JSONArray) msg.obj;
                    // Shows mainList and, on the first page after a reset, rewrites the cache with
                    // jarr.
                    updateAdapter(jarr);
                    break;
                case 22://刷新个人数据
                    JSONObject jData = (JSONObject) msg.obj;//个人数据
                    reflashBcakground(jData);
                    break;
                case 19://刷新适配器
                    // Clears the rows on screen after mainList was emptied for a reload.
                    mainAdapter.notifyDataSetChanged();
                    break;

            }
        }

    };

    public void refrashListData() {
        if (NetWorkUtils.isConnect(mContext)) {
            // Reset before the request, so the response replaces mainList and re-evaluates paging
            // from page 1.
            page = 1;
            isFirst = true;
            totalnum = 0;
            Log.i("11111", "zhixing");
            initMainData(1);

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mainListView.onRefreshComplete();
                }
            });
        }
    }

    public void updateDBAdapter() {
        mainAdapter.setlist(DBList);
        mainAdapter.notifyDataSetChanged();
    }

    public void updateAdapter(JSONArray jarr) {
        // First page after a reset: the cached posts are dropped and this page becomes the new
        // cache.
        if (isFirst) {
            DBList.clear();
            mainAdapter.setlist(mainList);
            mainAdapter.notifyDataSetChanged();
            isFirst = false;
            // An empty first page leaves the previous cache in place.
            if (mainList.size() > 0) {//当数组有数据时存放进数据库
                SweetCircleBean vo = new SweetCircleBean();
                try {
                    // The table is emptied first, so the check below lets exactly one row in. Only
                    // the first page of the feed is ever cached.
                    DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(SweetCircleBean.class);
                    vo.setData(jarr.toString());
                    if (DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(SweetCircleBean.class) == null || DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(SweetCircleBean.class).size() == 0) {
                        DataBaseHelper.getInstance().getDbUtilsInstance(mContext).save(vo);//存入数据库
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

    public void reflash() {
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_top_right://发布
                Log.i("1111", "1");
                // usertype "0" may not publish.
                if (Tools.getValue("usertype").equals("0")) {
                    ToastUtils.showToast(mContext, getResources().getString(R.string.cannot_publish));
                } else {
                    // A nickname is required before publishing.
                    if ((Tools.getValue("nickName") == null || "".equals(Tools.getValue("nickName")))) {
                        dialog = new MyEiditorDialog(mContext, getResources().getString(R.string.to_update_nickName));
                        dialog.show();
                    } else {
                        Intent publishIntent = new Intent(mContext, PublishSweetCircleActivity.class);
                        // The publisher gets type "1". Its result comes back as request 14.
                        publishIntent.putExtra("type", "1");
                        startActivityForResult(publishIntent, 14);
                    }
                }
                break;
            case R.id.ll_class:
                showPopWindow(mContext, ll_class);
                break;
            case R.id.img_mybackround://修改背景
                tokephote();
                break;
            case R.id.tv_myreply://点击进入我的评论
                Intent replyIntent = new Intent(mContext, MyReplyListAvtivity.class);
                // The badge is hidden before opening. The next poll shows it again if messages
                // remain.
                tv_myreply.setVisibility(View.GONE);
                startActivityForResult(replyIntent, 17);
                break;
            case R.id.tv_user:
            case R.id.img_headpic:
                Intent intent = new Intent(mContext, MySweetCircleMainActivity.class);
                startActivityForResult(intent, 15);
                break;

        }
    }

    protected void initUserData() {
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/userInfo");
        JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
                sbf.toString(), getUserData(),
                UserDataListener(), errorListener());
        executeRequest(jr);
        Log.i("111111111", sbf.toString());
    }

    private JSONObjectUtil getUserData() {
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

    private Listener<JSONObject> UserDataListener() {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {

                try {

                    // Any result other than "0" leaves the header unchanged. A missing "result"
                    // key throws and is caught.
                    if (jsonobject.getString("result").equals("0")) {
                        JSONObject jData = jsonobject.getJSONObject("data");


                        Message msg = new Message();
                        msg.what = 22;
                        msg.obj = jData;
                        // Posted to the handler so the image update and the cache write run on the
                        // main thread.
                        handler.sendMessage(msg);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * An empty backgroundPicture keeps the current image. The whole object is cached either way.
     */
    public void reflashBcakground(JSONObject jData) {
        if (jData != null) {
            String backgroundUrl = jData.optString("backgroundPicture");
            if (!backgroundUrl.equals(""))   PictureHelper.showPictureWithCustom(img_mybackround, backgroundUrl, R.drawable.ttqbg);

            try {
                // Delete-then-save keeps at most one cached header row.
                DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(SweetCircleBackgroundBean.class);

                SweetCircleBackgroundBean vo = new SweetCircleBackgroundBean();
                vo.setData(jData.toString());

                if (DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(SweetCircleBackgroundBean.class) == null || DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(SweetCircleBackgroundBean.class).size() == 0) {
                    DataBaseHelper.getInstance().getDbUtilsInstance(mContext).save(vo);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The picker result arrives as REQUEST_ADD_PHOTO. overridePendingTransition(0, 0) removes the
     * open animation.
     */
    public void tokephote() {
        Intent takePictureIntent = new Intent(mContext, PhotoSingleActivity.class);
        startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
        overridePendingTransition(0, 0);
    }

    private String samllPath;
    private Object imageId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker must return samllPath. Without it nothing changes; imageId goes out as
        // backgroundPictureId.
        if (requestCode == REQUEST_ADD_PHOTO && data != null) {
            if (data.hasExtra("samllPath")) {
                samllPath = data.getStringExtra("samllPath");
                imageId = data.getStringExtra("imageId");
                // path is shown locally once the server accepts the new background.
                path = samllPath;
                if (samllPath != null && !samllPath.equals(""))
                    initBackgroundData();
            }
        } else if (requestCode == 14 && data != null) {
            handler.sendEmptyMessage(REFRESH_LISTVIEW);
        } else if (requestCode == 17) {
            handler.sendEmptyMessage(REFRESH_LISTVIEW);
        } else if (requestCode == 15) {//退出我的主页
            handler.sendEmptyMessage(REFRESH_LISTVIEW);//刷新屏幕列表
            handler.sendEmptyMessage(REFRESH_BACKROUND);
        } else if (requestCode == 16) {//编辑个人信息
            PictureHelper.showPictureWithCustom(headpic, Tools.getValue("smallHeadPicPath"), R.drawable.headimage);
            tv_user.setText(Tools.getValue("nickName"));
        }
    }

    String path = "";

    protected void initBackgroundData() {
        StringBuffer sbf = new StringBuffer(); // 背景数据
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/saveUserInfo");
        JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
                sbf.toString(), getBackgroundrData(),
                BackgroundListener(), errorListener());
        executeRequest(jr);
        Log.i("111111111", sbf.toString());
    }

    private JSONObjectUtil getBackgroundrData() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("userId", Tools.getValue("userId"));
            jsonObject.put("backgroundPictureId", imageId);
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Listener<JSONObject> BackgroundListener() {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {

                try {

                    // The locally picked file is shown, so the new background appears without
                    // another server fetch.
                    if (jsonobject.getString("result").equals("0")) {
                        if (samllPath != null && !samllPath.equals(""))
                            PictureHelper.showPictureWithCustom(img_mybackround, path, R.drawable.ttqbg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 获取数据<br/>
     *
     */
    protected void initMainData(int page) {
        // The page argument is sent, not the field.
        StringBuffer sbf = new StringBuffer(); // 数据
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/forumNoteList");
        JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
                sbf.toString(), getSweetCircleData(page),
                OrderListListener(), errorListener());
        executeRequest(jr);

        Log.i("111111111", sbf.toString());

    }

    private JSONObjectUtil getSweetCircleData(int page) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            // pageSize is fixed at 10. The page * 10 checks in OrderListListener depend on it.
            jsonObject.put("pageIndex", page + "");//页数
            jsonObject.put("pageSize", "10");//每页个数
            jsonObject.put("labelTypeId", labelTypeId);//分类
            jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Listener<JSONObject> OrderListListener() {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                // The loading dialog and the pull spinner close before result is checked, so they
                // also close when the result is a failure.
                dismissdialog();
                try {


                    dismissdialog();
                    mainListView.onRefreshComplete();
                    if ("0".equals(jsonobject.optString("result"))) {
                        // totalNum must be numeric. Otherwise parseInt throws, the catch below
                        // swallows it, and the page is not shown.
                        totalnum = Integer.parseInt(jsonobject.get("totalNum").toString());
                        // No more pages means pull-up is disabled. With totalNum 25, pages 1 and 2
                        // allow pull-up (25 > 10, 25 > 20) and page 3 does not (25 <= 30).
                        if (totalnum <= page * 10) {
                            mainListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        } else {
                            mainListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        JSONArray jarr = jsonobject.optJSONArray("noteList");
                        // The refresh listener is installed only after a successful response, so a
                        // pull before that loads nothing. Each later response replaces it.
                        mainListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                Message msg = new Message();
                                msg.what = 11;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                // page is incremented here, before the handler runs the request
                                // that reads it.
                                if (totalnum > page * 10) {//分不能整除就要增加页数
                                    page++;
                                    Message msg = new Message();
                                    msg.what = 12;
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

    private void refreshListUI(JSONArray jarr) {
        if (isFirst) {
            Log.i("11111", "zhixing");
            // The first page after a reset replaces the list. Message 19 clears the rows on screen
            // right away.
            mainList.clear();
            handler.sendEmptyMessage(19);
        }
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
            // Each post must carry notePictureList, praiseList and discussList arrays, even when
            // empty, because the loops read their length directly.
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
                replyData.setCreateNoteUserId(zanObj.optString("createNoteUserId"));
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
        // The empty view shows only when there are neither network nor cached posts. DBList is
        // still filled at this point because updateAdapter clears it only after message 21.
        if (mainList.size() <= 0 && DBList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        Message msg = new Message();
        msg.what = 21;
        // The raw array is passed on so updateAdapter can write it to the cache.
        msg.obj = jarr;
        handler.sendMessage(msg);

    }

    /**
     * Parses posts the same way as refreshListUI, but into DBList. It is called from initDataBase
     * on a pool thread.
     */
    private void refreshDBListUI(JSONArray jarr) {
        final List<SweetCircleMainListData> parsed = new ArrayList<SweetCircleMainListData>();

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
                replyData.setCreateNoteUserId(zanObj.optString("createNoteUserId"));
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


            // DBList is appended to without clearing. It is cleared only when the first network
            // page arrives.
            parsed.add(mainData);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                DBList.addAll(parsed);
                if (mainList.size() <= 0 && DBList.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        Message msg = new Message();
        msg.what = 20;
        msg.obj = jarr;
        handler.sendMessage(msg);

    }

    /**
     * 删除dialog<br/>
     *
     * @param id
     * @param type -1删除主贴 else删除评论
     */
    public void showDeletDialog(String id, int type) {
        // type -1 deletes the post with this id. Any other value deletes a comment.
        dialog = new MyDeletDialog(mContext, id, type);
        dialog.show();
    }

    public void showDeletDissguss(String id, int position, String noteId, String noteSource) {
        // Comment delete: id is the discussId, while noteId, noteSource and position locate the
        // row to redraw.
        dialog = new MyDeletDialog(mContext, id, 0, position, noteId, noteSource);
        dialog.show();
    }

    public void showCopyDialog(String text) {
        dialog = new MyCopyDialog(mContext, text);
        dialog.show();
    }

    /**
     * Success reloads the whole list from page 1 through message 11.
     */
    public void initDelet(String orumNoteId) {
        StringBuffer sbf = new StringBuffer(); // 读取数据
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/deleteNote");
        JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
                sbf.toString(), getDelet(orumNoteId),
                DeletLisener(), errorListener());
        executeRequest(jr);
        Log.i("111111111", sbf.toString());
    }

    private JSONObjectUtil getDelet(String forumNoteId) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("forumNoteId", forumNoteId + "");
            jsonObject.put("userId", Tools.getValue("userId"));
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Listener<JSONObject> DeletLisener() {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {

                try {
                    if (jsonobject.getString("result").equals("0")) {
                        Message msg = new Message();
                        msg.what = 11;
                        handler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * On success only the affected row is redrawn, by fetching the post again with type 1.
     */
    public void initDeletDisguss(final String forumNoteId, String disgussId, final int position, final String notsource) {
        StringBuffer sbf = new StringBuffer(); // 读取数据
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/deleteDiscuss");
        JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
                sbf.toString(), getDeletDisguss(disgussId),
                DeletDisgussLisener(forumNoteId, position, notsource), errorListener());
        executeRequest(jr);
        Log.i("111111111", sbf.toString());
    }

    private JSONObjectUtil getDeletDisguss(String disgussId) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("discussId", disgussId);
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Listener<JSONObject> DeletDisgussLisener(final String forumNoteId, final int position, final String notsource) {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {

                try {
                    if (jsonobject.getString("result").equals("0")) {
                        initSweetCircleDetail(forumNoteId, notsource, position, 1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * An empty beReplyer means a comment on the post; a non-empty one means a reply to that user.
     */
    public void showReplyPopWindow(String forumNoteId, String replyUserType, String beReplyer, String noteSource, int position, int type) {
        dialog = new EditorTextDialog(mContext, R.style.Transparent, forumNoteId, replyUserType, beReplyer, noteSource, position, type);
        dialog.show();
    }
    public void showShare(String shareTitle, String shareContent, String targetUrl) {
        SHARE_MEDIA[] shareMedia = new SHARE_MEDIA[]{SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
        showShareContent(shareMedia, shareTitle, shareContent, targetUrl);
    }
    public void showShare2(String shareTitle, String shareContent, String targetUrl,String imgUrl) {
        SHARE_MEDIA[] shareMedia = new SHARE_MEDIA[]{SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
        showShareContent(shareMedia, shareTitle, shareContent, targetUrl,imgUrl);
    }

    public void initReply(String forumNoteId, String text, String replyUserType, String beReplyer, String noteSource, int position, int type) {
        StringBuffer sbf = new StringBuffer(); // 读取数据
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/commentsReply");
        JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
                sbf.toString(), getreplyData(forumNoteId, text, replyUserType, beReplyer),
                ReplyLisenler(forumNoteId, noteSource, position, type), errorListener());
        executeRequest(jr);
        Log.i("111111111", sbf.toString());
    }

    private JSONObjectUtil getreplyData(String forumNoteId, String text, String replyUserType, String beReplyer) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("noteId", forumNoteId + "");
            jsonObject.put("replyUserType", replyUserType);
            jsonObject.put("commentsReplyContent", text);
            jsonObject.put("commentsReplyUser", beReplyer);
            jsonObject.put("userId", Tools.getValue("userId"));
            // beReplyer must not be null. A null here throws, and the catch returns a null body.
            if (!beReplyer.equals("")) {
                MobclickAgent.onEvent(mContext, "replySweetCircle");
            } else {
                MobclickAgent.onEvent(mContext, "commentSweetCircle");
            }
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Listener<JSONObject> ReplyLisenler(final String forumNoteId, final String noteSource, final int position, final int type) {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                if (jsonobject.has("result")) {
                    try {
                        // Success refetches only this post to redraw its praise and reply lists at
                        // position.
                        if (jsonobject.getString("result").toString().equals("0")) {
                            Message msg = new Message();
                            msg.what = 2;
                            initSweetCircleDetail(forumNoteId, noteSource, position, type);
                            MobclickAgent.onEvent(mContext, "replySweetCircle");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    public void initZan(String forumNoteId, String noteSource, int Position, int type) {
        StringBuffer sbf = new StringBuffer(); // 读取数据
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/updatePraiseStatu");
        JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
                sbf.toString(), getZanData(forumNoteId),
                Zantener(forumNoteId, noteSource, Position, type), errorListener());
        executeRequest(jr);
        Log.i("111111111", sbf.toString());
    }

    private JSONObjectUtil getZanData(String forumNoteId) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("forumNoteId", forumNoteId + "");
            jsonObject.put("userId", Tools.getValue("userId"));
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Listener<JSONObject> Zantener(final String forumNoteId, final String noteSource, final int position, final int type) {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {

                try {
                    Log.i("1111", jsonobject + "");
                    // Results "0" and "2" both redraw the row. Any other result leaves it as is.
                    if (jsonobject.getString("result").equals("0") || jsonobject.getString("result").equals("2")) {

                        Message msg = new Message();
                        msg.what = 2;
                        initSweetCircleDetail(forumNoteId, noteSource, position, type);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches one post by id and source, then redraws the row at position.
     */
    public void initSweetCircleDetail(String forumNoteId, String noteSource, int position, int type) {
        StringBuffer sbf = new StringBuffer(); // 读取数据
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/forumNoteView");
        JsonObjectRequest jr = new JsonObjectRequest(Method.POST,
                sbf.toString(), putSweetCircleData(forumNoteId, noteSource),
                SweetCircleDataLisenler(position, type), errorListener());
        executeRequest(jr);
        Log.i("111111111", sbf.toString());
    }

    private JSONObjectUtil putSweetCircleData(String forumNoteId, String noteSource) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("forumNoteId", forumNoteId + "");
            jsonObject.put("noteSource", noteSource);
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Listener<JSONObject> SweetCircleDataLisenler(final int position, final int type) {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject res) {
                try {
                    Log.i("111111", type + "");
                    if (res.getString("result").toString().equals("0")) {
                        JSONObject jsobject = res.getJSONObject("data");
                        // Only praiseList and discussList are filled. The adapter gets this
                        // partial object for that one row.
                        SweetCircleMainListData mainData = new SweetCircleMainListData();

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
                            replyData.setCreateNoteUserId(zanObj.optString("createNoteUserId"));
                            replyData.setCreateNickName(zanObj.optString("createNickName"));
                            replyData.setReplyNickName(zanObj.optString("replyNickName"));
                            replyData.setDiscussId(zanObj.optString("discussId"));
                            replyData.setCreateUserType(zanObj.optString("createUserType"));
                            replyData.setReplyUserType(zanObj.optString("replyUserType"));
                            replyList.add(replyData);
                        }
                        mainData.setZanList(eulogizeList);
                        mainData.setReplyList(replyList);
                        // type 1 goes to updateView and any other type to updateView2. Comment
                        // deletion always passes 1.
                        if (type == 1) {
                            mainAdapter.updateView(position, mainData, mainListView);
                        } else {
                            mainAdapter.updateView2(position, mainData, mainListView);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    public class MyCopyDialog extends Dialog {
        String text = "";

        public MyCopyDialog(Context context, String text) {
            super(context);
            this.text = text;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
            setContentView(R.layout.dialog_delet);
            TextView tv_yes = (TextView) findViewById(R.id.yes);
            TextView tv_no = (TextView) findViewById(R.id.no);
            TextView content = (TextView) findViewById(R.id.content);
            content.setText(getResources().getString(R.string.copy));
            tv_yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    copy.setText(text);
                    // dismiss() goes through the activity's dialog field, which showCopyDialog set
                    // to this dialog before showing it.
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

    public class MyDeletDialog extends Dialog {
        String id = "";
        /**
         * -1, the default kept by the two-argument constructor, means delete the post. Other
         * values mean delete a comment.
         */
        int type = -1;//区分删除类型，删除主贴


        String noteId, noteSource;
        int position;

        public MyDeletDialog(Context context, String id) {
            super(context);
            this.id = id;
        }

        public MyDeletDialog(Context context, String id, int type) {
            super(context);
            this.id = id;
            this.type = type;
        }

        public MyDeletDialog(Context context, String id, int type, int position, String noteId, String noteSource) {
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

            requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
            setContentView(R.layout.dialog_delet);
            TextView tv_yes = (TextView) findViewById(R.id.yes);
            TextView tv_no = (TextView) findViewById(R.id.no);
            TextView content = (TextView) findViewById(R.id.content);
            // The message key follows the type: delet_pinglun for comments, delet_disguss for
            // posts.
            if (type != -1) {
                content.setText(getResources().getString(R.string.delet_pinglun));
            } else {
                content.setText(getResources().getString(R.string.delet_disguss));
            }

            tv_yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (type != -1) {
                        initDeletDisguss(noteId, id, position, noteSource);
                    } else {
                        initDelet(id);
                    }
                    // Closes whichever dialog was last stored in the activity's dialog field,
                    // which is this one when opened through showDeletDialog or showDeletDissguss.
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
     * Confirming opens the profile editor. Its return as request 16 reapplies the avatar and
     * nickname.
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
            requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
            setContentView(R.layout.dialog_delet);
            TextView tv_yes = (TextView) findViewById(R.id.yes);
            TextView tv_no = (TextView) findViewById(R.id.no);
            TextView content = (TextView) findViewById(R.id.content);
            content.setText(title);
            tv_yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent in = new Intent(NewSweetCircleMainActivity.this, MyEditorActivity.class);
                    startActivityForResult(in, 16);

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


    public class EditorTextDialog extends Dialog {

        String forumNoteId, replyUserType, beReplyer, noteSource;
        int position, type;

        public EditorTextDialog(Context context) {
            super(context);

        }

        public EditorTextDialog(Context context, int theme, String forumNoteId, String replyUserType, String beReplyer, String noteSource, int position, int type) {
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
            // ADJUST_RESIZE keeps the input above the soft keyboard.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // No dimming behind the dialog. The window is full width and anchored to the
            // bottom-left.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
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
                    // The text is sent exactly as typed, including empty text.
                    initReply(forumNoteId, edt.getText().toString(), replyUserType, beReplyer, noteSource, position, type);
                    dialog.dismiss();
                }
            });

        }

    }
}
