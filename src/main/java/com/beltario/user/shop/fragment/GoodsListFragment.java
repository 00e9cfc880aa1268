/*
 * Shows one shop's products as a paged, pull-to-refresh list and opens a product detail screen
 * when an item is tapped. Each onResume calls initData, which goes through loadProductList(String)
 * to decide whether page 1 must be requested. loadProductList(int) posts a JSON request whose body
 * comes from getproductinfo; productResponseListener parses the reply into GoodsVo items and
 * passes them to refreshProductUI, which either replaces goodsList or appends to it. The fragment
 * reads shop data from its host GoodsListActivity and writes product classes back to it, so it
 * only works inside that activity.
 */
package com.beltario.user.shop.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.shop.activity.GoodsListActivity;
import com.beltario.user.shop.activity.ShopGoodsDetailActivity;
import com.beltario.user.shop.adapter.GoodsListAdapter;
import com.beltario.user.shop.vo.GoodsVo;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.volley.VolleyErrorHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家全部商品列表
 */
@SuppressLint("ValidFragment")
public class GoodsListFragment extends UserVolleyBaseFragment {

    /**
     * Inflated once and reused on every later onCreateView call.
     */
    private View view;// 根view
    private LayoutInflater inflater;

    PullToRefreshListView mListView;// 商品列表
    private GoodsListAdapter goodsListAdapter;
    private List<GoodsVo> goodsList;
    private int totalnum = 0;
    /**
     * Last page merged into goodsList; a reply is appended only when it is for the page after this
     * one.
     */
    private int curPage = 1;
    /**
     * Taken from total_pages in the last successful reply; stays 0 until one arrives.
     */
    private int totalPage = 0;
    GoodsListActivity goodsListActivity;

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Category filter sent as class_id, and compared in loadProductList(String) to decide whether
     * a reload is needed.
     */
    public String classId;
    /**
     * Sent as the sort parameter on each request; changing it through setSort does not reload the
     * list by itself.
     */
    public String sort = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast to the concrete host type; attaching this fragment to any other activity throws
        // ClassCastException here.
        goodsListActivity = (GoodsListActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // initView runs only on first inflation, so listeners are not attached twice when the view
        // is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_goods_list, null);
            initView();
        }
        // A reused view may still be attached to its old parent, and a view with a parent cannot
        // be added again; note that removeAllViewsInLayout clears every child of that parent, not
        // just this view.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * When true, the next loadProductList(String) call requests page 1 whatever the class; a
     * successful reply sets it back to false.
     */
    public boolean isRefresh = false;

