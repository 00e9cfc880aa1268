/*
 * Shows a paged, pull-to-refresh list of rental houses, loaded either by the device's current
 * location or by a province, city and district the user picks, and narrowed by price, room count,
 * source, house type and a search key. Each request is built from shared filter fields and sent
 * through executeRequest. Every list response lands in processData, which rebuilds orderList when
 * isFirst is true or appends to it otherwise, and then rewires the pull-down and pull-up handlers.
 * areaMethod decides which of the two list endpoints each reload uses. On start the last cached
 * first-page response is shown, then a fresh location-based request replaces it. Province, city
 * and district lists come from a chain of dialogs that each fetch the next level on demand, and
 * house types are fetched once for their popup.
 */
package com.beltario.user.renthouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.beltario.user.R;
import com.beltario.user.application.VicinityApplication;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.base.common.utils.sharedpreferences.SharedPreferencesUtil;
import com.beltario.user.renthouse.adapter.HouseTypeAdapter;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.NetWorkUtils;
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

/**
 * @Description:租房列表
 */
public class HouseListAvtivity extends UserVolleyBaseActivity implements OnClickListener {
    Context mContext;
    /**
     * The province and city names here are taken from the application's location data and feed the
     * position-based request. The ids are set by the dialogs and build the areaPath for the
     * area-based request.
     */
    String provinceId="",provinceName="",cityId="",cityName="",city="",province="";//省id，省name，市id，市name
    String bdArea="",areaName="",areaId="";//百度定位当前所在区域
    /**
     * Every reload branch checks this field to choose between the two endpoints. It becomes "1"
     * after an area is picked from a dialog or from the area popup, and no code in this class sets
     * it back to "0".
     */
    String areaMethod = "0";//区域方式 0：百度定位；1：指定省市区
    /**
     * Set to 1 in onCreate and on every fresh load, and sent as pageIndex. Pull-up compares it
     * with totalnum to decide whether another page exists.
     */
    public int page = 0;// 分页
    /**
     * Holds the totalPage value from the latest parsed response. It is reset to 0 on fresh loads
     * so that a stale value is not used before the reply arrives.
     */
    private int totalnum = 0;
    /**
     * When true, processData builds a new orderList and adapter from the response; when false it
     * appends to the existing list. Each page-1 request sets it to true first, and processData
     * sets it to false after a successful first-page parse.
     */
    private boolean isFirst = true;
    Gson gson = new Gson();

    /**
     * The popup click handlers read this field when an item is clicked, not when the popup was
     * opened, so it decides how the tapped position is interpreted.
     */
    String popType = ""; //popWindow类别 1 区域 2 价格 3 房间数 4 来源 5 房屋类型
    /**
     * Filter values sent with every list request. An empty string means "no limit" and is what
     * position 0 of each popup produces.
     */
    String roomNum = "" ,price = "",createSource = "",searchKey = "";
    /**
     * The row last chosen in each popup. It is passed to the popup adapters so the current choice
     * can be shown when the list reopens.
     */
    int rentPriceChooseIndex=0,roomChooseIndex=0,soureChooseIndex=0,areaChooseIndex = 0;
    /**
     * When true, the next first-page response is saved to SharedPreferences under "HouseRentList".
     * initHouseData sets it back to true, so each full reload refreshes the cache once.
     */
    boolean isStart = true;

    // 搜索
    boolean isSearch = false;
    /**
     * firstMillis starts at 0, and only onCreate compares against it.
     */
    private long firstMillis = 0;// 按钮被点击的第一时刻
    private long timeLong = 600;// 600ms内再次点击时间间隔


    ImageView img_back;
    LinearLayout area;
    TextView type_area, type_pay, type_room, type_origin,publish;
    TextView location;
    LinearLayout ll_parent;
    RelativeLayout rl_title, rl_search;
    TextView tv_search;
    EditText et_search;
    TextView tv_empty;

    PopWindowAdapter pAdapter;
    PopWindowAdapter2 pAdapter2;
    PullToRefreshListView mListView;
    HouseRentListAdapter ndAdapter;
    /**
     * Backing list for the house adapter. Each entry is one house: the string fields from the
     * response plus a "plist" list of picture maps.
     */
    List<Map<String, Object>> orderList;

    ListView mlistView;
    /**
     * Holds whichever province, city or district dialog is open last. The city and district
     * response listeners call show() on this field after filling their list.
     */
    Dialog dialog;
    /**
     * Rebound to a new adapter by the city and district dialogs. The response listeners notify
     * whichever adapter this field holds when the reply arrives.
     */
    CityAdapter cityAdapter;

    /**
     * Each entry maps every key of one district JSON object to its string value; the click
     * handlers read "id" and "name".
     */
    List<Map<String, String>> PList = new ArrayList<Map<String, String>>();//省列表
    List<Map<String, String>> cList = new ArrayList<Map<String, String>>();//市列表
    /**
     * Replaced with a new list each time the district dialog opens. The area popup also reads it,
     * so that popup shows the districts of the last chosen city and is empty until a city has been
     * chosen.
     */
    List<Map<String, String>> aList = new ArrayList<Map<String, String>>();//区列表

