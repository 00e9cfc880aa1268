/*
 * Lets a user pick their residential community during registration by filtering a server list by
 * region and name. On creation it shows the province and city held by the application object, then
 * sends an area-id lookup and a community-list query side by side. Each edit of the search box,
 * and each region picked in ChooseAreaActivity, clears SmallCommunityList and queries again; the
 * reply refills that list, which the adapter draws. Tapping a row and confirming posts the chosen
 * code with the registered mobile. On success it saves the code and name, fetches that community's
 * app menu into AppMenuUtil and calls gotoAuthentication.
 */
package com.beltario.user.activity.userlogin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.activity.userlogin.vo.AreaIdInfoVo;
import com.beltario.user.application.VicinityApplication;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.common.GsonUtil;
import com.beltario.user.common.vo.BaseDto;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AppMenuUtil;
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
import org.json.JSONObject;

/**
 * 注册时选择小区
 */
public class ActivityChoiceCommunityByNew extends UserVolleyBaseActivity implements View.OnClickListener {
    private static final String TAG = "ActivityChoiceCommunityByNew";

    /**
     * Tappable region rows; each opens ChooseAreaActivity for its level via onClick.
     */
    RelativeLayout  arrows_province, arrows_city, arrows_area, arrows_communit;
    private TextView provinceView, cityView, areaView;
    private ImageView community_back;

    
    /**
     * Search box whose text is kept in edtName and drives both the request body and the
     * client-side filter.
     */
    private EditText choice_community_edt;
    private ListView mlistView;
    private MyAdapter mAdapter;

    //搜索输入是否需要请求
    private boolean type = true;

    //搜索的关键字
    private CharSequence edtName;

    private ArrayList<Map<String, String>>  communitylist = new ArrayList<Map<String,String>>();//配置数据项

    //小区名称和小区码
    private String name, smallCommunityCode;
    /**
     * Backing list for MyAdapter; each entry holds every field of one community from the list
     * reply as strings, keyed by the server's field names.
     */
    private ArrayList<Map<String, String>> SmallCommunityList = new ArrayList<Map<String, String>>();

