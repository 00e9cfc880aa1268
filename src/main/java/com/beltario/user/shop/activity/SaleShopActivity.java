package com.beltario.user.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.base.HasTitleWebViewActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.shop.adapter.ClassListAdapter;
import com.beltario.user.shop.data.SaleClassifyBean;
import com.beltario.user.shop.fragment.adapter.GroupBuyListAdapter;
import com.beltario.user.shop.fragment.now.activity.GoodsDetailActivity;
import com.beltario.user.shop.fragment.now.bean.GoodsListData;
import com.beltario.user.shop.fragment.now.bean.GroupBuyGoodsData;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SaleShopActivity extends UserVolleyBaseActivity implements OnClickListener, OnCheckedChangeListener {

    private static SaleShopActivity ssf;

    public static SaleShopActivity getInstant() {
        if (ssf == null) {
            ssf = new SaleShopActivity();
        }
        return ssf;
    }

    private ImageView imgBack;
    private PullToRefreshListView myListView;
    private RadioGroup rgButton;

    private RelativeLayout rlHead;

    /**
     * page is 1-based and is sent as the "page" field; totalpage stays 0 until a response arrives.
     */
    private int page = 1;
    private int totalpage = 0;
    private int currentPager = 1;
    /**
     * While true, the next response replaces the list and refreshes the cache instead of
     * appending.
     */
    private boolean isFirst = true;// 是否是第一次加载
    private List<GoodsListData> goodsList;
    private List<GroupBuyGoodsData.CatData> catList;
    private List<String> catIdList;
    private List<String> catNameList;
    private String smallComCode;

    private ListView classListView;
    private ClassListAdapter adapter;
    private int correctpos_left;
    private TextView tvHeadNavigation;
    private String cateid = "";

    /**
     * Reloads from page 1 for one category id, called when a drawer entry is picked; the community
     * code is re-read in case it changed.
     */
    public void refrashData(String id) {
        smallComCode = Tools.getValue("smallCommunityCode");
        cateid = id;
        page = 1;
        totalpage = 0;
        currentPager = 1;
        isFirst = true;
        initGoodsDataFromNet();
    }

    private String mynextUrl = "";
    private boolean hasNextData = false;

    private static final int GOODCHOICE = 1;
    private static final int SALECOUNT = GOODCHOICE + 1;
    private static final int HOT = GOODCHOICE + 2;
    private static final int PRICE = GOODCHOICE + 3;
    /**
     * Static, so the chosen tab is shared by every instance and sent as "sort": 1 choice, 2 sales
     * count, 3 hot, 4 price.
     */
    private static int SORTSTATE = GOODCHOICE;
    private GroupBuyListAdapter listViewAdapter;
    private TextView txEmptyMessage;
    private boolean isPullUpToRefresh = false;
    TextView tx_message;
    TextView tx_top_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupbuy);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listViewAdapter != null) {
            listViewAdapter.stopTimer();
        }
    }

    private SaleShopActivity getActivity() {
        return this;
    }

    private DrawerLayout mDrawerLayout = null;

    private void initView() {
        page = 1;
        totalpage = 0;
        currentPager = 1;
        isFirst = true;
        goodsList = new ArrayList<GoodsListData>();
        catList = new ArrayList<GroupBuyGoodsData.CatData>();
        catIdList = new ArrayList<String>();
        catNameList = new ArrayList<String>();
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        smallComCode = Tools.getValue("smallCommunityCode");
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        classListView = (ListView) findViewById(R.id.list_menu);
        tx_message = (TextView) findViewById(R.id.tx_nodata_message);
        tx_top_right = (TextView) findViewById(R.id.tx_top_right);
        tx_top_right.setOnClickListener(this);
        tvHeadNavigation = (TextView) findViewById(R.id.tv_head_navigation);
        txEmptyMessage = (TextView) findViewById(R.id.tx_empty_message);
        myListView = (PullToRefreshListView) findViewById(R.id.list_group_buy);

        myListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening goods details needs a stored non-empty user id; otherwise the login
                // screen is opened.
                if (Tools.getValue("userId") != null && !"".equals(Tools.getValue("userId"))) {
                    // The pull-to-refresh list puts its own header row at position 0, so data row
                    // N arrives as position N + 1.
                    String goodsId = goodsList.get(position - 1).getId();
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("goodsId", goodsId);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getActivity(), UserLoadParent.class);
                    startActivity(intent);
                }
            }
        });

        myListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                smallComCode = Tools.getValue("smallCommunityCode");
                page = 1;
                totalpage = 0;
                currentPager = 1;
                isFirst = true;
                initGoodsDataFromNet();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Makes processData append the page to goodsList instead of replacing it, and lets
                // the error listener roll back page.
                SaleShopActivity.this.isPullUpToRefresh = true;
                page++;
                initGoodsDataFromNet();
            }
        });
        rgButton = (RadioGroup) findViewById(R.id.rg_group_buy);
        rlHead = (RelativeLayout) findViewById(R.id.rl_head);
        rlHead.setOnClickListener(this);
        rgButton.setOnCheckedChangeListener(this);
        initData();
    }

    private void initData() {
        page = 1;
        totalpage = 0;
        currentPager = 1;
        isFirst = true;
        getData();
    }

    private void getData() {
        // Cached rows show at once; the network response then replaces them.
        initGoodsDataFromCache();
        initGoodsDataFromNet();
    }

    private void initGoodsDataFromCache() {
        List<GoodsListData> listData = null;
        try {
            listData = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(GoodsListData.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Cached rows are used only if the first stored row belongs to the current small community
        // code; rows for other sort tabs are then filtered out.
        if (listData != null && listData.size() > 0 && listData.get(0).getSmallComCode().equals(smallComCode)) {
            if (listViewAdapter == null) {
                listViewAdapter = new GroupBuyListAdapter(getActivity(), goodsList);
            }
            // The old adapter's timer is stopped before the list it reads is cleared and a new
            // adapter takes over.
            listViewAdapter.stopTimer();
            goodsList.removeAll(goodsList);
            for (int i = 0; i < listData.size(); i++) {
                if (SORTSTATE == listData.get(i).getSort()) {
                    goodsList.add(listData.get(i));
                }
            }
            listViewAdapter = new GroupBuyListAdapter(getActivity(), goodsList);
            myListView.setAdapter(listViewAdapter);
            listViewAdapter.startTimer();
        }
    }

    private void initGoodsDataFromNet() {
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
                .append("/appInterface.php?m=groupbuy&s=index&version=3.0");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, sbf.toString(),
                getGroupBuyGoodsdata(), GroupBuyGoodsResponseListener(), errorListener());
        executeRequest(jsonObjectRequest);
    }

    private JSONObject getGroupBuyGoodsdata() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("smallUnitCode", smallComCode);
            jsonObject.put("catid", cateid);
            jsonObject.put("page", String.valueOf(page));
            jsonObject.put("sort", String.valueOf(SORTSTATE));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while filling the body hands a null body to the request.
            jsonObject = null;
        }
        return jsonObject;
    }

    private Listener<JSONObject> GroupBuyGoodsResponseListener() {
        return new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                System.out.println(jsonobject.toString());
                // Only set here and only cleared in processData after use, so a response without
                // next_data shows "none" for the preview.
                if (jsonobject.has("next_data")) {
                    hasNextData = true;
                }
                processData(jsonobject.toString());
            }

        };

    }

    @Override
    protected ErrorListener errorListener() {
        return new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isPullUpToRefresh) {
                    // Undoes the page++ from onPullUpToRefresh, so the next pull-up asks for the
                    // same page again instead of skipping it.
                    page--;
                    isPullUpToRefresh = false;
                }
                myListView.onRefreshComplete();
                showErrortoast();
                dismissdialog();
            }
        };
    }

    protected void processData(String data) {
        try {
            /**
             * 整体数据处理
             */
            myListView.onRefreshComplete();
            // Pull-up is re-enabled on every response and turned off again below once the last
            // page is reached.
            myListView.setMode(Mode.BOTH);
            Gson gson = new Gson();
            GroupBuyGoodsData goodsData = gson.fromJson(data, GroupBuyGoodsData.class);
            // Category, preview and list data are read only when result is "0"; any other value
            // shows the empty message and an error toast.
            if ("0".equals(goodsData.result)) {
                catList = goodsData.cat_data;
                catIdList.removeAll(catIdList);
                catNameList.removeAll(catNameList);
                for (int i = 0; i < catList.size(); i++) {
                    catIdList.add(catList.get(i).id);
                    catNameList.add(catList.get(i).catname);
                }
                // Names and ids are stored as two lists in the same order, so a drawer position
                // indexes both.
                SaleClassifyBean.getInstance().setList_name(catNameList);
                SaleClassifyBean.getInstance().setList_id(catIdList);

                setRightData();
                if (hasNextData) {
                    // 有下一期预告
                    tvHeadNavigation.setText("下期预告：" + goodsData.next_data.title);
                    mynextUrl = goodsData.nextUrl;
                    hasNextData = false;
                } else {
                    tvHeadNavigation.setText("下期预告：暂无");
                    mynextUrl = "";
                }
                /**
                 * 是否是第一次加载。
                 **/
                if (isFirst) {
                    /**
                     * 分页加载数据 *
                     */
                    if (goodsData.list.size() == 0) {
                        myListView.setVisibility(View.GONE);
                        txEmptyMessage.setVisibility(View.VISIBLE);
                    } else {

                        myListView.setVisibility(View.VISIBLE);
                        txEmptyMessage.setVisibility(View.GONE);
                        totalpage = goodsData.totalPages;
                        // Once the current page is the last, only pull-down stays on; e.g.
                        // totalPages 3 and page 3 turn off pull-up.
                        if (totalpage <= page) {
                            myListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                        }
                        if (listViewAdapter != null) {
                            listViewAdapter.stopTimer();
                        }
                        goodsList = goodsData.list;
                        listViewAdapter = new GroupBuyListAdapter(getActivity(), goodsList);
                        myListView.setAdapter(listViewAdapter);
                        listViewAdapter.startTimer();
                        List<GoodsListData> listData = DataBaseHelper.getInstance()
                                .getDbUtilsInstance(getActivity()).findAll(GoodsListData.class);
                        // Drops cached rows of the current sort before the fresh first page is
                        // saved; rows of other sorts stay.
                        for (int i = 0; i < listData.size(); i++) {
                            if (listData.get(i).getSort() == SORTSTATE) {
                                DataBaseHelper
                                        .getInstance()
                                        .getDbUtilsInstance(getActivity())
                                        .delete(GoodsListData.class,
                                                WhereBuilder.b("sort", "=", String.valueOf(SORTSTATE)));
                            }
                        }
                        // Each row is tagged with its sort and community code so
                        // initGoodsDataFromCache can filter on them later.
                        for (int i = 0; i < goodsList.size(); i++) {
                            goodsList.get(i).setSort(SORTSTATE);
                            goodsList.get(i).setSmallComCode(smallComCode);
                            DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(goodsList.get(i));
                        }
                    }
                    isFirst = false;
                } else {
                    totalpage = goodsData.totalPages;
                    if (totalpage <= page) {
                        myListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                    }
                    if (!isPullUpToRefresh) {
                        List<GoodsListData> listData = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity())
                                .findAll(GoodsListData.class);
                        for (int i = 0; i < listData.size(); i++) {
                            if (listData.get(i).getSort() == SORTSTATE) {
                                DataBaseHelper.getInstance().getDbUtilsInstance(getActivity())
                                        .delete(listData.get(i));
                            }
                        }
                        // The rows shown so far are saved under the current sort before goodsList
                        // is swapped for the new response.
                        for (int i = 0; i < goodsList.size(); i++) {
                            goodsList.get(i).setSort(SORTSTATE);
                            goodsList.get(i).setSmallComCode(smallComCode);
                            DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(goodsList.get(i));
                        }
                        goodsList = goodsData.list;
                        listViewAdapter = new GroupBuyListAdapter(getActivity(), goodsList);
                        myListView.setAdapter(listViewAdapter);
                    } else {
                        isPullUpToRefresh = false;
                        // Only counts pages that were actually appended; a failed pull-up never
                        // reaches here.
                        currentPager++;
                        goodsList.addAll(goodsData.list);
                        listViewAdapter.notifyDataSetChanged();
                    }
                    listViewAdapter.startTimer();
                    myListView.setVisibility(View.VISIBLE);
                    txEmptyMessage.setVisibility(View.GONE);
                }
            } else {
                myListView.setVisibility(View.GONE);
                txEmptyMessage.setVisibility(View.VISIBLE);
                showErrortoast();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            myListView.setVisibility(View.GONE);
            txEmptyMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back:
            finish();
            break;
        case R.id.tx_top_right:
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
            break;
        case R.id.rl_head:
            // Opens the preview page only with a network and a known URL; the offline toast
            // appears only when a URL exists.
            if (NetWorkUtils.isConnect(getActivity()) && !TextUtils.isEmpty(mynextUrl)) {
                Intent intent = new Intent(getActivity(), HasTitleWebViewActivity.class);
                intent.putExtra("url", mynextUrl);
                intent.putExtra("type", "下期预告");
                startActivity(intent);
            } else {
                if (!TextUtils.isEmpty(mynextUrl)) {
                    Toast.makeText(getActivity(), "请检查网络是否链接", Toast.LENGTH_SHORT).show();
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The community code is re-read so the reload and cache check use the current one.
        smallComCode = Tools.getValue("smallCommunityCode");
        switch (checkedId) {
        case R.id.rb_choice:
            SORTSTATE = GOODCHOICE;
            break;
        case R.id.rb_amount:
            SORTSTATE = SALECOUNT;
            break;
        case R.id.rb_hot:
            SORTSTATE = HOT;
            break;
        case R.id.rb_price:
            SORTSTATE = PRICE;
            break;
        default:
            break;
        }
        // Resets paging, then loads cached rows for the new sort before asking the network.
        initData();
    }

    private void setRightData() {

        classListView.setVisibility(View.VISIBLE);
        tx_message.setVisibility(View.GONE);
        if (SaleClassifyBean.getInstance().getList_name() != null
                && SaleClassifyBean.getInstance().getList_name().size() >= 1) {
            adapter = new ClassListAdapter(getActivity(), SaleClassifyBean.getInstance().getList_name(),
                    correctpos_left);
            classListView.setAdapter(adapter);
            classListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Kept so the next ClassListAdapter is built with this entry as its selected
                    // position.
                    correctpos_left = arg2;
                    // Same index as the name list, since both were filled in one loop in
                    // processData.
                    String id = SaleClassifyBean.getInstance().getList_id().get(arg2);
                    refrashData(id);
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                }
            });
        } else {
            // With no categories the drawer shows the no-data message instead of the list.
            classListView.setVisibility(View.GONE);
            tx_message.setVisibility(View.VISIBLE);
        }
    }
}
