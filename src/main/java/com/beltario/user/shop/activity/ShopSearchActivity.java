/*
 * Searches either nearby shops or nearby goods by keyword and shows the results in one
 * pull-to-refresh list. A popup picks the search mode in seach_type, and the keyboard's search
 * action copies the text into keyword. It then calls refrashShopData or refrashGoodsData, which
 * reset paging and post a JSON request. The response listeners parse each page into suroundlist or
 * goodsList, bind an adapter and install the click and refresh listeners for that mode. Both modes
 * share keyword, page, totalpage and isFirst, so a refresh method must reset them before each new
 * first-page request.
 */
package com.beltario.user.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.shop.adapter.GoodsListAdapter;
import com.beltario.user.shop.adapter.SuroundListAdapter;
import com.beltario.user.shop.data.SuroundShopsBean;
import com.beltario.user.shop.vo.GoodsVo;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 商圈搜索店铺
 */
public class ShopSearchActivity extends UserVolleyBaseActivity implements View.OnClickListener {

    /**
     * One map per shop row, holding every key of the row's JSON object with string values.
     * Refreshes and first-page responses replace it with a new list; later shop pages append to
     * it.
     */
    private List<Map<String,Object>> suroundlist;
    /**
     * Created only when a first shop page has at least one row; later pages hand it the grown list
     * through setlist.
     */
    private SuroundListAdapter myadapter ;

    private LinearLayout ll_search_type;
    private EditText et_search_content;
    private PullToRefreshListView pull_shop;

    /**
     * Set only when a search is submitted, so paging keeps using the last submitted text even if
     * the field has been edited since.
     */
    private String keyword = "";

    private TextView tx_top_right, tv_search_type;
    PopupWindow standardPopWindow;
    /**
     * Picks the branch of the shop response listener: true means the response is a first page that
     * replaces the list, false means it is a later page that is appended. The refresh methods set
     * it to true, and only a non-empty first shop page sets it to false; the goods listener tests
     * page == 1 instead.
     */
    private boolean isFirst = true;

    /**
     * Page count reported by the server; pull-up loads another page only while it is greater than
     * page.
     */
    private int totalpage = 0;
    /**
     * One-based page number sent in both request bodies; it is set back to 1 by each refresh and
     * raised by one before each next-page request.
     */
    private int page = 1;

    /**
     * "1" selects the shop search and "2" the goods search; it starts as "2", so goods are
     * searched until the user switches. The shop request also sends it to the server.
     */
    private String seach_type = "2";

    /**
     * Created lazily on the first goods page and reused afterwards.
     */
    private GoodsListAdapter goodsListAdapter;