    // 地址参数
    private String provinceId, cityid, areaid;
    /**
     * Region names sent in every list and area-id query; they start null and are reset to empty
     * strings when a higher level is re-picked.
     */
    private String provinceName = null, cityName = null, areaName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_choice_community_new);
        communitylist=new ArrayList<Map<String,String>>();
        // initView calls findViewById, so it must run after setContentView has inflated the
        // layout.
        initView();
    }

    public void initView() {
        //返回按钮
        community_back = (ImageView)findViewById(R.id.community_back);
        community_back.setOnClickListener(this);

        //区域选择
        arrows_province = (RelativeLayout)findViewById(R.id.arrows_province);
        arrows_province.setOnClickListener(this);
        arrows_city = (RelativeLayout)findViewById(R.id.arrows_city);
        arrows_city.setOnClickListener(this);
        arrows_area = (RelativeLayout)findViewById(R.id.arrows_area);
        arrows_area.setOnClickListener(this);

        //当前区域
        provinceView = (TextView)findViewById(R.id.province_view);
        cityView = (TextView)findViewById(R.id.city_view);
        areaView = (TextView)findViewById(R.id.area_view);


        
        //搜索框
        choice_community_edt=(EditText)findViewById(R.id.choice_community_edt);
        // Re-queries on every text change, so typing several characters sends several list
        // requests, one per keystroke.
        choice_community_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // edtName is read both when the request body is built and when the reply is
                // filtered, so the filter uses whatever text it holds when the reply arrives.
                edtName = s;
                if (type) {
                    // Rows are cleared before the request so old matches disappear while the new
                    // reply is pending.
                    SmallCommunityList.clear();
                    mAdapter.notifyDataSetChanged();
                    //调用下拉列表函数
                    inquireCityFromServer();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //列表点击
        mlistView=(ListView)findViewById(R.id.list_show_community);
        // The adapter must exist before any text change, since the watcher calls
        // mAdapter.notifyDataSetChanged.
        mAdapter=new MyAdapter(this);
        mlistView.setAdapter(mAdapter);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // arg2 is the tapped position and indexes SmallCommunityList directly; the row map
                // must hold both smallCommunityName and newSmallCommunityCode, or toString throws.
                name=SmallCommunityList.get(arg2).get("smallCommunityName").toString();
                smallCommunityCode=SmallCommunityList.get(arg2).get("newSmallCommunityCode").toString();

                // Only the positive button posts the choice; name and smallCommunityCode are
                // already overwritten even if the user declines.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.str_tip)
                        .setMessage("是否确认选择该小区")
                        .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                send_to_service();
                            }
                        })
                        .setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });

        //获取传过来的地址信息
        VicinityApplication va = (VicinityApplication) getApplication();
        // Only names are seeded here; the ids needed by the city and area pickers arrive later
        // from the area-id reply.
        provinceName = va.getProvince();
        cityName = va.getCity();
        provinceView.setText(provinceName);
        cityView.setText(cityName);

        //获取id
        inquireAreaIdFromServer();
        //初始化列表
        inquireCityFromServer();


    }

    // 处理监听事件
    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        switch (id) {
            case R.id.community_back://点击返回
                // The list is emptied before the activity closes.
                SmallCommunityList.clear();
                finish();
                break;
            case R.id.arrows_province://点击省
                // Province level uses parent id "0"; the city and area levels below pass the
                // chosen parent's id instead.
                intent = new Intent(this, com.beltario.user.activity.userlogin.ChooseAreaActivity.class);
                intent.putExtra("propertyMode", "property_select");
                intent.putExtra("id", "0");
                intent.putExtra(ChooseAreaActivity.CHOOES_TYPE, ChooseAreaActivity.CHOOES_TYPE_PROVINCE);
                intent.putExtra(ChooseAreaActivity.HAS_LOCALTION, ChooseAreaActivity.HAS_LOCALTION_NO);
                startActivityForResult(intent, ChooseAreaActivity.ChooseProvinceCode);
                break;
            case R.id.arrows_city://点击市
                // The city picker needs a province id; if the area-id reply has not arrived or
                // gave no province id and none was picked, a toast is shown and nothing opens.
                if(AbStrUtil.isEmpty(provinceId)){
                    ToastUtils.showToast(mContext, R.string.input_province_msg);
                    break;
                }
                intent = new Intent(this, com.beltario.user.activity.userlogin.ChooseAreaActivity.class);
                intent.putExtra("propertyMode", "property_select");
                intent.putExtra("id", provinceId);
                intent.putExtra(ChooseAreaActivity.CHOOES_TYPE, ChooseAreaActivity.CHOOES_TYPE_CITY);
                intent.putExtra(ChooseAreaActivity.HAS_LOCALTION, ChooseAreaActivity.HAS_LOCALTION_NO);
                startActivityForResult(intent, ChooseAreaActivity.ChooseCityCode);
                break;
            case R.id.arrows_area://点击区
                // Same guard one level down: the area picker needs a city id.
                if(AbStrUtil.isEmpty(cityid)){
                    ToastUtils.showToast(mContext, R.string.input_city_msg);
                    break;
                }
                intent = new Intent(this, com.beltario.user.activity.userlogin.ChooseAreaActivity.class);
                intent.putExtra("propertyMode", "property_select");
                intent.putExtra("id", cityid);
                intent.putExtra(ChooseAreaActivity.CHOOES_TYPE, ChooseAreaActivity.CHOOES_TYPE_AREA);
                intent.putExtra(ChooseAreaActivity.HAS_LOCALTION, ChooseAreaActivity.HAS_LOCALTION_NO);
                startActivityForResult(intent, ChooseAreaActivity.ChooseAreaCode);
                break;
            default:
                break;
        }
    }

    // 回调方法 处理返回参数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode and a non-null data are checked; resultCode is ignored, so a return
        // carrying data is applied whatever its code.
        super.onActivityResult(requestCode, resultCode, data);
        // 选省
        if(ChooseAreaActivity.ChooseProvinceCode == requestCode) {
            if (data != null) {
                String name = data.getStringExtra("name");
                String id = data.getStringExtra("id");
                provinceName = name;
                provinceId = id;
                provinceView.setText(name);

                // A new province makes the old city and area meaningless, so both are blanked;
                // with cityid empty the area picker stays blocked until a city is picked again.
                cityName = "";
                cityid = "";
                cityView.setText("");

                areaName = "";
                areaid = "";
                areaView.setText("");
                //初始化列表
                SmallCommunityList.clear();
                // After the reset the list is emptied and re-queried with the new region names and
                // current search text.
                mAdapter.notifyDataSetChanged();
                inquireCityFromServer();
            }
        } else if(ChooseAreaActivity.ChooseCityCode == requestCode) { // 选市
            if (data != null) {
                String name = data.getStringExtra("name");
                String id = data.getStringExtra("id");
                cityName = name;
                cityid = id;
                cityView.setText(name);

                // A new city blanks only the area; the province stays.
                areaName = "";
                areaid = "";
                areaView.setText("");
                //初始化列表
                SmallCommunityList.clear();
                mAdapter.notifyDataSetChanged();
                inquireCityFromServer();
            }
        } else if(ChooseAreaActivity.ChooseAreaCode == requestCode) { // 选区
            if (data != null) {
                String name = data.getStringExtra("name");
                String id = data.getStringExtra("id");
                areaName = name;
                areaid = id;
                areaView.setText(name);
                //初始化列表
                SmallCommunityList.clear();
                mAdapter.notifyDataSetChanged();
                inquireCityFromServer();
            }
        }

    }



    /**
     *
     * 下拉出现匹配的小区
     */
    private void inquireCityFromServer() {
        // Endpoint address is built from server host, port and path; the same pattern is used for
        // every request in this class.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).
                append("/mobileInterface/communityInfo/list");
        // The body is built at call time, so it carries the current search text and region names.
        executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), inputCityInfo(),
                returnCommunityListener(), errorListener()));

    }

    /**
     * 查询小区列表
     *
     * @return
     */
    private JSONObject inputCityInfo() {
        // If building the body fails, null is returned and the request is sent with no body.
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            // edtName is null until the first edit, so the first query on creation carries no name
            // filter.
            jsonObject.put("smallCommunityName", edtName);
            jsonObject.put("province", provinceName);
            jsonObject.put("city",  cityName);
            jsonObject.put("town", areaName);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 查询小区列表的返回
     *
     * @return
     */
    private Response.Listener<JSONObject> returnCommunityListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // Only a result of "0" changes rows. Each such reply replaces the list rather
                    // than appending to it. Every value is read with
                    // getString, so nested objects are stored as JSON text.
                    if (jsonobject.getString("result").equals("0")) {
                        // Any other result leaves the current rows untouched; a missing result or
                        // list key throws and is swallowed below.
                        JSONArray jsonarr = jsonobject.getJSONArray("list");
                        SmallCommunityList.clear();
                        for (int i = 0; i < jsonarr.length(); i++) {
                            JSONObject jsonObj = jsonarr.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            for (Iterator<String> it = jsonObj.keys(); it.hasNext();) {
                                String key = it.next();
                                String value = jsonObj.getString(key);
                                map.put(key, value);
                            }
                            // Filtering is also done locally: an empty search keeps every row,
                            // otherwise only names containing the text are kept, e.g. search
                            // "Park" keeps "Green Park" and drops "Green Court"; rows lacking
                            // smallCommunityName are dropped when a search is set.
                            if (TextUtils.isEmpty(edtName) || (map.containsKey("smallCommunityName")
                                    && map.get("smallCommunityName").contains(edtName) && !TextUtils.isEmpty(edtName))) {
                                SmallCommunityList.add(map);
                            }

                        }
                        // The adapter is notified once after the whole reply is parsed.
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
    }


    /**
     *
     * 根据选择的区域进行查询获取areaId
     */
    private void inquireAreaIdFromServer() {
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).
                append("/mobileInterface/communityInfo/areaIdByAreaPath");
        // Sends the current region names to obtain the matching ids used as parents by the city
        // and area pickers.
        executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), inputAreaPathInfo(),
                returnAreaIdListener(), errorListener()));

    }

    /**
     * 根据选择的区域进行查询获取areaId
     *
     * @return
     */
    private JSONObject inputAreaPathInfo() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            // Carries the same fields as the list query, including the search text.
            jsonObject.put("smallCommunityName", edtName);
            jsonObject.put("province", provinceName);
            jsonObject.put("city",  cityName);
            jsonObject.put("town", areaName);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 根据选择的区域进行查询获取areaId的返回
     *
     * @return
     */
    private Response.Listener<JSONObject> returnAreaIdListener() {
        return new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject jsonobject) {

                try {
                    Gson gson = GsonUtil.getGson();
                    // The reply is parsed into BaseDto, its data re-serialized to JSON and parsed
                    // again as AreaIdInfoVo, because data is held as a generic Object.
                    BaseDto base = gson.fromJson(jsonobject.toString(), BaseDto.class);
                    if(base!=null && "0".equals(base.getResult())) {
                        Object data = base.getData();
                        String jsonData = gson.toJson(data);
                        AreaIdInfoVo areaIdInfoVo = gson.fromJson(jsonData, AreaIdInfoVo.class);
                        if (areaIdInfoVo != null) {
                            // Each id is overwritten only when the reply gives a non-empty value,
                            // so a partial reply keeps any id already set.
                            if (!AbStrUtil.isEmpty(areaIdInfoVo.getProvinceId())) {
                                provinceId = areaIdInfoVo.getProvinceId();
                            }
                            if (!AbStrUtil.isEmpty(areaIdInfoVo.getCityId())) {
                                cityid = areaIdInfoVo.getCityId();
                            }
                            if (!AbStrUtil.isEmpty(areaIdInfoVo.getTownId())) {
                                areaid = areaIdInfoVo.getTownId();
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * 上传获取的小区Id
     */
    private void send_to_service() {
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).
                append("/mobileInterface/user/regist/setCommunity");
        // Registers the chosen community for the mobile number taken from getcommunityCode.
        executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getcommunityCode(),
                communityResponseListener(), errorListener()));

    }

    /**
     * 上传获取的小区Id的返回
     * @return
     */
    private Response.Listener<JSONObject> communityResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // A missing result counts as failure and shows the server message; a missing
                    // message key throws and is swallowed.
                    if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {

                        //选择成功进入人证页面
                        ToastUtils.showToast(mContext, jsonobject.getString("message"));
                        // The code must be stored before initAppMenu, because inputAppMenuInfo
                        // reads it back from Tools rather than from the field.
                        Tools.putValue("smallCommunityCode", smallCommunityCode);
                        Tools.putValue("smallCommunityname", name);
                        // The next step starts only after the server accepted the community.
                        initAppMenu();
                    } else {
                        ToastUtils.showToast(mContext, jsonobject.getString("message"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };
    }

    /**
     * 得到Id
     * @return
     */
    private JSONObject getcommunityCode() {
        JSONObjectUtil jsonObject =  new JSONObjectUtil();
        try {
            // The mobile number is read from the Tools store under registerMobile and posted with
            // the chosen code.
            String phoneNum = Tools.getValue("registerMobile");
            jsonObject.put("mobile", phoneNum);
            jsonObject.put("smallCommunityCode", smallCommunityCode);
            Log.i("1111",""+jsonObject);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Fetches the app menu for the community just saved; its reply moves the user on to
     * gotoAuthentication.
     */
    private void initAppMenu() {
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).
                append("/mobileInterface/communityInfo/AppMenulist");
        executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), inputAppMenuInfo(),
                returnAppMenuListener(), errorListener()));
    }

    /**
     * 查询当前小区的应用菜单
     *
     * @return
     */
    private JSONObject inputAppMenuInfo() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            // Reads the code from the Tools store, which communityResponseListener wrote just
            // before calling initAppMenu.
            jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Stores the menu list and advances; any result other than "0" leaves the user on this screen
     * with no message.
     */
    private Response.Listener<JSONObject> returnAppMenuListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {

                    /**解析数据*/
                    Gson gson = GsonUtil.getGson();
                    BaseDto base = gson.fromJson(jsonobject.toString(), BaseDto.class);
                    if(base!=null && "0".equals(base.getResult())) {
                        Object data = base.getData();
                        // The menu is stored only when data parses as a list; otherwise
                        // AppMenuUtil is left unchanged but gotoAuthentication still runs.
                        if(data instanceof ArrayList) {
                            List menuList = (List)data;
                            AppMenuUtil.setlist(menuList);
                        }
                        gotoAuthentication();

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * 实现适配器类
     */
    private class MyAdapter extends BaseAdapter {
        /**
         * The inflater comes from the activity's mContext; the constructor's context argument is
         * not used.
         */
        private LayoutInflater inflater = LayoutInflater.from(mContext);

        private MyAdapter(Context context) {

        }

        @Override
        public int getCount() {
            // Each row of SmallCommunityList is one list item, in list order.
            return SmallCommunityList == null ? 0 : SmallCommunityList.size();
        }

        @Override
        public Object getItem(int position) {
            return SmallCommunityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item id is just the position, matching how the click handler indexes the list.
            return position;
        }

        @SuppressLint({ "ViewHolder", "InflateParams" })
        @Override
        public View getView(int position, View ConvertView, ViewGroup parent) {
            // A fresh row view is inflated on every call; ConvertView is not reused.
            View view = inflater.inflate(R.layout.listitem_community, null);
            TextView CommunityName = (TextView) view
                    .findViewById(R.id.h_smallCommunityName);
            // Shows only the community name; a row without that key shows empty text.
            CommunityName.setText(SmallCommunityList.get(position).get(
                    "smallCommunityName"));
            return view;
        }

    }



}