    /**
     * Source of the located province, city and area used for the position-based request.
     */
    private VicinityApplication vicinityApp;
    //租房类型
    TextView tv_type_rent_house;

    /**
     * The setup order matters: InitView creates orderList and the views before anything can call
     * processData. page is set to 1 before the cached data is processed, because processData
     * compares totalPage with page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_houserent);
        mContext = this;
        InitView();
        page = 1;
        initHouseType();
        // SystemClock.uptimeMillis is time since boot, so against the initial 0 the gap is almost
        // always above 600. For example, an uptime of 5000 gives a value of 5000, which passes the
        // check; only an uptime under 600 ms would skip loading.
        long secondMillis = SystemClock.uptimeMillis();
        long value = secondMillis - firstMillis;
        if (value > timeLong) { // 如果两次操作时间间隔大于600毫秒，则继续
            firstMillis = secondMillis;
            // The cached list is shown first. initHouseData then resets isFirst, so the network
            // reply replaces the cached rows instead of appending to them.
            getData();
            initHouseData();
        }
    }

    /**
     * Loads only from the local cache; the network load is started separately by initHouseData.
     */
    private void getData() {
        getDataFromCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Does nothing without a connection, in which case any cached list stays on screen. Otherwise
     * it resets paging and the cache flag, then always reloads by position, whatever areaMethod
     * holds.
     */
    public void initHouseData() {
        if (NetWorkUtils.isConnect(mContext)) {
            page = 1;
            isFirst = true;
            isStart = true;
            // Clears the list the current adapter is bound to, and the notify below makes the rows
            // disappear before the reply arrives.
            orderList.removeAll(orderList);
            if (ndAdapter != null) {
                ndAdapter.notifyDataSetChanged();
            }
            initBdLocationData(page);
        }
    }

    /**
     * Feeds the saved JSON through the same processData path as a live reply. A missing or empty
     * entry is skipped, and malformed JSON is only logged.
     */
    private void getDataFromCache() {
        String jsonStr = SharedPreferencesUtil.getString(mContext, "HouseRentList", null);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                processData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Wires every control and starts the province request. It also reads the located position
     * before any list request is built from province, city and bdArea.
     */
    public void InitView() {
        initProvince();

        publish = (TextView) findViewById(R.id.publish);
        // The publish button is shown only when the stored "usertype" value is exactly "1"; a null
        // or any other value hides it.
        if (Tools.getValue("usertype")!=null&&Tools.getValue("usertype").equals("1")) {
            publish.setVisibility(View.VISIBLE);
        }else {
            publish.setVisibility(View.GONE);
        }

        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        ImageView img_searsh = (ImageView) findViewById(R.id.img_search);
        img_searsh.setOnClickListener(this);

        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);

        // Handles the keyboard's search action. Blank input still sets isSearch and consumes the
        // event but sends no request; non-blank input restarts paging at 1 on the endpoint chosen
        // by areaMethod.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 对搜索事件做处理
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) et_search.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    isSearch = true;

                    // 对用户输入的搜索内容进行存储或者过滤操作
                    if (et_search.getText().toString().trim().length() > 0) {
                        // The untrimmed text is sent as searchKey, even though the check above
                        // uses the trimmed length.
                        searchKey = et_search.getText().toString();

                        // Both branches reset the same state and differ only in the endpoint, so a
                        // search stays within the currently selected area mode.
                        if (areaMethod.equals("1")) {
                            isFirst = true;
                            page = 1;
                            totalnum = 0;
                            orderList.removeAll(orderList);
                            initOrderData(page);
                            colseVirtualKeyboard(HouseListAvtivity.this);
                        } else {
                            isFirst = true;
                            page = 1;
                            totalnum = 0;
                            orderList.removeAll(orderList);
                            initBdLocationData(page);
                            colseVirtualKeyboard(HouseListAvtivity.this);
                        }

                    }
                    // Returning true consumes only the search action; any other editor action
                    // returns false and is handled by default behavior.
                    flag = true;
                }
                return flag;
            }
        });
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        publish.setOnClickListener(this);
        location = (TextView) findViewById(R.id.location);
        initGPSLocation();

        type_area = (TextView) findViewById(R.id.type_area);
        type_pay = (TextView) findViewById(R.id.type_pay);
        type_room = (TextView) findViewById(R.id.type_room);
        type_origin = (TextView) findViewById(R.id.type_origin);
        type_area.setOnClickListener(this);
        type_pay.setOnClickListener(this);
        type_room.setOnClickListener(this);
        type_origin.setOnClickListener(this);
        area = (LinearLayout) findViewById(R.id.area);
        img_back=(ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        area.setOnClickListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.list_house);
        tv_empty = (TextView) findViewById(R.id.tx_message);


        // Created here so that the cached load in onCreate and the later removeAll calls have a
        // list to work on.
        orderList = new ArrayList<Map<String, Object>>();
        // ndAdapter has not been assigned yet at this point; processData creates the adapter and
        // sets it on the list.
        mListView.setAdapter(ndAdapter);

        tv_type_rent_house = (TextView) findViewById(R.id.tv_type_rent_house);
        tv_type_rent_house.setOnClickListener(this);

    }

    /**
     * One dispatcher for all clickable views. Each filter tab stores its popType before opening a
     * popup, because the popup code branches on that field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // Opens the publish screen; there is no result handling, so the list is not refreshed
            // on return.
            case R.id.publish:
                Intent intent = new Intent(HouseListAvtivity.this,PublishHouseAvtivity.class);
                startActivity(intent);
                break;

            //搜索按键
            case R.id.img_search: {
                // Only swaps the title bar for the search bar; searching happens through the
                // keyboard's search action.
                rl_title.setVisibility(View.GONE);
                rl_search.setVisibility(View.VISIBLE);

                break;
            }
            //搜索取消按键
            case R.id.tv_search: {
                // Cancelling clears searchKey and the text but does not reload, so the current
                // results stay until the next load.
                rl_title.setVisibility(View.VISIBLE);
                et_search.setText("");
                searchKey = "";
                colseVirtualKeyboard(HouseListAvtivity.this);
                rl_search.setVisibility(View.GONE);

                break;
            }
            //打开地区列表
            case R.id.area:
                showPropertyDialog();
                break;
            //位置类型
            case R.id.type_area:
                // "1" routes to the district popup; the other tabs share showPopWindow2 and differ
                // only in popType.
                popType = "1";
                showPopWindow(mContext,ll_parent);
                break;
            case R.id.tv_type_rent_house:
                popType = "5";
                showPopWindow2(mContext,ll_parent);
                break;
            //价格类型
            case R.id.type_pay:
                popType="2";
                showPopWindow2(mContext,ll_parent);
                break;
            // 房间数
            case R.id.type_room:
                popType = "3";
                showPopWindow2(mContext,ll_parent);
                break;
            // 来源
            case R.id.type_origin:
                popType = "4";
                showPopWindow2(mContext,ll_parent);
                break;

            default:
                break;
        }

    }

    /**
     * 位置:popwindow
     *
     * @param context
     * @param parent
     */
    private void showPopWindow(Context context,View parent) {
        // The adapter is rebuilt on each open from the current aList and areaChooseIndex, so it
        // reflects the latest district list.
        pAdapter = new PopWindowAdapter(mContext, aList,areaChooseIndex);
        // The popup is as wide as the parent layout and wraps its height to the rows.
        int width = parent.getWidth();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View vPopWindow = inflater.inflate(R.layout.view_popwindow, null, true);
        final PopupWindow popWindow = new PopupWindow(vPopWindow, width, LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A transparent background together with outside touch lets a tap outside the popup
        // dismiss it.
        popWindow.showAsDropDown(parent, 0, 10);
        ListView popListView = (ListView) vPopWindow.findViewById(R.id.poplist);
        popListView.setAdapter(pAdapter);
        popListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选择区域
                areaId = aList.get(position).get("id");
                // Picking a district switches to area mode, but it keeps the provinceId and cityId
                // from the last dialog choice for areaPath.
                areaName = aList.get(position).get("name");
                areaMethod = "1";
                areaChooseIndex = position;
                // initOrderData sets isFirst for page 1, so processData replaces the list without
                // a removeAll here.
                page = 1;
                initOrderData(page);
                popWindow.dismiss();
            }
        });
    }

    /**
     * 价位、房型、来源、房屋类型:popwindow
     *
     * @param context
     * @param parent
     */
    private void showPopWindow2(Context context, View parent) {
        // Builds the adapter for the tab in popType. An unmatched popType leaves the previous
        // pAdapter2 in place.
        if(popType.equals("2")){
            pAdapter2 = new PopWindowAdapter2(mContext, getPriceList(),rentPriceChooseIndex);
        }else if(popType.equals("3")){
            pAdapter2 = new PopWindowAdapter2(mContext, getroomList(),roomChooseIndex);
        }else if(popType.equals("4")){
            pAdapter2 = new PopWindowAdapter2(mContext, getCreateSourceList(),soureChooseIndex);
        }else if(popType.equals("5")){
            // HouseTypeAdapter is stored in the PopWindowAdapter2 field. It lists the fetched
            // houseTypeList and marks house_type, the itemValue of the current choice, instead of
            // a row index.
            pAdapter2 = new HouseTypeAdapter(mContext, houseTypeList,house_type);
        }

        int width = parent.getWidth();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View vPopWindow = inflater.inflate(R.layout.view_popwindow, null, true);
        final PopupWindow popWindow2 = new PopupWindow(vPopWindow, width, LayoutParams.WRAP_CONTENT, true);
        popWindow2.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popWindow2.setFocusable(true);
        popWindow2.setOutsideTouchable(true);
        popWindow2.showAsDropDown(parent, 0, 10);
        ListView popListView = (ListView) vPopWindow.findViewById(R.id.poplist);
        popListView.setAdapter(pAdapter2);
        popListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of each fixed list is "不限", which maps to an empty filter. Other rows
                // send their position as the value.
                if(popType.equals("2")){
                    if(position == 0){
                        price = "";
                        rentPriceChooseIndex = position;
                    }else{
                        // For example, tapping "1000-1500元" at position 3 sends price "3";
                        // position 8, "8000元以上", sends "8".
                        price = position+"";
                        rentPriceChooseIndex = position;
                    }
                }else if(popType.equals("3")){
                    if(position == 0){
                        roomNum = "";
                        roomChooseIndex = position;
                    }else{
                        // The room value is the row index, so "二室" at position 2 sends "2".
                        roomNum = position+"";
                        roomChooseIndex = position;
                    }
                }else if(popType.equals("4")){
                    if(position == 0){
                        createSource = "";
                        soureChooseIndex = position;
                    }else{
                        // Source values are shifted down by one: "个人" at position 1 sends "0" and
                        // "物业" at position 2 sends "1".
                        createSource = (position -1)+"";
                        soureChooseIndex = position;
                    }

                }else if(popType.equals("5")){
                    if(position == 0){
                        // Both branches read the same "itemValue" from the tapped house-type map,
                        // so the "no limit" row's value comes from the server's data.
                        Map<String,Object> selectMap = (Map<String,Object>) parent.getItemAtPosition(position);
                        house_type = (String)selectMap.get("itemValue");
                    }else{
                        Map<String,Object> selectMap = (Map<String,Object>) parent.getItemAtPosition(position);
                        house_type = (String)selectMap.get("itemValue");
                    }
                }
                popWindow2.dismiss();
                // Reloads page 1 with the new filters on the endpoint chosen by areaMethod. Only
                // the position branch clears orderList first, but both rely on isFirst so that
                // processData builds a fresh list.
                if (areaMethod.equals("1")) {
                    isFirst = true;
                    page = 1;
                    totalnum = 0;
                    initOrderData(page);
                } else {
                    isFirst = true;
                    page = 1;
                    totalnum = 0;
                    orderList.removeAll(orderList);
                    initBdLocationData(page);
                }
            }
        });
    }

    /**
     * 租金
     *
     * @return
     */
    public List<String> getPriceList() {
        // Row order matters, because the click handler sends the row index as the price value.
        List<String> priceList = new ArrayList<String>();
        priceList.add("不限");
        priceList.add("小于600元");
        priceList.add("600-1000元");
        priceList.add("1000-1500元");
        priceList.add("1500-2000元");
        priceList.add("2000-3000元");
        priceList.add("3000-5000元");
        priceList.add("5000-8000元");
        priceList.add("8000元以上");
        return priceList;
    }

    /**
     * 房间数list
     *
     * @return
     */
    public List<String> getroomList() {
        // Row order matches the room value sent: index 1 to 5 for one to more than four rooms.
        List<String> roomlist = new ArrayList<String>();
        roomlist.add("不限");
        roomlist.add("一室");
        roomlist.add("二室");
        roomlist.add("三室");
        roomlist.add("四室");
        roomlist.add("四室以上");
        return roomlist;
    }

    /**
     * 来源list
     *
     * @return
     */
    public List<String> getCreateSourceList() {
        // Row order matches the source value after the minus-one shift in the click handler.
        List<String> createSourcelist = new ArrayList<String>();
        createSourcelist.add("不限");
        createSourcelist.add("个人");
        createSourcelist.add("物业");
        return createSourcelist;
    }

    /**
     * Copies the located province, city and area from the application object into the fields used
     * by the position-based request, and shows them in the header.
     */
    private void initGPSLocation() {
        vicinityApp = (VicinityApplication) getApplication();
        if (vicinityApp != null) {
            // A missing city, including the literal text "null", leaves province, city and bdArea
            // at "", so position requests then go out with empty names.
            if (vicinityApp.getCity() == null || vicinityApp.getCity().equals("null")) {
                location.setText("获取位置信息失败");
            } else {
                province = vicinityApp.getProvince();
                city = vicinityApp.getCity();
                bdArea = vicinityApp.getArea();
                location.setText(city+" "+bdArea);
            }
        }

    }



    /**
     * Lists district maps by their "name" for the three location dialogs. getItem returns null, so
     * click handlers index their own lists directly instead of asking the adapter.
     */
    public class CityAdapter extends BaseAdapter {
        List<Map<String, String>> list;

        public CityAdapter(List<Map<String, String>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return (list == null) ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call, and convertView is not reused.
            View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, null);
            TextView tv = (TextView) view.findViewById(R.id.listtext);
            tv.setText(list.get(position).get("name"));
            return view;
        }
    }

    /**
     * 地点选择：省份
     */
    public void showPropertyDialog() {
        // First step of the province, city and district chain. It lists PList, which stays empty
        // until the province request in InitView has answered.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择省份");
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
        mlistView = (ListView) v.findViewById(R.id.dialoglist);
        mlistView.setAdapter(new CityAdapter(PList));
        mlistView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen province id becomes the parent id for the city request started by
                // showCityDialog.
                provinceId = PList.get(position).get("id");
                provinceName = PList.get(position).get("name");
                dialog.dismiss();
                showCityDialog();
            }
        });
        builder.setView(v);
        dialog = builder.create();
        dialog.show();
    }

    public void showCityDialog() {
        // A fresh list and adapter are created before the request, so the response listener fills
        // the list this dialog shows.
        cList = new ArrayList<Map<String, String>>();
        cityAdapter = new CityAdapter(cList);
        // The request runs asynchronously, so the dialog may open empty; the listener later fills
        // cList, notifies cityAdapter and calls show on the dialog again.
        initCity();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.tip_choose_city));
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
        mlistView = (ListView) v.findViewById(R.id.dialoglist);
        mlistView.setAdapter(cityAdapter);
        mlistView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityId = cList.get(position).get("id");
                cityName = cList.get(position).get("name");
                dialog.dismiss();
                showAreaDialog();
            }
        });
        builder.setView(v);
        dialog = builder.create();
        dialog.show();
    }

    public void showAreaDialog() {
        // Same pattern as the city dialog, but aList is keyed by cityId, and its new list also
        // becomes the source for the area popup.
        aList = new ArrayList<Map<String, String>>();
        cityAdapter = new CityAdapter(aList);
        initArea();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.tip_choose_eara));
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_item, null);
        mlistView = (ListView) v.findViewById(R.id.dialoglist);
        mlistView.setAdapter(cityAdapter);

        mlistView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                areaId = aList.get(position).get("id");
                areaName=aList.get(position).get("name");
                // Choosing a district fully resets to page 1 in area mode.
                isFirst = true;
                page = 1;
                areaMethod = "1";

                //各筛选调查值都清空
                roomNum = "";
                // The filter values are cleared, but the chosen-index fields used by the popups
                // are left as they were.
                price = "";
                createSource = "";
                // The header switches from the located place to the chosen city and district.
                location.setText(cityName+" "+areaName);
                initOrderData(page);
                dialog.dismiss();
            }
        });

        builder.setView(v);
        dialog = builder.create();
        dialog.show();
    }



    /**
     * 初始化省的信息
     */
    private void initProvince()
    {
        // Requests the top level of the district tree, with an empty areaid, and fills PList.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopServerUrl()).append(":").append(
                UrlConstants.getShopServerPort()).append(
                "/appInterface.php?m=product&s=district&version=3.0");
        // Sent with POST, and the body comes from getTtqcheckinfo; the city and district requests
        // use the same URL with a different areaid.
        executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
                getTtqcheckinfo(), TtqcheckinfoResponseListener(), errorListener()));

    }

    /**
     * If building the body throws, null is returned and the request goes out without a body.
     */
    private JSONObject getTtqcheckinfo() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("controll", "district");
            jsonObject.put("areaid","");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Turns every object in "district" into a string map and appends it to PList. A response
     * without "district" adds nothing, and parse errors are only logged.
     */
    private Listener<JSONObject> TtqcheckinfoResponseListener() {
        return new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                JSONObject jsonObj;
                JSONArray jsonarr;
                try {
                    if(jsonobject.has("district")){

                        jsonarr =  jsonobject.getJSONArray("district");
                        for (int i = 0;i<jsonarr.length();i++){
                            jsonObj =jsonarr.getJSONObject(i);
                            Iterator<String> it = jsonObj.keys();
                            Map<String, String> map = new HashMap<String, String>();
                            while (it.hasNext()) {
                                String key = it.next();
                                String value = jsonObj.getString(key);
                                map.put(key, value);
                            }
                            // Entries are appended, not replaced, so the list grows each time this
                            // listener runs.
                            PList.add(map);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }



    /**
     * 初始化市的信息
     */
    private void initCity()
    {
        // Same endpoint as the province request, keyed by provinceId, which must be set before
        // this call.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopServerUrl()).append(":").append(
                UrlConstants.getShopServerPort()).append(
                "/appInterface.php?m=product&s=district&version=3.0");
        executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
                getCityInfo(), CityInfoResponseListener(), errorListener()));

    }

    private JSONObject getCityInfo() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("controll", "district");
            // provinceId is the value stored by the province dialog click just before
            // showCityDialog ran.
            jsonObject.put("areaid",provinceId);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Listener<JSONObject> CityInfoResponseListener() {
        return new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                JSONObject jsonObj;
                JSONArray jsonarr;
                try {
                    if(jsonobject.has("district")){

                        jsonarr =  jsonobject.getJSONArray("district");
                        for (int i = 0;i<jsonarr.length();i++){
                            jsonObj =jsonarr.getJSONObject(i);
                            Iterator<String> it = jsonObj.keys();
                            Map<String, String> map = new HashMap<String, String>();
                            while (it.hasNext()) {
                                String key = it.next();
                                String value = jsonObj.getString(key);
                                map.put(key, value);
                            }
                            // Adds to whatever list cList holds when the reply arrives, which is
                            // the one showCityDialog just created.
                            cList.add(map);
                        }
                        cityAdapter.notifyDataSetChanged();
                        // Shows the same dialog again after the data arrives.
                        dialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }


    /**
     * 初始化区的信息
     */
    private void initArea()
    {
        // Fetches the children of cityId into aList, which must be set by the city dialog first.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopServerUrl()).append(":").append(
                UrlConstants.getShopServerPort()).append(
                "/appInterface.php?m=product&s=district&version=3.0");
        executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
                getAreaInfo(), AreaInfoResponseListener(), errorListener()));

    }

    private JSONObject getAreaInfo() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("controll", "district");
            // cityId comes from the city dialog click that opened showAreaDialog.
            jsonObject.put("areaid",cityId);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Listener<JSONObject> AreaInfoResponseListener() {
        return new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                JSONObject jsonObj;
                JSONArray jsonarr;
                try {
                    if(jsonobject.has("district")){

                        jsonarr =  jsonobject.getJSONArray("district");
                        for (int i = 0;i<jsonarr.length();i++){
                            jsonObj =jsonarr.getJSONObject(i);
                            Iterator<String> it = jsonObj.keys();
                            Map<String, String> map = new HashMap<String, String>();
                            while (it.hasNext()) {
                                String key = it.next();
                                String value = jsonObj.getString(key);
                                map.put(key, value);
                            }
                            // aList feeds both the district dialog and the area popup.
                            aList.add(map);
                        }
                        // Notifies the adapter in cityAdapter, which showAreaDialog has just bound
                        // to this aList.
                        cityAdapter.notifyDataSetChanged();
                        dialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }


    /**
     * Loads houses for the chosen province, city and district path, using the current filters. The
     * response goes to processData.
     */
    protected void initOrderData(int page) {
        // A request for page 1 resets isFirst, so its response replaces the list; later pages
        // are appended.
        if (page == 1) {
            isFirst = true;
        }

        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(
                UrlConstants.getBcpServerPort()).append("/mobileInterface/service/houserent/getHouseRentByAreaPath");
        // Failures go to the inherited errorListener, unlike the position request, which uses
        // newErrorListener.
        executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
                getOrderData(page), OrderListListener(), errorListener()));
        Log.i("111111111",sbf.toString());
    }

    private JSONObjectUtil getOrderData(int page) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        // areaPath joins the three dialog ids with a trailing comma, so ids P1, C2 and A3 become
        // "P1,C2,A3,". Every filter is sent as a string, and empty means no limit.
        try {
            jsonObject.put("serviceCode", "0030");
            //选中的区 字段用英文逗号分隔
            jsonObject.put("areaPath", provinceId+","+cityId+","+areaId+",");
            jsonObject.put("pageIndex", page + "");
            jsonObject.put("room",roomNum);
            jsonObject.put("price",price);
            jsonObject.put("searchKey",searchKey);
            jsonObject.put("createSource",createSource);
            // house_type is the itemValue of the chosen house-type row, or "" before any choice.
            jsonObject.put("houseType",house_type);
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }


    /**
     * Loads houses near the located place by province, city and township names. It shares
     * processData with the area request.
     */
    protected void initBdLocationData(int page) {
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(
                UrlConstants.getBcpServerPort()).append("/mobileInterface/service/houserent/getHouseRentByPosition");
        // Uses newErrorListener, so a failed position request still ends the refresh animation and
        // allows pulling both ways again.
        executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
                getBdLocationData(page), OrderListListener(), newErrorListener()));
        Log.i("111111111",sbf.toString());
    }

    /**
     * On failure it shows the error toast, ends any refresh in progress and re-enables both pull
     * directions so the user can retry.
     */
    protected ErrorListener newErrorListener() {

        return new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrortoast();
                mListView.onRefreshComplete();
                mListView.setMode(Mode.BOTH);


            }
        };
    }

    /**
     * Same filter fields as getOrderData, but the place is sent as names taken from the location,
     * and the page size is fixed at 10.
     */
    private  JSONObjectUtil getBdLocationData( int page) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("serviceCode", "0030");
            //省
            jsonObject.put("provinceName", province);
            //当前城市
            jsonObject.put("cityName", city);
            //当前乡镇
            jsonObject.put("townshipName", bdArea);

            // pageIndex is sent as text; page 1 is the first page.
            jsonObject.put("pageIndex", page + "");
            jsonObject.put("room",roomNum);
            jsonObject.put("price",price);
            jsonObject.put("searchKey",searchKey);
            jsonObject.put("createSource",createSource);
            jsonObject.put("pageSize","10");
            jsonObject.put("houseType",house_type);
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }


    /**
     * Every list response, from either endpoint, goes through processData; the isFirst flag
     * decides replace or append.
     */
    private Listener<JSONObject> OrderListListener() {
        return new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                processData(jsonobject);
            }
        };
    }


    /**
     * Also run on the cached JSON at startup. A "result" of "1" is handled as a failure reply; any
     * other result is parsed from "list" and "totalPage". Any exception is only logged.
     */
    protected void processData(JSONObject jsonobject) {

        dismissdialog();
        try {
            dismissdialog();
            mListView.onRefreshComplete();
            // Both pull directions are re-enabled on every reply; the totalPage check below turns
            // pull-up off again when this is the last page.
            mListView.setMode(Mode.BOTH);
            JSONArray jarr = null;
            Map<String, Object> map ;
            List<Map<String, Object>> plist;
            JSONObject jo2 ;
            if (isFirst) {
                // The first page always gets a fresh list. This is why the pull-down handler
                // clearing the old list does not affect the adapter built below.
                orderList = new ArrayList<Map<String, Object>>();
                if (jsonobject.toString().length() != 0) {

                    // A failure reply shows a tip only when it came from a search, and then
                    // displays an empty adapter. The parsing below still runs, so a failure reply
                    // without "list" ends in the outer catch with this empty adapter showing.
                    if (jsonobject.getString("result").equals("1")) {
                        if (isSearch) {
                            Toast.makeText(mContext, getString(R.string.tip_fail), Toast.LENGTH_SHORT).show();
                        }
                        isSearch = false;
                        ndAdapter = new HouseRentListAdapter(mContext, orderList);
                        mListView.setAdapter(ndAdapter);
                        ndAdapter.notifyDataSetChanged();
                    }
                    // 首次加载时缓存
                    if (isStart) {
                        // Saves the raw reply so the next start can show it before the network
                        // answers. The cached reply shown at startup is saved again here too,
                        // because isStart starts out true.
                        SharedPreferencesUtil.saveString(mContext, "HouseRentList", jsonobject.toString());
                        isStart = false;
                    }

                    // Each house becomes a string map of all its fields. Its valid pictures are
                    // collected into "plist".
                    jarr = jsonobject.getJSONArray("list");
                    JSONObject jo;
                    for (int i = 0; i < jarr.length(); i++) {
                        plist = new ArrayList<Map<String, Object>>();
                        jo = jarr.getJSONObject(i);
                        Iterator<String> it = jo.keys();
                        if (jo.has("picturePathList")) {
                            JSONArray jar = jo.getJSONArray("picturePathList");
                            for (int j = 0; j < jar.length(); j++) {
                                Map<String, Object> map2 = new HashMap<String, Object>();
                                jo2 = jar.getJSONObject(j);
                                // Only pictures whose path is longer than one character are kept.
                                // Each kept picture must also have "samllPicturePath", otherwise
                                // getString throws and parsing stops in the outer catch.
                                if (jo2.has("picturePath") && jo2.getString("picturePath").length() > 1) {
                                    map2.put("picturePath", jo2.getString("picturePath"));
                                    map2.put("samllPicturePath", jo2.getString("samllPicturePath"));
                                    plist.add(map2);
                                }
                            }
                        }
                        map = new HashMap<String, Object>();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = jo.getString(key);
                            map.put(key, value);
                        }
                        map.put("plist", plist);
                        orderList.add(map);
                    }
                    // totalPage is read as text and parsed as an integer.
                    totalnum = Integer.parseInt(jsonobject.get("totalPage").toString());
                    // For example, with totalPage 3 and page 1, pull-up stays on; with totalPage
                    // 1, or 0 for no results, only pull-down remains.
                    if (totalnum <= page) {
                        mListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                    }
                    // Shows the empty message when nothing was parsed; it is not hidden again here
                    // when later pages have rows.
                    if(orderList.size()<=0){
                        tv_empty.setVisibility(View.VISIBLE);
                        mListView.setEmptyView(tv_empty);
                    }

                    // A new adapter is bound on every first page, so later appends must go through
                    // this ndAdapter.
                    ndAdapter = new HouseRentListAdapter(mContext, orderList);
                    mListView.setAdapter(ndAdapter);
                    ndAdapter.notifyDataSetChanged();
                    // Pull-down restarts page 1 on the current endpoint and drops the search key.
                    // Pull-up only requests when totalnum is greater than page, so page never
                    // passes totalPage.
                    mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            page = 1;
                            isFirst = true;
                            totalnum = 0;
                            searchKey = "";
                            // Clears the list the adapter is bound to, so the rows vanish at once;
                            // the reply then builds a new list anyway.
                            orderList.removeAll(orderList);
                            if (areaMethod.equals("1")) {
                                initOrderData(page);
                            } else {
                                initBdLocationData(page);
                            }
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            // For example, with totalnum 3, page moves from 1 to 2 to 3 and then
                            // stops asking. isFirst stays false, so these replies are appended.
                            if (totalnum > page) {
                                page++;
                                if (areaMethod.equals("1")) {
                                    initOrderData(page);
                                } else {
                                    initBdLocationData(page);
                                }
                            }

                        }

                    });
                } else {
                    Log.i("2222", jsonobject.getJSONArray("list") + "");
                }
                // Reached only if parsing succeeded. An exception above leaves isFirst true, so
                // the next reply is again treated as a first page.
                isFirst = false;
            } else {
                if (jsonobject.toString().length() == 0) {
                    // 数据为空
                    Log.i("2222", jsonobject.getJSONArray("list") + "");
                } else {
                    // For later pages, a failure reply only shows the server's "message" and
                    // leaves the rows already loaded.
                    if (jsonobject.getString("result").equals("1")) {
                        Toast.makeText(mContext, jsonobject.getString("message").toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        // Same row parsing as the first page, but the rows are appended to the
                        // existing orderList.
                        jarr = jsonobject.getJSONArray("list");
                        JSONObject jo;
                        for (int i = 0; i < jarr.length(); i++) {
                            plist = new ArrayList<Map<String, Object>>();
                            jo = jarr.getJSONObject(i);
                            Iterator<String> it = jo.keys();
                            if (jo.has("picturePathList")) {
                                JSONArray jar = jo.getJSONArray("picturePathList");
                                for (int j = 0; j < jar.length(); j++) {
                                    Map<String, Object> map2 = new HashMap<String, Object>();
                                    jo2 = jar.getJSONObject(j);
                                    if (jo2.has("picturePath") && jo2.getString("picturePath").length() > 1) {
                                        map2.put("picturePath", jo2.getString("picturePath"));
                                        map2.put("samllPicturePath", jo2.getString("samllPicturePath"));
                                        plist.add(map2);
                                    }
                                }
                            }
                            map = new HashMap<String, Object>();
                            while (it.hasNext()) {
                                String key = it.next();
                                String value = jo.getString(key);
                                map.put(key, value);
                            }
                            map.put("plist", plist);
                            orderList.add(map);
                        }
                        // Recomputed on every page, so the last page switches the list to
                        // pull-down only.
                        totalnum = Integer.parseInt(jsonobject.get("totalPage").toString());
                        if (totalnum <= page) {
                            mListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
                        }
                        // The existing adapter is reused, and setlist points it at the grown list.
                        ndAdapter.setlist(orderList);
                        ndAdapter.notifyDataSetChanged();
                        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

                            @Override
                            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                page = 1;
                                isFirst = true;
                                totalnum = 0;
                                searchKey = "";
                                // This handler replaces the list reference instead of clearing it,
                                // so the adapter keeps showing the old rows until the page-1 reply
                                // rebuilds them.
                                orderList = new ArrayList<Map<String, Object>>();
                                if (areaMethod.equals("1")) {
                                    initOrderData(page);
                                } else {
                                    initBdLocationData(page);
                                }
                            }

                            @Override
                            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                if (totalnum > page) {
                                    page++;
                                    if (areaMethod.equals("1")) {
                                        initOrderData(page);
                                    } else {
                                        initBdLocationData(page);
                                    }
                                }

                            }

                        });
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //隐藏软件盘
    public static void colseVirtualKeyboard(Activity activity) {
        // Uses the window token of the activity's content view, so the keyboard is hidden
        // whichever view has focus.
        View view = activity.getWindow().findViewById(android.R.id.content);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                view.getWindowToken(),0);
    }


    /**
     * Selected house type sent as houseType; "" until a row is picked in the house-type popup.
     */
    String house_type = "";
    /**
     * Filled once by the dictionary request in onCreate and shown by HouseTypeAdapter in the
     * house-type popup.
     */
    private List<Map<String, String>> houseTypeList = new ArrayList<Map<String, String>>();
    /**
     * 查询房屋类型
     */
    private void initHouseType()
    {
        // Requests the house-type dictionary entries from the common dictionary service. This is a
        // one-time call from onCreate.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(
                UrlConstants.getBcpServerPort()).append(
                "/mobileInterface/common/searchDictionary");
        executeRequest(new JsonObjectRequest(Method.POST, sbf.toString(),
                getHouseTypeinfo(), HouseTypeinfoResponseListener(), errorListener()));

    }
    private JSONObject getHouseTypeinfo() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            // The dictionary code selects the house-type entries.
            jsonObject.put("dictionaryCode", "CZFWLX");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }
    /**
     * Turns every object in "data" into a string map and appends it to houseTypeList. A reply
     * without "data" leaves the house-type popup empty.
     */
    private Listener<JSONObject> HouseTypeinfoResponseListener() {
        return new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                JSONObject jsonObj;
                JSONArray jsonarr;
                try {
                    if(jsonobject.has("data")){
                        jsonarr =  jsonobject.getJSONArray("data");
                        for (int i = 0;i<jsonarr.length();i++){
                            jsonObj =jsonarr.getJSONObject(i);
                            Iterator<String> it = jsonObj.keys();
                            Map<String, String> map = new HashMap<String, String>();
                            while (it.hasNext()) {
                                String key = it.next();
                                String value = jsonObj.getString(key);
                                map.put(key, value);
                            }
                            // Entries are appended, so the list grows each time this listener
                            // runs.
                            houseTypeList.add(map);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }


}