    public void initView() {
        mListView = (PullToRefreshListView) view.findViewById(R.id.listv_show_shop);
        mListView.setOnScrollListener(new PauseOnScrollListener(PictureHelper.getImageLoader(), true, true));

        // BOTH enables pull-down for reload and pull-up for the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        ll_list = (RelativeLayout) view.findViewById(R.id.ll_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The click position is one past the goodsList index, so tapping the first product
                // gives arg2 = 1 and index 0.
                GoodsVo goodsVo = goodsList.get(arg2 - 1);
                Intent intent = new Intent(getActivity(), ShopGoodsDetailActivity.class);
                intent.putExtra("productId", goodsVo.getGoodsId());
                // The shop id comes from shopinfo's userid when shopinfo has at least one entry,
                // otherwise from myCollectShopData's id.
                if (goodsListActivity.shopinfo != null && goodsListActivity.shopinfo.size() >= 1) {
                    intent.putExtra("shopId", goodsListActivity.shopinfo.get("userid").toString());
                } else {
                    intent.putExtra("shopId", goodsListActivity.myCollectShopData.get("id").toString());
                }
                startActivityForResult(intent, 1001);
            }
        });
        //商品列表
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Reset before the request so the page 1 reply takes the replace branch in
                // refreshProductUI.
                curPage = 1;
                loadProductList(1);
            }

            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // With curPage 2 and totalPage 3, page 3 is requested; with curPage 3 nothing is
                // loaded and the last-page toast runs instead.
                if (curPage + 1 <= totalPage) {
                    loadProductList(curPage + 1);
                } else {
                    // Posted rather than run inline, so it runs on a later pass of the main thread
                    // after this callback returns.
                    handler.post(runnable);
                }
            }
        });
    }

    Handler handler = new Handler();

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 已到最后一页时的提示
            ToastUtils.showToast(goodsListActivity, "已是最后一页");
            // Without a request nothing else ends the pull, so the indicator is stopped here.
            mListView.onRefreshComplete();
            if (goodsListAdapter != null) {
                goodsListAdapter.notifyDataSetChanged();
            }
        }
    };

    private RelativeLayout ll_list;

    public void initData() {
        loadProductList(classId);
    }

    /**
     * With items already shown for class 5, a call with 5 or null sends nothing, while a call with
     * 7 stores 7 and requests page 1; an empty list always triggers page 1.
     */
    public void loadProductList(String classId) {
        if (isRefresh) {
            loadProductList((curPage = 1));
        }
        if (goodsList == null || goodsList.size() == 0) {
            this.classId = classId;
            loadProductList((curPage = 1));
        } else {
            if (classId != null && !classId.equals(this.classId)) {
                this.classId = classId;
                loadProductList((curPage = 1));
            }
        }
        // Stored even when no request was made, including null.
        this.classId = classId;
    }

    public void loadProductList(int page) {
        StringBuffer sbf = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
        sbf.append("/appInterface.php?m=product&s=nearby_shop_product&version=3.0");
        // The failure callback ends the pull indicator, shows the Volley error message and a
        // toast, and dismisses the dialog.
        executeRequest(new JsonObjectRequest(
                Request.Method.POST, sbf.toString(), getproductinfo(page),productResponseListener((page)),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mListView.onRefreshComplete();
                        VolleyErrorHelper.getMessage(error, goodsListActivity);
                        showErrortoast();
                        dismissdialog();
                    }
                }));
    }

    /**
     * 获取请求商品列表参数
     */
    public JSONObject getproductinfo(int page) {
        // Returns null when building the body throws, for example when both shopinfo and
        // myCollectShopData are null.
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            // Here only null is checked, so an empty shopinfo map is still read for userid.
            if (goodsListActivity.shopinfo != null) {
                jsonObject.put("shopCode", goodsListActivity.shopinfo.get("userid").toString());
            } else {
                jsonObject.put("shopCode", goodsListActivity.myCollectShopData.get("id").toString());
            }
            jsonObject.put("sort", sort);
            jsonObject.put("page", String.valueOf(page));
            jsonObject.put("search_type", "2");
            jsonObject.put("keywords", "");
            jsonObject.put("phone", Tools.getValue("registerMobile"));
            // Holds whatever classId is at send time, possibly null.
            jsonObject.put("class_id", classId);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * page is captured so each reply knows which page it answers, however replies are ordered.
     */
    private Response.Listener<JSONObject> productResponseListener(final int page) {
        return new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonobject) {
                try {
                    mListView.onRefreshComplete();
                    // With totalPage 3, a reply for page 4 only shows the last-page toast; before
                    // the first success totalPage is 0 and this never fires.
                    if (page > totalPage && totalPage > 0) {
                        ToastUtils.showToast(goodsListActivity, "已是最后一页");
                    } else {
                        // result "0" marks success; any other value shows the server's message.
                        if ("0".equals(jsonobject.optString("result"))) {
                            // Falls back to 0 when total_pages is missing.
                            totalPage = jsonobject.optInt("total_pages", 0);
                            isRefresh = false;
                            goodsListActivity.productClass = jsonobject.optJSONArray("product_class");
                            jsonobject.optJSONArray("shop_info");

                            JSONArray thisShopProArray = jsonobject.optJSONArray("product_list");
                            List<GoodsVo> tempList = new ArrayList<GoodsVo>();
                            // If product_list is absent the list is left as it was; an empty array
                            // still reaches refreshProductUI and, for page 1, empties it.
                            if (thisShopProArray != null) {
                                for (int i = 0; i < thisShopProArray.length(); i++) {
                                    JSONObject goodsObj = thisShopProArray.optJSONObject(i);
                                    GoodsVo goodsVo = new GoodsVo();
                                    goodsVo.setGoodsId(goodsObj.optString("id"));
                                    goodsVo.setGoodsName(goodsObj.optString("name"));
                                    goodsVo.setGoodsPic(goodsObj.optString("pic"));
                                    goodsVo.setGoodsPrice(goodsObj.optString("price"));
                                    goodsVo.setGoodsMarketPrice(goodsObj.optString("market_price"));
                                    goodsVo.setGoodsStarLevel(goodsObj.optString("star"));
                                    goodsVo.setGoodsLimitStatus(goodsObj.optString("limit_status"));
                                    goodsVo.setGoodsStock(goodsObj.optString("stock"));
                                    goodsVo.setIsNew(goodsObj.optString("is_new"));
                                    tempList.add(goodsVo);
                                }
                                refreshProductUI(page, tempList);
                            }

                            // The host's class list is redrawn from productClass only while its
                            // isLoadClass flag is false.
                            if (!goodsListActivity.isLoadClass) {
                                goodsListActivity.refreshProductClassUI();
                            }
                        } else {
                            ToastUtils.showToast(goodsListActivity, jsonobject.optString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 刷新商品列表UI
     */
    public void refreshProductUI(int page, List<GoodsVo> tempList) {
        // Page 1 while curPage is 1 replaces the list; a page equal to curPage + 1 is appended and
        // curPage advances. With curPage 2, a page 3 reply is appended and curPage becomes 3; a
        // repeat page 3 reply then matches neither branch and is dropped.
        if (curPage == page && curPage == 1) {
            goodsList = tempList;
        } else if (curPage == (page - 1)) {
            curPage = page;
            goodsList.addAll(tempList);
        }
        // The adapter is created on the first data and afterwards given the current list and
        // notified.
        if (goodsListAdapter == null) {
            goodsListAdapter = new GoodsListAdapter(goodsListActivity, goodsList);
            mListView.setAdapter(goodsListAdapter);
        } else {
            goodsListAdapter.setGoodsList(goodsList);
            goodsListAdapter.notifyDataSetChanged();
        }
    }

}
