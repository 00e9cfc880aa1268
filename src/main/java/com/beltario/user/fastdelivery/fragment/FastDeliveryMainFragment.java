/*
 * Shows a paged, sortable list of fast-delivery goods for one category, with a cart badge, a price
 * total, a settlement button and a right-side drawer of two-level categories. getCat fills the
 * category tree in list_group and list_child, which showCat reads. getGoods fetches one page, and
 * refreshUI turns the reply into row maps for FastDeliveryAdapter and caches the first page per
 * catid in the local database, which initCacheData reads back on resume. Every reload first resets
 * page, totalpage, isFirst and list so that refreshUI builds a fresh adapter instead of appending.
 * Cart rows live in the GoodsCartVo table: onResume and onFinishEditDialog recount them, and
 * loadGoodsCartList checks them against the server, updates or deletes each row, then reloads the
 * first page.
 */
package com.beltario.user.fastdelivery.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.common.vo.UidBean;
import com.beltario.user.fastdelivery.activity.FastDeliveryBillActivity;
import com.beltario.user.fastdelivery.activity.FastDeliverySearchActivity;
import com.beltario.user.fastdelivery.activity.FastDeliverySplashActivity;
import com.beltario.user.fastdelivery.adapter.FastDeliveryAdapter;
import com.beltario.user.fastdelivery.adapter.MultiListViewGroupAdapter;
import com.beltario.user.fastdelivery.adapter.MultiListViewSubAdapter;
import com.beltario.user.fastdelivery.vo.FastdeliveryGoodsData;
import com.beltario.user.fastdelivery.vo.GoodsCartVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.Focusedtrue4TV;
import com.beltario.user.volley.VolleyRequestManager;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FastDeliveryMainFragment extends
        UserVolleyBaseFragment implements View.OnClickListener {
    /**
     * Single shared fragment handed out by getInstant; it is created lazily and never cleared in
     * this class, so its fields outlive any one screen visit.
     */
    private static FastDeliveryMainFragment instance;

    /**
     * Root view kept across onCreateView calls so the same inflated layout, with its listeners and
     * adapters, is reused.
     */
    private View view;
    private ImageView img_back;
    private Context mContext;// 上下文
    private PullToRefreshListView pull_goods;
    /**
     * Row maps for the goods adapter, one map per goods JSON object with every value stored as a
     * string and JSON null stored as "". Each reset replaces it with a new empty list, and
     * refreshUI appends to it.
     */
    private List<Map<String, Object>> list;
    /**
     * Raw goods JSON objects for all loaded rows, in the same order as list. For the first page it
     * is the reply's own "list" array, and later pages are appended to it.
     */
    private JSONArray arr_cache;// 缓存
    private LinearLayout ll_settlement;
    private Button btn_settlement;
    /**
     * Category groups for the drawer; index i here matches index i in list_child. Filled by
     * catListener or handed in through initDate.
     */
    private List<Map<String, Object>> list_group;
    /**
     * Scratch list used while catListener builds the children of one group.
     */
    private List<Map<String, Object>> cache_child;
    private List<List<Map<String, Object>>> list_child;
    /**
     * Cache rows found for the current catid; only the first one is read.
     */
    private List<FastdeliveryGoodsData> fastdeliver_data;

    /**
     * Adapter of the drawer's group list, not the goods list (that is myadapter below); it is
     * built once on the first showCat that finds a category tree.
     */
    private MultiListViewGroupAdapter myAdapter;
    /**
     * Goods list adapter; null until the first refreshUI, and onResume and onFinishEditDialog skip
     * all cart work while it is null.
     */
    private FastDeliveryAdapter myadapter;
    private LayoutInflater inflater;
    private TextView tx_shopcart;
    private FrameLayout frame_shopcart;
    private TextView tx_allprice;
    private TextView topMenu;
    private ListView listView;
    private ListView subListView;
    private MultiListViewSubAdapter subAdapter;
    /**
     * Uptime of the last initViews run; with timeLong it keeps onCreateView from running initViews
     * twice within 600 ms.
     */
    private long firstMillis = 0L;
    private long timeLong = 600L;
    private DrawerLayout mDrawerLayout = null;
    private RadioButton radio_salesvolume;
    private RadioButton radio_popularity;
    private RadioButton radio_new;
    private RadioButton radio_price;
    private LinearLayout ll_search;
    private Focusedtrue4TV tx_activity;

    /**
     * Sort key sent with each goods request; the four radio buttons set it to "1" through "4".
     */
    private String sort = "1";
    /**
     * Page to request next; pull-up raises it by one while totalpage is larger, and every reset
     * puts it back to 1.
     */
    private int page = 1;
    /**
     * Page count from the last reply's "pageNums"; 0 after a reset until a reply arrives.
     */
    private int totalpage = 0;
    /**
     * True when the next refreshUI must build a new adapter and write the category cache;
     * refreshUI sets it false after doing so, and later pages then append.
     */
    private boolean isFirst = true;
    /**
     * Category sent as class_id and used as the cache key; it starts as "" until initDate or a
     * drawer pick sets it.
     */
    private String catid = "";
    private LinearLayout ll_activityparent;
    /**
     * Selected group and child in the drawer; the drawer click handlers read them to find catid
     * and set the highlights.
     */
    private int grouppos = 0;
    private int childpos = 0;
    /**
     * Sent with the category request. catListener opens the splash screen instead of filling the
     * tree when it is "1"; this class never reassigns it.
     */
    private String type = "2";

    /**
     * 获得实例
     */
    public static FastDeliveryMainFragment getInstant() {
        if (instance == null) {
            instance = new FastDeliveryMainFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        if (view == null) {
            view = (View) inflater.inflate(R.layout.activity_fastdeliverymain,
                    container, false);
        }
        // A view can have only one parent, so the cached root is detached from the container it
        // was last in before it is returned for the new one. removeAllViewsInLayout clears every
        // child of that old parent, not just this view.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        // 距上次初始化不超过 timeLong 毫秒时不重复初始化
        long secondMillis = SystemClock.uptimeMillis();
        long value = secondMillis - firstMillis;
        if (value > timeLong) {
            firstMillis = secondMillis;
            initViews();
        }
        return view;
    }

    // 初始化控件
    private void initViews() {
        // mContext is set first because the database, toast and receiver calls below all use it.
        mContext = getActivity();
        img_back = (ImageView) view.findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        View top = view.findViewById(R.id.top);
        top.setVisibility(View.GONE);
        tx_shopcart = (TextView) view.findViewById(R.id.tx_shopcart);
        pull_goods = (PullToRefreshListView) view.findViewById(R.id.pull_goods);
        pull_goods.setOnScrollListener(new PauseOnScrollListener(PictureHelper
                .getImageLoader(), true, true));
        ll_settlement = (LinearLayout) view.findViewById(R.id.ll_settlement);
        btn_settlement = (Button) ll_settlement
                .findViewById(R.id.btn_settlement);
        // The button starts gray and shows no count; onResume and onFinishEditDialog repaint it
        // once the cart is read.
        btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
        frame_shopcart = (FrameLayout) view.findViewById(R.id.frame_shopcart);
        frame_shopcart.setOnClickListener(this);
        tx_allprice = (TextView) ll_settlement.findViewById(R.id.tx_allprice);
        tx_allprice.setText("￥" + "0.00");

        topMenu = (TextView) view.findViewById(R.id.tx_top_right);
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        LinearLayout right_drawer = (LinearLayout) mDrawerLayout
                .findViewById(R.id.right_drawer);
        DrawerLayout.LayoutParams param = (DrawerLayout.LayoutParams) right_drawer
                .getLayoutParams();
        Display mDisplay = this.getActivity().getWindowManager()
                .getDefaultDisplay();
        int width = mDisplay.getWidth();
        // The drawer is two thirds of the screen width, divided before multiplying: a width of
        // 1080 gives 1080 / 3 * 2 = 720, and 1000 gives 333 * 2 = 666.
        param.width = width / 3 * 2;
        right_drawer.setLayoutParams(param);

        topMenu.setOnClickListener(this);
        tx_activity = (Focusedtrue4TV) view.findViewById(R.id.tx_activity);

        radio_salesvolume = (RadioButton) view
                .findViewById(R.id.radio_salesvolume);
        radio_popularity = (RadioButton) view
                .findViewById(R.id.radio_popularity);
        radio_new = (RadioButton) view.findViewById(R.id.radio_new);
        radio_price = (RadioButton) view.findViewById(R.id.radio_price);
        radio_salesvolume.setOnClickListener(this);
        radio_popularity.setOnClickListener(this);
        radio_new.setOnClickListener(this);
        radio_price.setOnClickListener(this);

        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_search = new Intent(mContext, FastDeliverySearchActivity.class);
                startActivity(intent_search);
            }
        });

        // Asynchronous; its reply fills list_group and list_child, which the drawer needs before
        // it can show categories.
        getCat();
        ll_activityparent = (LinearLayout) view
                .findViewById(R.id.ll_activityparent);
        ll_activityparent.setVisibility(View.GONE);
        // Any message makes the handler reset paging and call getGoods when the network is up, so
        // the first goods page loads about 600 ms after setup.
        handler.sendEmptyMessageDelayed(0, 600);
        // 注册一个广播，当支付成功时刷新该界面
        registerBroadcast();
    }

    /**
     * Replaces the category tree, the drawer selection and catid with values from the caller. It
     * loads nothing itself; the next getGoods and cache lookup use the new catid.
     */
    public void initDate(List<Map<String, Object>> list_group_initdate,
                         List<List<Map<String, Object>>> list_child_initdate, int grouppos_initdate,
                         int childpos_initdate, String catid_initdate) {
        list_group = list_group_initdate;
        list_child = list_child_initdate;
        grouppos = grouppos_initdate;
        childpos = childpos_initdate;
        catid = catid_initdate;
    }

    // 获取商品分类数据
    public void getCat() {
        // Shows the progress dialog before the request; catListener dismisses it. errorListener
        // comes from the base class.
        showprocessdialog();
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append(
                "/appInterface.php?m=product&s=fast_cat&version=3.0");
        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST, sbf.toString(),
                catParams(), catListener(), errorListener());
        executeRequest(jsonObject);
    }

    public JSONObject catParams() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            // The "user" field is "F" followed by the stored community code, the same as in the
            // goods request.
            jsonObject.put("user", "F" + Tools.getValue("smallCommunityCode"));
            jsonObject.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the body fails, null is returned and the request is sent with no body.
            jsonObject = null;
        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> catListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    dismissdialog();
                    System.out.println(jsonobject.toString());
                    if (jsonobject.has("result")
                            && "0".equals(jsonobject
                            .getString("result"))) {// 0访问数据成功
                        if ("1".equals(type)) {
                            Intent intent = new Intent(getActivity(), FastDeliverySplashActivity.class);
                            intent.putExtra("json", jsonobject.toString());
                            getActivity().startActivity(intent);
                        } else {
                            // New lists replace the old ones, so a reply without "cat" leaves an
                            // empty tree, and showCat then shows its no-data message.
                            list_group = new ArrayList<Map<String, Object>>();
                            list_child = new ArrayList<List<Map<String, Object>>>();
                            if (jsonobject.has("cat")) {
                                JSONArray arr = jsonobject.getJSONArray("cat");
                                for (int i = 0; i < arr.length(); ++i) {
                                    JSONObject temp_json_1 = arr.getJSONObject(i);
                                    Map<String, Object> temp_1 = new HashMap<String, Object>();
                                    if (temp_json_1.has("cat")) {
                                        temp_1.put("cat", temp_json_1.optString("cat"));
                                    }
                                    if (temp_json_1.has("catid")) {
                                        temp_1.put("catid", temp_json_1.optString("catid"));
                                    }
                                    // list_child gains an entry, empty when there is no subcat,
                                    // for every group that list_group keeps, so index i in one
                                    // list matches index i in the other.
                                    cache_child = new ArrayList<Map<String, Object>>();
                                    if (temp_json_1.has("subcat")) {
                                        JSONArray temp_arr_1 = temp_json_1
                                                .getJSONArray("subcat");
                                        for (int j = 0; j < temp_arr_1.length(); ++j) {
                                            JSONObject temp_json_2 = temp_arr_1
                                                    .getJSONObject(j);
                                            Map<String, Object> temp_2 = new HashMap<String, Object>();
                                            if (temp_json_2.has("catid")) {
                                                temp_2.put("catid",
                                                        temp_json_2.optString("catid"));
                                            }
                                            if (temp_json_2.has("cat")) {
                                                temp_2.put("cat",
                                                        temp_json_2.optString("cat"));
                                            }
                                            cache_child.add(temp_2);
                                        }
                                    }
                                    // A group with neither "cat" nor "catid" is dropped together
                                    // with its children, which keeps the two lists index-aligned.
                                    if (temp_1.size() > 0) {
                                        list_group.add(temp_1);
                                        list_child.add(cache_child);
                                    }
                                }
                            }
                        }
                    } else {
                        if (jsonobject.has("message")) {
                            Toast.makeText(getActivity(),
                                    jsonobject.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrortoast();
                }
            }
        };
    }

    // 注册广播
    MyBroadcastReciver myBroadcastReciver;

    @Override
    public void onDestroy() {
        // Unregisters on the application context of mContext, as used in registerBroadcast.
        if (myBroadcastReciver != null) {
            mContext.getApplicationContext().unregisterReceiver(myBroadcastReciver);
            // Cleared so that a later registerBroadcast does not try to unregister a receiver that
            // is already gone.
            myBroadcastReciver = null;
        }
        super.onDestroy();
    }

    public void registerBroadcast() {
        // initViews can run again on a later onCreateView, so any earlier receiver is removed
        // first and only one is registered at a time.
        if (myBroadcastReciver != null) {
            mContext.getApplicationContext().unregisterReceiver(myBroadcastReciver);
        }
        myBroadcastReciver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pay_success_action");
        // Registered on the application context rather than the activity, matching the unregister
        // calls in onDestroy and above.
        mContext.getApplicationContext().registerReceiver(myBroadcastReciver, intentFilter);
    }

    // 自定义广播类
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A pay-success broadcast becomes an empty message, and the handler answers it with a
            // first-page reload.
            if (intent.getAction().equals("pay_success_action")) {
                Message message = new Message();
                handler.sendMessage(message);
            }
        }

    }

    /**
     * Handles every message the same way regardless of its content: if the network is up, it
     * resets paging and the row list and calls getGoods. Both the delayed start in initViews and
     * the pay broadcast use it.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (NetWorkUtils.isConnect(mContext)) {
                page = 1;
                totalpage = 0;
                isFirst = true;
                list = new ArrayList<Map<String, Object>>();
                getGoods();
            }
        }

        ;
    };

    /**
     * Shows the cached first page for the current catid by running its stored JSON through
     * refreshUI as if it had just arrived. isFirst is true here, so refreshUI builds the adapter
     * and rewrites the cache. A parse failure shows the error toast; database errors are only
     * logged.
     */
    private void initCacheData() {
        try {
            list = new ArrayList<Map<String, Object>>();
            fastdeliver_data = DataBaseHelper.getInstance()
                    .getDbUtilsInstance(mContext)
                    .findAll(Selector.from(FastdeliveryGoodsData.class).where(WhereBuilder.b("catid", "=", catid)));
            if (fastdeliver_data != null && fastdeliver_data.size() > 0) {
                try {
                    JSONObject jsonobject = new JSONObject(fastdeliver_data.get(0).getData());
                    refreshUI(jsonobject);
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrortoast();
                }
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached data is shown only while no page has been built since the last reset.
        if (isFirst) {
            initCacheData();
        }
        if (myadapter != null) {
            List<GoodsCartVo> cartVos = null;
            try {
                cartVos = DataBaseHelper.getInstance()
                        .getDbUtilsInstance(mContext)
                        .findAll(Selector.from(GoodsCartVo.class));
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            // Badge rule: 0 rows hides the badge, 5 rows shows "5", and 120 rows shows "99+".
            int number = (cartVos == null) ? 0 : cartVos.size();
            if (number > 0) {
                tx_shopcart.setVisibility(View.VISIBLE);
                if (number > 99) {
                    tx_shopcart.setText("99+");
                } else if (number <= 99) {
                    tx_shopcart.setText(String.valueOf(number));
                }
            } else {
                tx_shopcart.setVisibility(View.GONE);
            }

            // The cart table is read a second time; this list drives both the adapter's count and
            // the totals below.
            List<GoodsCartVo> cartVos1 = null;
            try {
                cartVos1 = DataBaseHelper.getInstance()
                        .getDbUtilsInstance(mContext)
                        .findAll(Selector.from(GoodsCartVo.class));
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            int number1 = (cartVos1 == null) ? 0 : cartVos1.size();
            myadapter.refreshShopCartNumUI(number1);

            // count adds up nums over all rows. Each row's price is limit_price times nums when
            // limit_status parses to 1, otherwise price times nums, and the sum is kept in
            // BigDecimal. For example, a row with status 1, limit_price "2.5" and nums "2" gives
            // 5.0, and a row with status 0, price "3" and nums "1" gives 3.0, so count is 3 and
            // the total is 8.0. A non-numeric field throws NumberFormatException out of this
            // method.
            int count = 0;
            BigDecimal decimalPrice = null;
            if (cartVos1 != null && cartVos1.size() > 0) {
                for (GoodsCartVo temp_goods : cartVos1) {
                    if (1 == Integer.parseInt(temp_goods.getLimit_status())) {
                        count = count
                                + Integer.parseInt(temp_goods.getNums());
                        if (decimalPrice == null) {
                            decimalPrice = new BigDecimal(
                                    Double.parseDouble(temp_goods
                                            .getLimit_price())
                                            * Integer.parseInt(temp_goods
                                            .getNums()));
                        } else {
                            decimalPrice = decimalPrice.add(
                                    new BigDecimal(Double.parseDouble(temp_goods
                                            .getLimit_price())
                                            * Integer.parseInt(temp_goods
                                            .getNums()))
                            );
                        }
                    } else {
                        count = count
                                + Integer.parseInt(temp_goods.getNums());
                        if (decimalPrice == null) {
                            decimalPrice = new BigDecimal(
                                    Double.parseDouble(temp_goods
                                            .getPrice())
                                            * Integer.parseInt(temp_goods
                                            .getNums()));
                        } else {
                            decimalPrice = decimalPrice.add(
                                    new BigDecimal(Double.parseDouble(temp_goods
                                            .getPrice())
                                            * Integer.parseInt(temp_goods
                                            .getNums()))
                            );
                        }
                    }
                }
            }

            // Both labels are hidden first and made visible again in either branch, so the price
            // area always ends up shown.
            tx_allprice.setVisibility(View.INVISIBLE);
            TextView tx_price = (TextView) ll_settlement
                    .findViewById(R.id.tx_price);
            tx_price.setVisibility(View.INVISIBLE);
            // count above 0 means at least one row was added, so decimalPrice is non-null here.
            if (count > 0) {
                tx_allprice.setVisibility(View.VISIBLE);
                tx_price.setVisibility(View.VISIBLE);
                tx_allprice.setText("￥"
                        + myadapter.twoDecimalPlaces(decimalPrice.doubleValue()));
                btn_settlement
                        .setBackgroundResource(R.drawable.btn_settlement_blue);
                btn_settlement.setText("立即结算(" + count + ")");
                btn_settlement.setClickable(true);
                // A fresh listener is set on every resume with items; the click logs an analytics
                // event and then hands off to the adapter's request.
                btn_settlement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(mContext, "fastDeliveryBalance");
                        myadapter.request();
                    }
                });
            } else {
                tx_allprice.setVisibility(View.VISIBLE);
                tx_price.setVisibility(View.VISIBLE);
                tx_allprice.setText("￥" + "0.00");
                btn_settlement
                        .setBackgroundResource(R.drawable.btn_settlement_gray);
                // The listener from an earlier non-empty state may remain, so setClickable(false)
                // is what blocks settlement while the count is 0.
                btn_settlement.setClickable(false);
                btn_settlement.setText("立即结算");
            }
        }
    }

    /**
     * Used for both network replies and cached JSON. A success reply with a "list" array either
     * shows the empty message or turns each item into a row map and wires pull-to-refresh; any
     * other reply shows the empty message and a toast. Afterwards, isFirst decides between
     * appending to the current adapter and building a new adapter plus a cache entry.
     */
    private void refreshUI(JSONObject jsonobject) {
        if (jsonobject.has("result")
                && "0".equals(jsonobject.optString("result"))
                && jsonobject.has("list")) {// 0访问数据成功
            pull_goods.onRefreshComplete();
            pull_goods.setMode(PullToRefreshBase.Mode.BOTH);

            if (jsonobject.length() > 0
                    && "0".equals(jsonobject.optString("result"))) {
                if (jsonobject.toString().length() == 0
                        || jsonobject.optJSONArray("list").length() == 0) {
                    pull_goods.setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.tx_message))
                            .setVisibility(View.VISIBLE);
                    // With no goods the settlement bar is hidden together with the list.
                    ll_settlement.setVisibility(View.GONE);
                } else {
                    pull_goods.setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tx_message))
                            .setVisibility(View.GONE);
                    // A missing or non-numeric pageNums throws here; getGoodsListener catches the
                    // exception for network replies, and initCacheData catches it and shows a
                    // toast for cached ones.
                    totalpage = Integer.parseInt(jsonobject.optString("pageNums"));
                    if (!jsonobject.isNull("userid")) {
                        Tools.putValue("shopUserId", jsonobject.optString("userid"));
                        UidBean.getInstant().setUid(jsonobject.optString("userid"));
                    }
                    // On the last page pull-up is switched off. Page 3 of 3 leaves pull-down only,
                    // while page 1 of 3 keeps both directions.
                    if (totalpage <= page) {
                        pull_goods.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }
                    JSONArray jsonarr = jsonobject.optJSONArray("list");
                    // Every key of each item is copied as a string, with JSON null turned into "",
                    // so the adapter sees a flat map per row.
                    for (int i = 0; i < jsonarr.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        JSONObject jsonObj = jsonarr.optJSONObject(i);
                        @SuppressWarnings("rawtypes")
                        Iterator it_city = jsonObj.keys();
                        while (it_city.hasNext()) {
                            String key = (String) it_city.next();
                            String value = "";
                            if (jsonarr.optJSONObject(i).isNull(key)) {
                                value = "";
                            } else {
                                value = jsonObj.optString(key);
                            }
                            map.put(key, value);
                        }
                        list.add(map);
                    }
                    pull_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                        }
                    });
                    // Pull-down does the same reset as the other reloads. Pull-up asks for the
                    // next page only while totalpage is larger: on page 2 of 3 it requests page 3,
                    // and on page 3 of 3 it does nothing.
                    pull_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                        @Override
                        public void onPullDownToRefresh(
                                PullToRefreshBase refreshView) {
                            list = new ArrayList<Map<String, Object>>();
                            page = 1;
                            totalpage = 0;
                            isFirst = true;
                            list = new ArrayList<Map<String, Object>>();
                            getGoods();
                        }

                        @Override
                        public void onPullUpToRefresh(
                                PullToRefreshBase refreshView) {
                            if (totalpage > page) {
                                page++;
                                getGoods();
                            }
                        }
                    });
                }
            } else {
                pull_goods.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.tx_message))
                        .setVisibility(View.VISIBLE);
                if (jsonobject.has("message")
                        && jsonobject.optString("message").length() > 0) {
                    ToastUtils.showToast(mContext,
                            jsonobject.optString("message"));
                } else {
                    showErrortoast();
                }
            }
        } else {
            pull_goods.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
            if (jsonobject.has("message") && jsonobject.optString("message").length() > 0) {
                ToastUtils.showToast(mContext, jsonobject.optString("message"));
            } else {
                showErrortoast();
            }
        }
        // A later page: its raw objects are appended to arr_cache in the same order as the maps
        // added to list above, and both go to the existing adapter. This path reads the reply's
        // "list" array without a null check.
        if (!isFirst) {
            for (int i = 0; i < jsonobject.optJSONArray("list").length(); ++i) {
                arr_cache.put(jsonobject.optJSONArray("list").optJSONObject(i));
            }
            try {
                myadapter.setList(list, arr_cache);
            } catch (DbException e) {
                e.printStackTrace();
            }
            myadapter.notifyDataSetChanged();
        } else {
            // First page: arr_cache becomes the reply's own array, and a new adapter replaces any
            // earlier one, so a reset never mixes old rows with new ones.
            arr_cache = jsonobject.optJSONArray("list");
            myadapter = new FastDeliveryAdapter(mContext, list, ll_settlement,
                    tx_shopcart, arr_cache, pull_goods);
            pull_goods.setAdapter(myadapter);
            isFirst = false;
            // Only a non-empty first page is cached. Old rows for this catid are deleted, and one
            // row holding the whole reply is saved only if the follow-up lookup finds none left,
            // which keeps at most one cache row per catid.
            if (list != null && list.size() > 0) {
                try {
                    DataBaseHelper
                            .getInstance()
                            .getDbUtilsInstance(mContext)
                            .delete(FastdeliveryGoodsData.class,
                                    WhereBuilder.b("catid", "=", catid));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                FastdeliveryGoodsData vo = new FastdeliveryGoodsData();
                vo.setData(jsonobject.toString());
                vo.setCatid(catid);
                List<FastdeliveryGoodsData> vo_cache = null;
                try {
                    vo_cache = DataBaseHelper
                            .getInstance()
                            .getDbUtilsInstance(mContext)
                            .findAll(Selector.from(FastdeliveryGoodsData.class).where(WhereBuilder.b("catid", "=", catid)));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (vo_cache == null || vo_cache.size() == 0) {
                    try {
                        DataBaseHelper.getInstance()
                                .getDbUtilsInstance(mContext)
                                .saveBindingId(vo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 获取商品数据
     */
    public void getGoods() {
        // Cancellation is keyed on this fragment before the new request is sent. The reply goes
        // through getGoodsListener to refreshUI, where isFirst decides whether it replaces or
        // extends the list.
        VolleyRequestManager.cancelAll(this);
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append(
                "/appInterface.php?m=product&s=fast_product&version=3.0");
        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST, sbf.toString(),
                getGoodsParams(), getGoodsListener(), errorListener());
        executeRequest(jsonObject);
    }

    public JSONObject getGoodsParams() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            // The body carries the registered mobile, "F" plus the community code, catid as
            // class_id, the current page and sort, and a fixed type "2" that does not depend on
            // the type field.
            jsonObject.put("loginuser", Tools.getValue("registerMobile"));
            jsonObject.put("user", "F" + Tools.getValue("smallCommunityCode"));
            jsonObject.put("class_id", catid);
            jsonObject.put("page", page);
            jsonObject.put("sort", sort);
            jsonObject.put("type", "2");
        } catch (Exception e) {

            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> getGoodsListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    System.out.println(jsonobject.toString());
                    if (jsonobject.has("result")
                            && "0".equals(jsonobject.getString("result"))) {// 0访问数据成功
                        if (jsonobject.has("active")
                                && jsonobject.optString("active").trim()
                                .length() > 0) {
                            tx_activity.setText(jsonobject
                                    .optString("active"));
                            ll_activityparent.setVisibility(View.VISIBLE);
                        } else {
                            ll_activityparent.setVisibility(View.GONE);
                        }
                    }
                    refreshUI(jsonobject);
                } catch (Exception e) {
                    e.printStackTrace();
                    ll_activityparent.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radio_salesvolume:
                sort = "1";
                page = 1;
                totalpage = 0;
                isFirst = true;
                list = new ArrayList<Map<String, Object>>();
                getGoods();
                break;
            case R.id.radio_popularity:
                sort = "2";
                page = 1;
                totalpage = 0;
                isFirst = true;
                list = new ArrayList<Map<String, Object>>();
                getGoods();
                break;
            case R.id.radio_new:
                sort = "3";
                page = 1;
                totalpage = 0;
                isFirst = true;
                list = new ArrayList<Map<String, Object>>();
                getGoods();
                break;
            case R.id.radio_price:
                sort = "4";
                page = 1;
                totalpage = 0;
                isFirst = true;
                list = new ArrayList<Map<String, Object>>();
                getGoods();
                break;
            case R.id.frame_shopcart://点击购物车
                Intent intent = new Intent(mContext, FastDeliveryBillActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Called by showCat when grouppos is 0, after myAdapter and list_child are set up. It
     * highlights group 0 and, if that group has children, binds a child list whose clicks always
     * read catid from group 0's children and reset grouppos to 0.
     */
    private void selectDefult() {
        myAdapter.setSelectedPosition(0);
        myAdapter.notifyDataSetInvalidated();
        if (list_child.get(grouppos).size() > 0) {
            subAdapter = new MultiListViewSubAdapter(getActivity()
                    .getApplicationContext(), list_child, grouppos);
            subAdapter.setSelectedPosition(childpos);
            subListView.setAdapter(subAdapter);
            subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Child clicks here belong to group 0, so grouppos is set to match before
                    // catid is read.
                    grouppos = 0;
                    childpos = position;
                    if (mDrawerLayout != null
                            && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                    catid = list_child.get(0).get(position).get("catid")
                            .toString();
                    page = 1;
                    totalpage = 0;
                    isFirst = true;
                    list = new ArrayList<Map<String, Object>>();
                    getGoods();
                }
            });
        }
    }

    /**
     * Toggles the right drawer. When opening with a loaded tree, it reuses or creates the group
     * and child adapters, sets the highlights from grouppos and childpos, and wires the clicks;
     * with no tree it hides the lists and shows a no-data message. A child click reads catid from
     * the group selected at the time of the click.
     */
    public void showCat() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            if (list_group != null && list_group.size() > 0 && list_child != null && list_child.size() > 0) {
                listView = (ListView) mDrawerLayout.findViewById(R.id.listView);
                subListView = (ListView) mDrawerLayout
                        .findViewById(R.id.subListView);
                if (myAdapter == null) {
                    myAdapter = new MultiListViewGroupAdapter(mContext, list_group);
                    myAdapter.setSelectedPosition(grouppos);
                    listView.setAdapter(myAdapter);
                } else {
                    myAdapter.setSelectedPosition(grouppos);
                    myAdapter.notifyDataSetChanged();
                }
                // An existing child adapter only has its highlight moved; it stays bound to
                // whatever group it was built for.
                if (subAdapter != null) {
                    subAdapter.setSelectedPosition(childpos);
                    subAdapter.notifyDataSetChanged();
                } else {
                    subAdapter = new MultiListViewSubAdapter(mContext, list_child, grouppos);
                    subAdapter.setSelectedPosition(childpos);
                    subListView.setAdapter(subAdapter);
                    subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            childpos = position;
                            if (mDrawerLayout != null
                                    && mDrawerLayout
                                    .isDrawerOpen(Gravity.RIGHT)) {
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                            }
                            catid = list_child.get(grouppos).get(position).get("catid").toString();
                            page = 1;
                            totalpage = 0;
                            isFirst = true;
                            list = new ArrayList<Map<String, Object>>();
                            getGoods();
                        }
                    });
                }
                // For group 0, selectDefult replaces the child adapter and listener set above with
                // ones bound to group 0.
                if (grouppos == 0) {
                    selectDefult();
                }
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A group with children loads its first child. For example, moving from
                        // group 0 to group 2, which has 4 children, sets childpos to 0, catid to
                        // child 0 of group 2 and grouppos to 2; tapping the current group again
                        // keeps childpos.
                        if (list_child.get(position).size() > 0) {
                            if (grouppos != position) {
                                childpos = 0;
                            }
                            catid = list_child.get(position).get(0).get("catid").toString();
                            page = 1;
                            totalpage = 0;
                            isFirst = true;
                            list = new ArrayList<Map<String, Object>>();
                            getGoods();

                            // grouppos is updated after getGoods, which is harmless because the
                            // request reads only catid.
                            grouppos = position;
                            myAdapter.setSelectedPosition(grouppos);
                            myAdapter.notifyDataSetChanged();
                            subAdapter = new MultiListViewSubAdapter(mContext, list_child, position);
                            subAdapter.setSelectedPosition(childpos);
                            subListView.setAdapter(subAdapter);
                            subListView
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            childpos = position;
                                            if (mDrawerLayout != null
                                                    && mDrawerLayout
                                                    .isDrawerOpen(Gravity.RIGHT)) {
                                                mDrawerLayout
                                                        .closeDrawer(Gravity.RIGHT);
                                            }
                                            catid = list_child
                                                    .get(grouppos)
                                                    .get(position)
                                                    .get("catid").toString();
                                            page = 1;
                                            totalpage = 0;
                                            isFirst = true;
                                            list = new ArrayList<Map<String, Object>>();
                                            getGoods();
                                        }
                                    });
                        } else {
                            // A group without children shows an empty child list, uses the group's
                            // own catid and closes the drawer.
                            grouppos = position;
                            myAdapter.setSelectedPosition(position);
                            myAdapter.notifyDataSetChanged();
                            subAdapter = new MultiListViewSubAdapter(
                                    mContext, list_child, position);
                            subAdapter.setSelectedPosition(childpos);
                            subListView.setAdapter(subAdapter);

                            if (mDrawerLayout != null
                                    && mDrawerLayout
                                    .isDrawerOpen(Gravity.RIGHT)) {
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                            }
                            catid = list_group.get(position).get("catid").toString();
                            page = 1;
                            totalpage = 0;
                            isFirst = true;
                            list = new ArrayList<Map<String, Object>>();
                            getGoods();
                        }
                    }
                });
            } else {
                ((LinearLayout) mDrawerLayout.findViewById(R.id.ll_list)).setVisibility(View.GONE);
                ((TextView) mDrawerLayout.findViewById(R.id.tx_nodata_message)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 事件回调
     */
    public void onFinishEditDialog() {
        if (myadapter != null) {
            myadapter.notifyDataSetChanged();

            List<GoodsCartVo> cartVos = null;
            try {
                cartVos = DataBaseHelper.getInstance()
                        .getDbUtilsInstance(mContext)
                        .findAll(Selector.from(GoodsCartVo.class));
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            int number = (cartVos == null) ? 0 : cartVos.size();
            if (number > 0) {
                tx_shopcart.setVisibility(View.VISIBLE);
                if (number > 99) {
                    tx_shopcart.setText("99+");
                } else if (number <= 99) {
                    tx_shopcart.setText(String.valueOf(number));
                }
            } else {
                tx_shopcart.setVisibility(View.GONE);
            }

            List<GoodsCartVo> cartVos1 = null;
            try {
                cartVos1 = DataBaseHelper.getInstance()
                        .getDbUtilsInstance(mContext)
                        .findAll(Selector.from(GoodsCartVo.class));
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            int number1 = (cartVos1 == null) ? 0 : cartVos1.size();
            myadapter.refreshShopCartNumUI(number1);

            // Same totals rule as onResume: limit_price when limit_status is 1, otherwise price,
            // times nums, summed; a non-numeric field throws.
            int count = 0;
            BigDecimal decimalPrice = null;
            if (cartVos1 != null && cartVos1.size() > 0) {
                for (GoodsCartVo temp_goods : cartVos1) {
                    if (1 == Integer.parseInt(temp_goods.getLimit_status())) {
                        count = count
                                + Integer.parseInt(temp_goods.getNums());
                        if (decimalPrice == null) {
                            decimalPrice = new BigDecimal(Double.parseDouble(temp_goods.getLimit_price())
                                    * Integer.parseInt(temp_goods.getNums()));
                        } else {
                            decimalPrice = decimalPrice.add(new BigDecimal(Double.parseDouble(temp_goods
                                            .getLimit_price())
                                            * Integer.parseInt(temp_goods.getNums()))

                            );
                        }
                    } else {
                        count = count
                                + Integer.parseInt(temp_goods.getNums());
                        if (decimalPrice == null) {
                            decimalPrice = new BigDecimal(Double.parseDouble(temp_goods.getPrice())
                                    * Integer.parseInt(temp_goods.getNums()));
                        } else {
                            decimalPrice = decimalPrice.add(new BigDecimal(Double.parseDouble(temp_goods
                                    .getPrice())
                                    * Integer.parseInt(temp_goods.getNums())));
                        }
                    }
                }
            }

            tx_allprice.setVisibility(View.INVISIBLE);
            TextView tx_price = (TextView) ll_settlement.findViewById(R.id.tx_price);
            tx_price.setVisibility(View.INVISIBLE);
            if (count > 0) {
                tx_allprice.setVisibility(View.VISIBLE);
                tx_price.setVisibility(View.VISIBLE);
                tx_allprice.setText("￥" + myadapter.twoDecimalPlaces(decimalPrice.doubleValue()));
                btn_settlement.setBackgroundResource(R.drawable.btn_settlement_blue);
                btn_settlement.setText("立即结算(" + count + ")");
                btn_settlement.setClickable(true);
                btn_settlement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myadapter.request();
                    }
                });
            } else {
                tx_allprice.setVisibility(View.VISIBLE);
                tx_price.setVisibility(View.VISIBLE);
                tx_allprice.setText("￥" + "0.00");
                btn_settlement.setBackgroundResource(R.drawable.btn_settlement_gray);
                btn_settlement.setClickable(false);
                btn_settlement.setText("立即结算");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (8888888 == resultCode) {
            page = 1;
            totalpage = 0;
            isFirst = true;
            if (NetWorkUtils.isConnect(mContext)) {
                list = new ArrayList<Map<String, Object>>();
                getGoods();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops cached bitmaps from memory whenever the fragment stops; images are decoded again
        // on return.
        PictureHelper.getImageLoader().clearMemoryCache();
    }

    /**
     * Confirmation dialog built once and reused; each call to showPropertyDialog only rewrites its
     * texts and listeners.
     */
    Dialog propertyDialog;

    /***
     * 显示确认对话框
     */
    public void showPropertyDialog(String text_title, String str_message, boolean isPay) {
        if (propertyDialog == null) {
            // Dialog width is the screen width minus 80 dp; for example, a 1080-pixel screen where
            // dip2px gives 240 yields 840.
            int width = AbViewUtil.getDeviceWH(mContext)[0] - AbViewUtil.dip2px(mContext, 80);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_meg_confirm, null);
            propertyDialog = new Dialog(mContext, R.style.loading_dialog);
            propertyDialog.setCancelable(true);
            propertyDialog.setCanceledOnTouchOutside(false);
            ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
            if (layoutParam != null) {
                layoutParam.width = width;
            }
            // Inflated with no parent, the root normally has no layout params, so the width is
            // applied through new params matching the root's type. A root that is not a ViewGroup
            // keeps whatever params it had.
            if (view instanceof LinearLayout) {
                layoutParam = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof RelativeLayout) {
                layoutParam = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof TableLayout) {
                layoutParam = new TableLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof ViewGroup) {
                layoutParam = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            propertyDialog.setContentView(view, layoutParam);
        }
        TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
        TextView tv_msg_content = (TextView) propertyDialog.findViewById(R.id.tv_msg_content);
        Button btn_msg_cancel = (Button) propertyDialog.findViewById(R.id.btn_msg_cancel);
        tv_msg_title.setText(text_title);
        tv_msg_content.setText(str_message);
        Button btn_msg_confirm = (Button) propertyDialog.findViewById(R.id.btn_msg_confirm);
        tv_msg_title.setText(text_title);
        tv_msg_content.setText(str_message);
        btn_msg_cancel.setOnClickListener(clickListener);
        btn_msg_confirm.setOnClickListener(clickListener);
        // isPay is stored on the confirm button's tag; clickListener does not read it.
        btn_msg_confirm.setTag(isPay);
        if (!propertyDialog.isShowing()) {
            propertyDialog.show();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirm closes the dialog and re-checks the cart against the server without the
            // invalid-item toast; cancel only closes it.
            switch (v.getId()) {
                case R.id.btn_msg_confirm:
                    closePropertyDialog();
                    loadGoodsCartList(false);
                    break;
                case R.id.btn_msg_cancel:
                    closePropertyDialog();
                    break;
                default:
                    break;
            }
        }
    };


    public void closePropertyDialog() {
        if (propertyDialog != null && propertyDialog.isShowing()) {
            propertyDialog.dismiss();
        }
    }

    /**
     * Resets paging and reloads page 1 when connected; the cart list reply calls it after updating
     * the cart rows.
     */
    public void refreshuFirstPage() {
        page = 1;
        totalpage = 0;
        isFirst = true;
        if (NetWorkUtils.isConnect(mContext)) {
            list = new ArrayList<Map<String, Object>>();
            getGoods();
        }
    }

    /**
     * Reads every cart row into goodsCartList, which getGoodsCartListData and saveGoodsCartVo both
     * read later, so this step must come first. If the read fails the previous list is kept. With
     * an empty cart no request is sent, so the first-page refresh in the reply listener does not
     * run either.
     */
    public void loadGoodsCartList(boolean isShowMeg) {
        try {
            goodsCartList = DataBaseHelper.getInstance()
                    .getDbUtilsInstance(mContext)
                    .findAll(Selector.from(GoodsCartVo.class));
        } catch (DbException e1) {
            e1.printStackTrace();
        }

        VolleyRequestManager.cancelAll(this);
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append(
                "/appInterface.php?m=product&s=cart_list&version=3.0");
        if (goodsCartList != null && goodsCartList.size() > 0) {
            JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST, sbf.toString(),
                    getGoodsCartListData(), getGoodsCartListListener(isShowMeg), errorListener());
            executeRequest(jsonObject);
        }
    }

    /**
     * Cart rows shared by the request body, the reply handler and the badge count; the reply
     * handler reloads it after updating the table.
     */
    private List<GoodsCartVo> goodsCartList;

    /**
     * Groups cart rows by product id so each product is sent once with an array of its specs. For
     * example, rows (7, "a"), (7, "b") and (9, "") give proList entries {pid 7, setmeal ["a","b"]}
     * and {pid 9} with no setmeal. The order of proList follows HashMap iteration, not cart order.
     */
    public JSONObject getGoodsCartListData() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("action","cartlist");
            jsonObject.put("phone",Tools.getValue("registerMobile"));
            Map<String, JSONArray> proMap = new HashMap<>();//同一个商品的规格
            JSONArray proList=new JSONArray();//list
            for (int i = 0; i < goodsCartList.size(); i++){
                GoodsCartVo cartVo = goodsCartList.get(i);
                if (proMap.containsKey(cartVo.getId())){
                    JSONArray specArray = proMap.get(cartVo.getId());
                    specArray.put(cartVo.getSetmeal());
                    proMap.put(cartVo.getId(), specArray);
                }else{
                    JSONArray specArray = new JSONArray();
                    // An empty spec is left out only on the first row of a product; later rows of
                    // that product add their spec as it is.
                    if (!AbStrUtil.isEmpty(cartVo.getSetmeal())){
                        specArray.put(cartVo.getSetmeal());
                    }
                    proMap.put(cartVo.getId(), specArray);
                }
            }
            Set<String> set = proMap.keySet();
            for (Object key : set) {
                JSONObject goodsSpec = new JSONObject();
                goodsSpec.put("pid",key);
                if (proMap.get(key)!=null && proMap.get(key).length()>0){
                    goodsSpec.put("setmeal", proMap.get(key));
                }
                proList.put(goodsSpec);
            }
            jsonObject.put("proList",proList);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * On result "0" the cart rows are synced with the reply; otherwise the server message is
     * shown. Both paths then reload the first goods page. Network errors go to errorListener and
     * do not reload.
     */
    private Response.Listener<JSONObject> getGoodsCartListListener(final boolean isShowMeg) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                if ("0".equals(jsonobject.optString("result"))) {
                    saveGoodsCartVo(jsonobject, isShowMeg);
                } else {
                    ToastUtils.showToast(mContext, jsonobject.optString("message"));
                }
                refreshuFirstPage();
            }
        };
    }

    /**
     * 更新goodsCarVo
     */
    public void updateGoodsCartVo(GoodsCartVo cartVo) throws DbException{
        if (!AbStrUtil.isEmpty(cartVo.getSetmeal())){
            DataBaseHelper.getInstance().getDbUtilsInstance(mContext).update(cartVo, WhereBuilder.b("id", "=", cartVo.getId())
                    .and("setmeal", "=", cartVo.getSetmeal())
            );
        }else{
            DataBaseHelper.getInstance().getDbUtilsInstance(mContext).update(cartVo, WhereBuilder.b("id", "=", cartVo.getId()));
        }
    }

    /**
     * 删除对应商品规格
     */
    public void deleteGoodsCartVo(GoodsCartVo cartVo) throws DbException{
        if (!AbStrUtil.isEmpty(cartVo.getSetmeal())){
            DataBaseHelper.getInstance().getDbUtilsInstance(mContext).delete(GoodsCartVo.class, WhereBuilder.b("id", "=", cartVo.getId())
                    .and("setmeal", "=", cartVo.getSetmeal())
            );
        }else{
            DataBaseHelper.getInstance().getDbUtilsInstance(mContext).delete(GoodsCartVo.class, WhereBuilder.b("id", "=", cartVo.getId()));
        }
    }

    /**
     * 更新数据库
     */
    public void saveGoodsCartVo(JSONObject result, boolean isShowMeg) {
        try {
            GoodsCartVo goodsDetail;
            JSONObject goodsList = result.optJSONObject("list");
            if (goodsCartList != null && goodsCartList.size() > 0){
                for (int i =0; i<goodsCartList.size(); i++){
                    goodsDetail = goodsCartList.get(i);
                    // Returns either the same object, updated, or null when the product or its
                    // spec is no longer valid.
                    GoodsCartVo cartVo = getNewworkGoodsCartVo(goodsList, goodsDetail);
                    if (cartVo != null){
                        updateGoodsCartVo(goodsDetail);
                    }else{
                        if (isShowMeg)ToastUtils.showToast(mContext, "您加入购物车的商品有部分已失效！");
                        deleteGoodsCartVo(goodsDetail);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (myadapter != null) {
            myadapter.notifyDataSetChanged();
            try {
                goodsCartList = DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(Selector.from(GoodsCartVo.class));
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            myadapter.refreshShopCartNumUI(goodsCartList != null ? goodsCartList.size() : 0);
        }
    }

    /**
     * 获取网络购物车商品数据
     */
    public GoodsCartVo getNewworkGoodsCartVo(JSONObject goodsList, GoodsCartVo goodsDetail){
        JSONObject jsonObject;
        JSONObject specJson;
        JSONObject goodsObj;
        if (goodsList != null && goodsList.length()!=0 ){
            goodsObj = goodsList.optJSONObject(goodsDetail.getId());
            if (goodsObj != null && goodsObj.optString("id") != null && goodsObj.optString("id").equals(goodsDetail.getId())){
                // A missing or null single_stock becomes an empty object, so paecList is null and
                // the product-level branch is taken.
                if (!goodsObj.isNull("single_stock")){
                    jsonObject = goodsObj.optJSONObject("single_stock");
                }else{
                    jsonObject = new JSONObject();
                }
                JSONObject paecList = jsonObject.optJSONObject("list");
                if (paecList != null && paecList.length()>0){
                    // A row saved without a spec looks up the key "", which normally finds
                    // nothing, so such a row is dropped once the product has a spec list.
                    specJson = paecList.optJSONObject(goodsDetail.getSetmeal());
                    if (specJson != null && specJson.optString("id").equals(goodsDetail.getSetmeal()) && "1".equals(specJson.optString("status"))){
                        goodsDetail.setId(goodsObj.optString("id"));
                        goodsDetail.setName(goodsObj.optString("name"));
                        goodsDetail.setLimit_num(goodsObj.optString("limit_num"));
                        goodsDetail.setLimit_status(goodsObj.optString("limit_status"));
                        goodsDetail.setLimit_price(goodsObj.optString("limit_price"));
                        goodsDetail.setBuyedNumCount(goodsObj.optString("buyNumber"));
                        goodsDetail.setPic(goodsObj.optString("pic"));
                        goodsDetail.setSetmeal(specJson.optString("id"));
                        goodsDetail.setSetmealName(specJson.optString("setmeal"));
                        goodsDetail.setPrice(specJson.optString("price"));
                        goodsDetail.setStock(specJson.optString("stock"));
                        goodsDetail.setUpdateTime(goodsObj.optString("uptime"));
                        if (Integer.parseInt(goodsDetail.getNums())>Integer.parseInt(specJson.optString("stock"))){
                            goodsDetail.setNums(specJson.optString("stock"));
                        }
                    }else{
                        goodsDetail = null;//失效
                    }
                }else{
                    goodsDetail.setId(goodsObj.optString("id"));
                    goodsDetail.setName(goodsObj.optString("name"));
                    goodsDetail.setLimit_num(goodsObj.optString("limit_num"));
                    goodsDetail.setLimit_status(goodsObj.optString("limit_status"));
                    goodsDetail.setLimit_price(goodsObj.optString("limit_price"));
                    goodsDetail.setBuyedNumCount(goodsObj.optString("buyNumber"));
                    goodsDetail.setPic(goodsObj.optString("pic"));
                    // The spec is cleared here, so a later updateGoodsCartVo matches rows by id
                    // alone.
                    goodsDetail.setSetmeal("");
                    goodsDetail.setSetmealName("");
                    goodsDetail.setUpdateTime(goodsObj.optString("uptime"));
                    goodsDetail.setPrice(goodsObj.optString("price"));
                    goodsDetail.setStock(goodsObj.optString("stock"));
                    if (Integer.parseInt(goodsDetail.getNums())>Integer.parseInt(goodsObj.optString("stock"))){
                        goodsDetail.setNums(goodsObj.optString("stock"));
                    }
                }
            }else{
                goodsDetail = null;//失效
            }
        }else{
            goodsDetail = null;//失效
        }
        return goodsDetail;
    }

}
