package com.beltario.user.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.UserLoadParent;
import com.beltario.user.base.HasTitleWebViewActivity;
import com.beltario.user.base.UserVolleyBaseFragment;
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

/**
 * @Description:优惠活动
 * @ClassName: SaleShopFragment
 */
public class SaleShopFragment extends UserVolleyBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * One instance is kept statically, so every caller of getInstant() shares the same fragment
     * and its fields.
     */
    private static SaleShopFragment ssf;
    private TextView txEmptyMessage;
    private RadioGroup rgButton;
    private TextView tvHeadNavigation;
    private RelativeLayout rlHead;
    private PullToRefreshListView myListView;
    private List<GoodsListData> goodsList;
    private GroupBuyListAdapter listViewAdapter;
    private View view;
    private LayoutInflater inflater;
    private int page = 1;
    private int totalpage = 0;// 总页数
    private int currentPager = 1;// 当前页数
    private boolean isFirst = true;
    // 规定请求初始值
    private static final int GOODCHOICE = 1;
    private static final int SALECOUNT = 2;
    private static final int HOT = 3;
    private static final int PRICE = 4;
    /**
     * Static, so the selected sort outlives the view and the instance; it picks which cached rows
     * are shown and is sent as "sort" in requests.
     */
    private static int SORTSTATE = GOODCHOICE;
    private String cateid = "";//商品分类、规格id
    private String smallComCode;

    private List<GroupBuyGoodsData.CatData> catList;

    private List<String> catIdList;
    private List<String> catNameList;
    private String mynextUrl = "";
    private boolean hasNextData = false;//是否有下期预告数据。false为没有
    private boolean isPullUpToRefresh = false;

    /**
     * Creates the shared instance on first call and returns the same object afterwards.
     */
    public static SaleShopFragment getInstant() {
        if (ssf == null) {
            ssf = new SaleShopFragment();
        }
        return ssf;
    }

    /**
     * 按分类重新从网络加载数据
     */
    public void refrashData(String id) {
        // Re-reads the community code so a changed community is used. Paging is then reset so the
        // response is treated as a first load for category id.
        smallComCode = Tools.getValue("smallCommunityCode");
        this.cateid = id;
        page = 1;
        totalpage = 0;
        currentPager = 1;
        isFirst = true;
        initGoodsDataFromNet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The inflated view is released in onDestroyView, so a new one is inflated for each view
        // creation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_groupbuy, null);
        }
        // Android rejects returning a view that still has a parent. This clears every child of the
        // old parent, not only this view.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
        if (listViewAdapter != null) {
            listViewAdapter.stopTimer();
        }
    }

    /**
     * Runs on every onCreateView, so paging restarts at page 1 and the lists are replaced with new
     * empty ones.
     */
    private void initView() {
        page = 1;
        totalpage = 0;
        currentPager = 1;
        isFirst = true;

        goodsList = new ArrayList<GoodsListData>();
        catList = new ArrayList<GroupBuyGoodsData.CatData>();
        catIdList = new ArrayList<String>();
        catNameList = new ArrayList<String>();


        smallComCode = Tools.getValue("smallCommunityCode");

        tvHeadNavigation = (TextView) view.findViewById(R.id.tv_head_navigation);
        txEmptyMessage = (TextView) view.findViewById(R.id.tx_empty_message);

        //抢购商品列表
        myListView = (PullToRefreshListView) view.findViewById(R.id.list_group_buy);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A missing or empty userId sends the user to login instead of the detail page.
                if (Tools.getValue("userId") != null
                        && !"".equals(Tools.getValue("userId"))) {
                    // The pull-to-refresh list counts its header row as position 0, so the first
                    // goods item is at position 1.
                    String goodsId = goodsList.get(position - 1).getId();
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("goodsId", goodsId);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "您还未登录，请登录后使用", Toast.LENGTH_SHORT).show();
                    Intent loginIntent = new Intent(getActivity(), UserLoadParent.class);
                    startActivity(loginIntent);
                }
            }
        });

        myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                smallComCode = Tools.getValue("smallCommunityCode");
                page = 1;
                totalpage = 0;
                currentPager = 1;
                isFirst = true;
                initGoodsDataFromNet();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The flag marks the next response as a page to append. page is raised before the
                // request, and errorListener lowers it again on failure.
                isPullUpToRefresh = true;
                page++;
                initGoodsDataFromNet();
            }
        });

        rgButton = (RadioGroup) view.findViewById(R.id.rg_group_buy);
        rlHead = (RelativeLayout) view.findViewById(R.id.rl_head);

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
        //从本地数据库中获取信息
        initGoodsDataFromCache();
        //从网络获取数据
        initGoodsDataFromNet();
    }

    /**
     * 显示本地缓存最新的优惠活动商品
     */
    private void initGoodsDataFromCache() {

        List<GoodsListData> findAllList = null;
        try {
            findAllList = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(GoodsListData.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // All sorts share one cache table. Only the first row's community code is checked, and it
        // decides whether anything is shown.
        if (findAllList != null && findAllList.size() > 0) {
            //缓存有数据，判断小区编码是否相同，不相同则不显示数据
            if (findAllList.get(0).getSmallComCode().equals(smallComCode)) {
                //改变UI，之后网络获取到数据会再再改变
                if (listViewAdapter == null) {
                    listViewAdapter = new GroupBuyListAdapter(getActivity(), goodsList);
                }
                listViewAdapter.stopTimer();
                goodsList.removeAll(goodsList);
                for (int i = 0; i < findAllList.size(); i++) {
                    // Keeps only the rows saved under the current sort.
                    if (SORTSTATE == findAllList.get(i).getSort()) {
                        goodsList.add(findAllList.get(i));
                    }
                }
                listViewAdapter = new GroupBuyListAdapter(getActivity(), goodsList);
                myListView.setAdapter(listViewAdapter);
                listViewAdapter.startTimer();
            }
        }
    }

    /**
     * 从网络获取优惠活动。
     */
    private void initGoodsDataFromNet() {
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=groupbuy&s=index&version=3.0");
        executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getGroupBuyGoodsdata(), GroupBuyGoodsResponseListener(), errorListener()));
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
            // A failed put sends the request with a null body.
            jsonObject = null;
        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> GroupBuyGoodsResponseListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                System.out.println(jsonobject.toString());
                // The flag is set only when the key is present; processData clears it after
                // reading next_data.
                if (jsonobject.has("next_data")) {
                    hasNextData = true;
                }
                processData(jsonobject.toString());
            }
        };
    }

    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Undoes the page++ from pull-up, so the next pull-up asks for the same page
                // again.
                if (isPullUpToRefresh) {
                    page--;
                    isPullUpToRefresh = false;
                }
                myListView.onRefreshComplete();
                showErrortoast();
                dismissdialog();
            }
        };

    }


    protected void processData(String jsonString) {
        try {
            // The mode is reset to BOTH on every response and narrowed below once the last page is
            // reached.
            myListView.onRefreshComplete();
            myListView.setMode(PullToRefreshBase.Mode.BOTH);
            Gson gson = new Gson();
            GroupBuyGoodsData goodsData = gson.fromJson(jsonString, GroupBuyGoodsData.class);
            List<GoodsListData> findAllList;
            // Only result "0" fills the list; any other value shows the empty message and an error
            // toast.
            if ("0".equals(goodsData.result)) {
                //改变分类列表数据
                catList = goodsData.cat_data;
                catIdList.removeAll(catIdList);
                catNameList.removeAll(catNameList);
                for (int i = 0; i < catList.size(); i++) {

                    catIdList.add(catList.get(i).id);
                    catNameList.add(catList.get(i).catname);

                }
                SaleClassifyBean.getInstance().setList_name(catNameList);
                SaleClassifyBean.getInstance().setList_id(catIdList);

                //改变下期预告数据
                if (hasNextData) {
                    tvHeadNavigation.setText("下期预告：" + goodsData.next_data.title);
                    mynextUrl = goodsData.nextUrl;
                    hasNextData = false;
                } else {
                    tvHeadNavigation.setText("下期预告：暂无");
                    mynextUrl = "";
                }
                //改变商品数据
                if (isFirst) {
                    //是第一次初始化网络数据
                    if (goodsData.list.size() != 0) {
                        myListView.setVisibility(View.VISIBLE);
                        txEmptyMessage.setVisibility(View.GONE);
                        totalpage = goodsData.totalPages;
                        // Pull-up is turned off on the last page. For example, totalPages 3 and
                        // page 3 leave only pull-down.
                        if (totalpage <= page) {
                            myListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        }
                        if (listViewAdapter != null) {
                            listViewAdapter.stopTimer();
                        }

                        goodsList = goodsData.list;
                        listViewAdapter = new GroupBuyListAdapter(getActivity(), goodsList);
                        myListView.setAdapter(listViewAdapter);
                        listViewAdapter.startTimer();

                        //对本地数据库进行更新
                        findAllList = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(GoodsListData.class);
                        // If any cached row has the current sort, every row of that sort is
                        // deleted before the new list is saved.
                        for (int i = 0; i < findAllList.size(); i++) {
                            if (findAllList.get(i).getSort() == SORTSTATE) {
                                DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).delete(GoodsListData.class, WhereBuilder.b("sort", "=", String.valueOf(SORTSTATE)));
                            }
                        }

                        // Each saved row is tagged with the sort and community code, so
                        // initGoodsDataFromCache can filter on them later.
                        for (int i = 0; i < goodsList.size(); i++) {
                            goodsList.get(i).setSort(SORTSTATE);
                            goodsList.get(i).setSmallComCode(smallComCode);
                            DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(goodsList.get(i));
                        }
                    } else {
                        myListView.setVisibility(View.GONE);
                        txEmptyMessage.setVisibility(View.VISIBLE);
                    }
                    // Later responses go to the else branch until refrashData, initData or
                    // pull-down sets isFirst again.
                    isFirst = false;
                } else {
                    //不是第一次初始化网络数据
                    totalpage = goodsData.totalPages;
                    if (totalpage <= page) {
                        myListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }
                    if (!isPullUpToRefresh) {
                        //切换按钮，进入不同列表
                        findAllList = DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).findAll(GoodsListData.class);
                        for (int i = 0; i < findAllList.size(); i++) {
                            if (findAllList.get(i).getSort() == SORTSTATE) {
                                DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).delete(findAllList.get(i));
                            }
                        }
                        for (int i = 0; i < goodsList.size(); i++) {
                            goodsList.get(i).setSort(SORTSTATE);
                            goodsList.get(i).setSmallComCode(smallComCode);
                            DataBaseHelper.getInstance().getDbUtilsInstance(getActivity()).save(goodsList.get(i));
                        }
                        goodsList = goodsData.list;
                        listViewAdapter = new GroupBuyListAdapter(getActivity(), goodsList);
                        myListView.setAdapter(listViewAdapter);

                    } else {
                        //上拉加载更多
                        isPullUpToRefresh = false;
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
            case R.id.rl_head:
                //跳转到下期预告详情；当没有网的时候-弹出提示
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

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A sort change re-reads the community code. initData then resets paging, shows cached
        // rows for the new sort and requests page 1.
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
        }
        initData();
    }

}
