/*
 * Shows shop search results in a pull-to-refresh list. The public keywordSearch(String) starts at
 * page 1, and the private overload posts the keyword and page as JSON to the shop server. The
 * response listener turns the "list" array into SearchShopVo items and passes them, with the page
 * they answer, to refreshListUI. refreshListUI either replaces shopList or appends to it, based on
 * curPage, then shows either the list or the no-data text. Pull-up paging is switched on only
 * after a successful response, and tapping a row opens GoodsListActivity with that shop's fields.
 */
package com.beltario.user.activity.userlogin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.adapter.ShopListAdapter;
import com.beltario.user.activity.userlogin.vo.SearchShopVo;
import com.beltario.user.base.HasClosePointWebViewActivity;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.shop.activity.GoodsListActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.UrlConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchShopFragment extends UserVolleyBaseFragment {
    private LayoutInflater inflater;
    private View view=null;
    private PullToRefreshListView pullToRefreshListView;
    private ShopListAdapter shopListAdapter;
    /**
     * Last page merged into shopList; refreshListUI compares each response's page against it to
     * decide between replacing, appending or ignoring.
     */
    private int curPage;
    /**
     * Keyword of the latest search, reused by the pull-down and pull-up gestures.
     */
    private String keyword;
    List<SearchShopVo> shopList;
    /**
     * If set above zero before the view is built, initViews forces the list to this height in
     * pixels.
     */
    public int listViewHeight;
    TextView tv_no_accord_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The view is inflated once and reused; if it is still attached to an earlier container,
        // that container's children are removed so the same view can be returned again without
        // already having a parent.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_home_search, null);
        }
        ViewGroup p = (ViewGroup)view.getParent();
        if(p != null){
            p.removeAllViewsInLayout();
        }
        // Listeners are reattached on every call, and the page and keyword are reset, so a
        // recreated view starts with an empty search.
        initViews();
        curPage = 1 ;
        keyword = "" ;
        return view;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tv_no_accord_data = (TextView) view.findViewById(R.id.tv_no_accord_data);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        if (listViewHeight > 0){
            ViewGroup.LayoutParams layoutParams = pullToRefreshListView.getLayoutParams();
            layoutParams.height = listViewHeight;
            pullToRefreshListView.setLayoutParams(layoutParams);
        }
        // Starts in pull-down-only mode, so no page can be requested until a first result has
        // arrived.
        pullToRefreshListView.onRefreshComplete();
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                curPage = 1;
                keywordSearch(1,keyword);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Requests the next page without advancing curPage; curPage moves only when
                // refreshListUI accepts that page.
                keywordSearch(curPage+1,keyword);
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are offset by one from adapter indexes because of the list's
                // header row.
                SearchShopVo searchShopVo = (SearchShopVo) shopListAdapter.getItem(position - 1);
                Intent intent = new Intent(getActivity(),GoodsListActivity.class);
                // Keys follow the server's field names; "view_times" carries the focus count,
                // which was itself read from "view_times".
                Map<String,Object> shopinfo = new HashMap<String,Object>();
                shopinfo.put("company",searchShopVo.getShopName());
                shopinfo.put("view_times",searchShopVo.getShopFocusNum());
                shopinfo.put("main_pro",searchShopVo.getShopMainTypes());
                shopinfo.put("end_time",searchShopVo.getShopTime());
                shopinfo.put("area",searchShopVo.getShopAddr());
                shopinfo.put("logo",searchShopVo.getShopLogo());
                shopinfo.put("userid",searchShopVo.getShopId());
                intent.putExtra("shopinfo",(Serializable)shopinfo);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化测试数据
     */
    private List<SearchShopVo> initTestData() {
        // Builds ten sample shops with ids "0" to "9" and otherwise identical fields.
        List<SearchShopVo> shopList = new ArrayList<SearchShopVo>();
        for (int i = 0; i < 10; i++) {
            SearchShopVo shopVo = new SearchShopVo();
            shopVo.setShopId(String.valueOf(i));
            shopVo.setShopLogo("http://img4.duitang.com/uploads/item/201407/18/20140718193511_XauHR.thumb.700_0.jpeg");
            shopVo.setShopAddr("示例市示例区示例路1号");
            shopVo.setShopIsFocus("0");
            shopVo.setShopMainTypes("保健食品");
            shopVo.setShopTime("09:30-18:00");
            shopVo.setShopFocusNum("8888");
            shopVo.setShopName("示例食品店");
            shopList.add(shopVo);
        }
        return shopList;
    }

    /**
     * 搜索方法
     */
    public void keywordSearch(String keyword){
        // Resetting curPage to 1 makes the page-1 response replace the list rather than append to
        // it.
        curPage = 1 ;
        keywordSearch(1,keyword);
    }

    /**
     * 搜索店铺列表
     */
    private void keywordSearch(final int page, String keyword) {
        // Stored so that later pull gestures repeat the same search.
        this.keyword = keyword ;
        StringBuffer sbf = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
        sbf.append("/appInterface.php?m=home&s=home_search&version=3.0");
        executeRequest(
                new JsonObjectRequest(
                        Request.Method.POST,
                        sbf.toString(),
                        getGoodsParams(page,keyword),
                        goodsResponseListener(page),
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                // On a network error the spinner stops and paging falls back to
                                // pull-down only, so pull-up stays off until a request succeeds.
                                showErrortoast();
                                pullToRefreshListView.onRefreshComplete();
                                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                            }
                        }));
    }

    /**
     * Body fields are search_type "1", the keyword and the page as a string; if building the
     * object throws, null is returned instead of a partial object.
     */
    private JSONObject getGoodsParams(int page,String keyword) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("search_type","1");
            jsonObject.put("keywords", keyword);
            jsonObject.put("page", String.valueOf(page));
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * The page is captured here so the response can be matched against curPage when it arrives.
     */
    private Response.Listener<JSONObject> goodsResponseListener(final int page) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    pullToRefreshListView.onRefreshComplete();
                    // A successful reply enables both pull directions, which makes pull-up paging
                    // available.
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    // A result of "0" means success; any other value shows the server's message
                    // and leaves the list as it was.
                    if ("0".equals(jsonobject.optString("result"))) {
                        Log.d("请求返回",jsonobject.toString());
                        JSONArray jsonArray = jsonobject.optJSONArray("list");
                        List<SearchShopVo> tempList = new ArrayList<SearchShopVo>();
                        // A missing or empty array still reaches refreshListUI as an empty list:
                        // for page 1 this clears the list and shows the no-data text, and for a
                        // next page it appends nothing but still advances curPage.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.optJSONObject(i);
                                SearchShopVo searchShopVo = new SearchShopVo();
                                searchShopVo.setShopAddr(jsonObj.optString("addr"));
                                searchShopVo.setShopId(jsonObj.optString("userid"));
                                searchShopVo.setShopName(jsonObj.optString("company"));
                                searchShopVo.setShopMainTypes(jsonObj.optString("main_pro"));
                                // Opening hours are joined as start-end, so "09:30" and "18:00"
                                // become "09:30-18:00".
                                searchShopVo.setShopTime(jsonObj.optString("start_time") + "-" + jsonObj.optString("end_time"));
                                searchShopVo.setShopIsFocus(jsonObj.optString("view_times"));
                                searchShopVo.setShopFocusNum(jsonObj.optString("view_times"));
                                searchShopVo.setShopLogo(jsonObj.optString("logo"));
                                tempList.add(searchShopVo);
                            }
                        }else {
                            ToastUtils.showToast(getActivity(), "暂无数据");
                        }
                        refreshListUI(page,tempList);
                    }else {
                        ToastUtils.showToast(getActivity(), jsonobject.optString("message"));
                    }
                } catch (Exception ex) {
                    showErrortoast();
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Replaces the list when page equals curPage and is 0 or 1, and appends when page is exactly
     * curPage + 1. Any other response leaves shopList as it is. Example: with curPage 2, a page-3
     * response appends and sets curPage to 3; a second page-3 response then matches neither branch
     * and is ignored.
     */
    public void refreshListUI(int page,List<SearchShopVo> tempList) {
        if (curPage == page && (page == 1 || page == 0)){
            curPage = 1;
            shopList = tempList;
        } else if (curPage == page - 1){
            curPage = page;
            shopList.addAll(tempList);
        }
        // The adapter is created on the first result; later results hand it the current list and
        // notify it.
        if (shopListAdapter == null) {
            shopListAdapter = new ShopListAdapter(getActivity(), shopList);
            pullToRefreshListView.setAdapter(shopListAdapter);
            pullToRefreshListView.invalidate();
        } else {
            shopListAdapter.setShopList(shopList);
            shopListAdapter.notifyDataSetChanged();
        }

        // Whichever of the list and the no-data text is shown, the other is hidden, based on
        // whether shopList has any items.
        if ((shopList != null && shopList.size() > 0)){
            pullToRefreshListView.setVisibility(View.VISIBLE);
            tv_no_accord_data.setVisibility(View.GONE);
        }else{
            pullToRefreshListView.setVisibility(View.GONE);
            tv_no_accord_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * 跳转到广告详情
     */
    private void TarnslateToAdvtisingActivity(String url) {
        // Opens the web view screen, passing the address under the "url" extra.
        Intent intent = new Intent(getActivity(), HasClosePointWebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