    private List<GoodsVo> goodsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopsearch);
        ll_search_type = (LinearLayout)findViewById(R.id.ll_search_type);
        et_search_content = (EditText) findViewById(R.id.et_search_content);
        pull_shop = (PullToRefreshListView)findViewById(R.id.pull_shop);
        tx_top_right = (TextView)findViewById(R.id.tx_top_right);
        tv_search_type = (TextView)findViewById(R.id.tv_search_type);

        ll_search_type.setOnClickListener(this);
        tx_top_right.setOnClickListener(this);

        // Built up front, so the popup's click listeners already exist before the mode selector is
        // first tapped.
        initStandardPopWindow();

        et_search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) et_search_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Input made only of spaces is rejected, but a non-blank entry is stored as
                    // typed, with its spaces kept.
                    if (et_search_content.getText().toString().trim().length()>0) {
                        // Any other seach_type value does nothing here, though the call still
                        // returns true.
                        if ("1".equals(seach_type)) {
                            keyword = et_search_content.getText().toString();
                            refrashShopData();
                        } else if ("2".equals(seach_type)) {
                            keyword = et_search_content.getText().toString();
                            refrashGoodsData();
                        }
                    }else {
                        ToastUtils.showToast(mContext, "搜索内容不能为空");
                    }
                    // Returning true consumes the search action; every other editor action returns
                    // false and is left to the default handling.
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Builds the popup only once, guarded by the null check, so showSwitchProperty can call this
     * on every tap. The popup is focusable and touchable outside, and its transparent area
     * dismisses it on a tap. Its two option views send their clicks to this activity's onClick.
     */
    private void initStandardPopWindow() {
        int width = AbViewUtil.getDeviceWH(this)[0];
        if (standardPopWindow == null) {
            View popview = LayoutInflater.from(this).inflate(R.layout.dialog_shop_search, null);
            standardPopWindow = new PopupWindow(popview, width, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView tv_search_shop = (TextView) popview.findViewById(R.id.tv_search_shop);
            TextView tv_search_goods = (TextView) popview.findViewById(R.id.tv_search_goods);
            standardPopWindow.setFocusable(true);
            standardPopWindow.setOutsideTouchable(true);

            tv_search_shop.setOnClickListener(this);
            tv_search_goods.setOnClickListener(this);

            View ll_spec_bg = popview.findViewById(R.id.v_tran_area);
            ll_spec_bg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    standardPopWindow.dismiss();

                }
            });
        }
    }



    /**
     * Posts the shop query to the shop server host and port with the body from getShopParams,
     * which reads the current page. On failure the list is hidden only when no rows are loaded
     * yet, so a failed later page keeps the rows already shown. The mode drops to pull-down only,
     * which stops further paging.
     */
    private void initShopData() {

        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort())
                .append("/appInterface.php?m=shop&s=nearby_shop&version=3.0").toString();
        executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getShopParams(), ShopResponseListener(), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (suroundlist==null||suroundlist.size()==0){
                    ((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
                    pull_shop.setVisibility(View.GONE);
                }
                showErrortoast();
                pull_shop.onRefreshComplete();
                pull_shop.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            }
        }));

    }
    /**
     * Every value is sent as a string, and category and sort are always empty. If building the
     * body throws, the method returns null in place of the request body.
     */
    private JSONObject getShopParams() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("smallUnitCode",
                    String.valueOf(Tools.getValue("smallCommunityCode")));
            jsonObject.put("category", "");
            jsonObject.put("page",String.valueOf(page) );
            jsonObject.put("sort", "");
            jsonObject.put("seach_type", seach_type);
            jsonObject.put("keywords", keyword);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }
    /**
     * Handles one shop page in one of two branches chosen by isFirst. A later page is appended,
     * while a first page builds a new list and a new adapter. Any exception, including a
     * non-numeric page count, falls into the catch, which shows the message view and hides the
     * list.
     */
    private Response.Listener<JSONObject> ShopResponseListener() {
        return new Response.Listener<JSONObject>() {
            @SuppressWarnings({"deprecation", "unused"})
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // Ends the refresh animation, enables both pull directions and shows the list
                    // before parsing; the checks below then narrow the mode when no further page
                    // exists.
                    pull_shop.onRefreshComplete();
                    pull_shop.setMode(PullToRefreshBase.Mode.BOTH);
                    pull_shop.setVisibility(View.VISIBLE);
                    TextView tx_message = (TextView)findViewById(R.id.tx_message);
                    tx_message.setVisibility(View.GONE);
                    // Later pages read the rows from the "shoplist" array and append them to the
                    // list the adapter already holds. The branch then installs its listeners again
                    // and returns early, so isFirst stays false.
                    if(!isFirst){
                        totalpage = Integer.parseInt(jsonobject.get("pageNum").toString());
                        if (jsonobject.has("pageNum")) {
                            totalpage = Integer.parseInt(jsonobject.get("pageNum").toString());
                            // For example, with pageNum 3 and page 3, pull-up is switched off
                            // because no further page exists.
                            if (totalpage <= page) {
                                pull_shop.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                            }
                        } else {
                            pull_shop.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        }
                        JSONArray jsonarr = jsonobject.getJSONArray("shoplist");

                        for (int i = 0; i < jsonarr.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject jsonObj = jsonarr.getJSONObject(i);
                            Iterator<?> it = jsonObj.keys();
                            while (it.hasNext()) {
                                String key=(String) it.next();
                                String value;
                                // JSON nulls are kept as the text "null"
                                if (jsonarr.getJSONObject(i).isNull(key)) {
                                    value="null";
                                }else {
                                    value = jsonObj.getString(key);
                                }
                                map.put(key, value);
                            }
                            // Appends to the same list object that the item-click listeners read
                            // from.
                            suroundlist.add(map);
                        }
                        myadapter.setlist(suroundlist);
                        myadapter.notifyDataSetChanged();

                        pull_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    Intent intent = new Intent(mContext, GoodsListActivity.class);
                                    // The click position is reduced by one to index suroundlist,
                                    // so position 1 opens row 0.
                                    intent.putExtra("shop_id", suroundlist.get(position-1).get("userid").toString());
                                    intent.putExtra("shop_name", suroundlist.get(position-1).get("company").toString());
                                    // The whole row map goes to the next screen as a serializable
                                    // extra; its keys and values are strings.
                                    intent.putExtra("shopinfo", (Serializable) suroundlist.get(position - 1));
                                    intent.putExtra("isSuround", true);
                                    startActivity(intent);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                    showErrortoast();
                                    pull_shop.onRefreshComplete();
                                }
                            }
                        });

                        pull_shop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                if (NetWorkUtils.isConnect(mContext)) {
                                    refrashShopData();
                                } else {
                                    showErrortoast();
                                    pull_shop.onRefreshComplete();
                                }
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                // On later pages pull-up keeps loading while pages remain, for
                                // example page 2 of 4 moves on to page 3.
                                if (totalpage > page) {
                                    page++;
                                    initShopData();
                                }
                            }
                        });
                        return;
                    }
                    // A first page always starts a new list, dropping any rows from an earlier
                    // search.
                    suroundlist = new ArrayList<Map<String, Object>>();
                    if (jsonobject.has("pageNum")) {
                        totalpage = Integer.parseInt(jsonobject.get("pageNum").toString());
                        if (totalpage<=page) {
                            pull_shop.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                        }
                    }else {
                        pull_shop.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    }
                    // First pages read their rows from the "list" array, and a response without it
                    // is treated as empty. The values are read with optString, so a key holding an
                    // odd value type does not throw.
                    if (jsonobject.has("list")) {
                        JSONArray jsonarr = jsonobject.getJSONArray("list");
                        for (int i = 0; i < jsonarr.length(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            JSONObject jsonObj = jsonarr.getJSONObject(i);
                            Iterator<?> it = jsonObj.keys();
                            SuroundShopsBean ssBean = new SuroundShopsBean();

                            while (it.hasNext()) {
                                String key = (String) it.next();
                                String value = jsonObj.optString(key) ;
                                map.put(key, value);
                            }
                            suroundlist.add(map);
                        }
                    }

                    // No rows shows the message view and leaves isFirst true, so the next response
                    // is again handled as a first page.
                    if (suroundlist.size() == 0) {
                        pull_shop.setVisibility(View.GONE);
                        tx_message.setVisibility(View.VISIBLE);
                        pull_shop.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                    } else if (suroundlist.size() > 0) {
                        // A new adapter is bound for each non-empty first page, which resets the
                        // list's scroll position.
                        myadapter = new SuroundListAdapter(mContext, suroundlist);
                        pull_shop.setAdapter(myadapter);
                        pull_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    Intent intent = new Intent(mContext, GoodsListActivity.class);
                                    intent.putExtra("shop_id",suroundlist.get(position-1).get("userid").toString());
                                    intent.putExtra("shop_name",suroundlist.get(position-1).get("company").toString());
                                    intent.putExtra("shopinfo", (Serializable) suroundlist.get(position - 1));
                                    intent.putExtra("isSuround", true);
                                    startActivity(intent);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                    showErrortoast();
                                    pull_shop.onRefreshComplete();
                                }
                            }
                        });

                        pull_shop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                if (NetWorkUtils.isConnect(mContext)) {
                                    refrashShopData();
                                } else {
                                    showErrortoast();
                                    pull_shop.onRefreshComplete();
                                }
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                // This first-page listener can only move from page 1 to page 2.
                                // The later-page branch then replaces it with the listener that
                                // keeps paging while totalpage > page.
                                if (totalpage>1 && page==1) {
                                    page++;
                                    initShopData();
                                }
                            }
                        });

                    // The only place the flag becomes false, after a non-empty first page is
                    // bound.
                    isFirst = false;
                    }
                } catch (Exception ex) {
                    ((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
                    pull_shop.setVisibility(View.GONE);
                    showErrortoast();
                    ex.printStackTrace();
                }
            }
        };
    }


    /**
     * Toggles the mode popup below the tapped view. The negative offsets, 12 dp and 10 dp
     * converted to pixels, shift it left and up from the anchor.
     */
    public void showSwitchProperty(View view) {
        initStandardPopWindow();
        if (!standardPopWindow.isShowing()) {
            int offx = -AbViewUtil.dip2px(mContext, 12);
            int offy = -AbViewUtil.dip2px(mContext, 10);
            standardPopWindow.showAsDropDown(view, offx, offy);
        } else {
            standardPopWindow.dismiss();
        }
    }

    /**
     * The order matters: page must be back at 1 and isFirst true before initShopData, because
     * getShopParams reads page and the listener branches on isFirst.
     */
    public void refrashShopData(){
        totalpage = 0;
        page = 1;
        suroundlist = new ArrayList<Map<String,Object>>();
        isFirst = true;
        initShopData();
    }

    /**
     * Resets the shared paging before loading; the goods listener treats page 1 as a replacement
     * of goodsList.
     */
    public void refrashGoodsData(){
        totalpage = 0;
        page = 1;
        goodsList = new ArrayList<GoodsVo>();
        isFirst = true;
        loadProductList();
    }

    /**
     * Posts the goods query using the server prefix-and-port URL and the body from getproductinfo.
     * Unlike the shop error path, a failure here always hides the list, even when pages are
     * already loaded.
     */
    public void loadProductList() {
        StringBuffer sbf = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
        sbf.append("/appInterface.php?m=shop&s=nearby_good_search&version=3.0");
        executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getproductinfo(), productResponseListener(), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
                pull_shop.setVisibility(View.GONE);
                pull_shop.onRefreshComplete();
                pull_shop.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            }
        }));

    }

    /**
     * Sends only the community code, page and keyword; the mode is implied by the goods endpoint.
     * If building the body throws, the method returns null.
     */
    public JSONObject getproductinfo() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("smallUnitCode", String.valueOf(Tools.getValue("smallCommunityCode")));
            jsonObject.put("page", String.valueOf(page));
            jsonObject.put("keywords", keyword);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * A result of "0" is success, and any other result shows the message view. A failure whose
     * message is not the server's no-data text is also shown as a toast.
     */
    private Response.Listener<JSONObject> productResponseListener() {
        return new Response.Listener<JSONObject>() {
            @SuppressWarnings("deprecation")
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    System.out.println(jsonobject.toString());
                    pull_shop.onRefreshComplete();
                    pull_shop.setMode(PullToRefreshBase.Mode.BOTH);

                    if ("0".equals(jsonobject.optString("result"))) {
                        // When total_pages is absent, the value from the previous response or the
                        // last reset is kept.
                        if (jsonobject.has("total_pages")) {
                            totalpage = jsonobject.optInt("total_pages");
                        }
                        JSONArray shopArray = jsonobject.optJSONArray("list");
                        // An empty or missing list is treated as no data, even on a later page,
                        // which hides rows already loaded.
                        if (shopArray != null && shopArray.length() > 0) {
                            TextView tx_message = (TextView)findViewById(R.id.tx_message);
                            tx_message.setVisibility(View.GONE);
                            pull_shop.setVisibility(View.VISIBLE);
                            // Page 1 builds a new goodsList, and later pages append to the
                            // existing one; both branches map the same JSON fields onto GoodsVo.
                            if (page==1) {
                                goodsList = new ArrayList<GoodsVo>();

                                if (shopArray != null) {
                                    for (int i = 0; i < shopArray.length(); i++) {
                                        JSONObject goodsObj = shopArray.optJSONObject(i);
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
                                        goodsList.add(goodsVo);

                                    }
                                }
                            } else{
                                if (shopArray != null) {
                                    for (int i = 0; i < shopArray.length(); i++) {
                                        JSONObject goodsObj = shopArray.optJSONObject(i);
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
                                        goodsList.add(goodsVo);

                                    }
                                }
                            }
                            if (goodsList != null) {
                                refreshProductUI(goodsList);
                            } else {
                                tx_message.setVisibility(View.VISIBLE);
                                pull_shop.setVisibility(View.GONE);
                            }
                        } else {//无商品数据的情况
                            ((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
                            pull_shop.setVisibility(View.GONE);
                        }
                    }else if("暂无数据".equals(jsonobject.optString("message"))){
                        ((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
                        pull_shop.setVisibility(View.GONE);
                    } else {
                        ToastUtils.showToast(mContext, jsonobject.optString("message"));
                        ((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
                        pull_shop.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    TextView tx_message = (TextView)findViewById(R.id.tx_message);
                    tx_message.setVisibility(View.VISIBLE);
                    pull_shop.setVisibility(View.GONE);
                    ex.printStackTrace();
                }

            }
        };
    }

    /**
     * Binds goodsList and installs the goods listeners after each successful page. Pull-up is
     * switched off when the last page is reached: for example, total_pages 2 after loading page 2.
     * When total_pages is 0 the mode stays in both directions, but onPullUpToRefresh still loads
     * nothing because 0 > 1 fails.
     */
    public void refreshProductUI(final List<GoodsVo> tempList) {
        if (totalpage==page){
            pull_shop.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        }
        // The adapter is created once and reused for later pages and searches. Its list is swapped
        // and refreshed instead, and it is attached to the list again for a first page.
        if (goodsListAdapter == null) {
            goodsListAdapter = new GoodsListAdapter(mContext, goodsList);
            pull_shop.setAdapter(goodsListAdapter);
        } else {
            goodsListAdapter.setGoodsList(goodsList);
            if (page == 1) {
                pull_shop.setAdapter(goodsListAdapter);
            }
            goodsListAdapter.notifyDataSetChanged();
        }
        // Offsets the position by one, as in the shop list, then looks up the product's shop
        // before opening its detail screen.
        pull_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GoodsVo goodsVo = goodsList.get(position-1);
                findShopId(goodsVo.getGoodsId());
            }
        });
        pull_shop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkUtils.isConnect(mContext)) {
                    refrashGoodsData();
                } else {
                    showErrortoast();
                    pull_shop.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raises page before loading, because getproductinfo reads it; for example page 1
                // of 3 requests page 2.
                if (totalpage > page) {
                    page++;
                    loadProductList();
                }
            }
        });
    }

    /**
     * Asks the server which shop sells the product with the given id. On result "0" it opens the
     * detail screen with the product id and the returned shopCode; otherwise it shows the server
     * message. If adding pid throws, the error is only printed and the request is still sent.
     */
    private void findShopId(final String productId){
        StringBuffer sbf = new StringBuffer(UrlConstants.getShopPrefixAndPortUrl());
        JSONObjectUtil param = new JSONObjectUtil();

        try {
            param.put("pid", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sbf.append("/appInterface.php?m=product&s=getShopByPid&version=3.0");
        executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {

                if ("0".equals(jsonobject.optString("result"))) {
                    Intent intent=new Intent(mContext,ShopGoodsDetailActivity.class);
                    intent.putExtra("productId", productId);
                    intent.putExtra("shopId", jsonobject.optString("shopCode"));
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(mContext, jsonobject.optString("message"));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                showErrortoast();
            }
        }));

    }

    /**
     * Maps the popup's two tag strings to seach_type, while any other tag only changes the label.
     * The current results are not reloaded: the new mode applies on the next search, and the old
     * mode's refresh listeners stay until then.
     */
    public void showFragment(String tag) {
        if ("店铺".equals(tag)) {
            seach_type = "1";
        } else if ("商品".equals(tag)) {
            seach_type = "2";
        }
        if (standardPopWindow != null) {
            standardPopWindow.dismiss();
        }
        tv_search_type.setText(tag);
    }

    @Override
    public void onClick(View v) {
        // Both tx_top_right and tv_cancel close the screen, while the two popup option ids switch
        // the search mode.
        switch (v.getId()) {
            case R.id.ll_search_type:
                showSwitchProperty(v);
                break;
            case R.id.tx_top_right:
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_search_shop:
                showFragment("店铺");
                break;
            case R.id.tv_search_goods:
                showFragment("商品");
                break;
            default:
                break;
        }
    }
}
