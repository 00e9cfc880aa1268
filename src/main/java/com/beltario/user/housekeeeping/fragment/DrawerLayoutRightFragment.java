/*
 * A right-hand drawer panel for choosing housekeeping search filters: area, work time, native
 * place (province, then city) and age. Each summary row hides the scrolling summary and fills one
 * shared ListView through a CityAdapter, whose flag picks the item type to show. Item clicks write
 * the chosen value into a SelectorBean and put the item's name in the summary row. Area and city
 * lists come from POST requests to one search_condition endpoint; the native-place, age and
 * work-time lists come from the constructor. Commit hands the city id and the SelectorBean to the
 * activity's main list fragment and closes the drawer.
 */
package com.beltario.user.housekeeeping.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.housekeeeping.activity.HouseKeepingActivity;
import com.beltario.user.housekeeeping.bean.CategoryBean;
import com.beltario.user.housekeeeping.bean.NetSelectDataBean;
import com.beltario.user.housekeeeping.bean.SelectorBean;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.UrlConstants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawerLayoutRightFragment extends UserVolleyBaseFragment implements View.OnClickListener {
    private View view;
    private ScrollView scrollViewFirst;
    private LayoutInflater inflater;
    private ListView listViewSeconde;
    /**
     * Filled from the response's province field after an area request, and used only as the area
     * picker's rows.
     */
    private List<NetSelectDataBean.ProvinceData> myProvinceList;
    /**
     * Filled from the response's native_city field after a province is picked in the native-place
     * picker.
     */
    private List<NetSelectDataBean.CityData> myCityList;
    /**
     * Replaced each time a picker opens; the raw CityAdapter constructor calls are why those
     * methods suppress unchecked warnings.
     */
    private CityAdapter<?> cityAdapter;
    private List<CategoryBean.NativeList> myNativeList;
    private List<NetSelectDataBean.AgeData> myAgeList;
    private List<NetSelectDataBean.WorkTimeData> myWorkTimeList;
    private TextView tvArea, tvWorkTime, tvNative, tvAge;
    private Button btCommit;
    /**
     * Holds the filter values built up across pickers; an empty string is the value paired with
     * the "不限" label that setNetData restores.
     */
    private SelectorBean selectorBean;
    /**
     * myCityId is sent in both request bodies and on commit; myProvinceId is set only by the
     * native-place picker and is used only by the city request.
     */
    private String myCityId, myProvinceId;
    private RelativeLayout rlArea, rlWorkTime, rlNativePlace, rlAge;

    /**
     * The picker lists stay null here, so CityAdapter.getCount shows those pickers as empty lists
     * rather than failing.
     */
    public DrawerLayoutRightFragment() {
        super();
        selectorBean = new SelectorBean("", "", "", "", "");
    }

    /**
     * Keeps the given list references as they are; the pickers read them on each open.
     */
    public DrawerLayoutRightFragment(List<CategoryBean.NativeList> NativeList, String CityId, List<NetSelectDataBean.AgeData> ageList, List<NetSelectDataBean.WorkTimeData> workTimeList) {
        super();
        myNativeList = NativeList;
        myCityId = CityId;
        myAgeList = ageList;
        myWorkTimeList = workTimeList;
        selectorBean = new SelectorBean("", "", "", "", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The view is inflated once and reused when the fragment's view is created again, so a
        // choice made earlier survives re-creation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_housekeeping_right_first, null);
        }
        // A reused view may still be attached to its old container, and Android will not add a
        // view that already has a parent, so that container is emptied first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }

        // Runs on every onCreateView, rebinding the fields and click listeners to the (possibly
        // reused) view.
        initView();

        return view;
    }

    private void initView() {
        scrollViewFirst = (ScrollView) view.findViewById(R.id.sv_first);
        listViewSeconde = (ListView) view.findViewById(R.id.listview_selector);
        tvArea = (TextView) view.findViewById(R.id.tv_area);
        tvWorkTime = (TextView) view.findViewById(R.id.tv_work_time);
        tvNative = (TextView) view.findViewById(R.id.tv_place);
        tvAge = (TextView) view.findViewById(R.id.tv_age);
        btCommit = (Button) view.findViewById(R.id.button_commit);
        rlArea = (RelativeLayout) view.findViewById(R.id.rl_area);
        rlWorkTime = (RelativeLayout) view.findViewById(R.id.rl_worktime);
        rlNativePlace = (RelativeLayout) view.findViewById(R.id.rl_native_place);
        rlAge = (RelativeLayout) view.findViewById(R.id.rl_age);
        btCommit.setOnClickListener(this);
        rlArea.setOnClickListener(this);
        rlWorkTime.setOnClickListener(this);
        rlNativePlace.setOnClickListener(this);
        rlAge.setOnClickListener(this);
    }

    /**
     * Touches the TextViews and scroll view, so it must not be called before onCreateView has run
     * initView. It clears every bean value but leaves myProvinceId as it was.
     */
    public void setNetData(String cityId) {
        this.myCityId = cityId;
        selectorBean.setAge("");
        selectorBean.setAreaid("");
        selectorBean.setCityid("");
        selectorBean.setProvinceid("");
        selectorBean.setWorktime("");
        tvArea.setText("不限");
        tvWorkTime.setText("不限");
        tvNative.setText("不限");
        tvAge.setText("不限");
        // Closes any picker list that was left open.
        scrollViewFirst.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_commit:

                commitData();

                break;
            case R.id.rl_area:

                getAreaList();

                break;
            case R.id.rl_worktime:

                upDataWorkTimeListView();

                break;
            case R.id.rl_native_place:

                upDataprovinceListview();

                break;

            case R.id.rl_age:

                upDataAgeListView();

                break;

            default:
                break;
        }

    }

    /**
     * Assumes the host is HouseKeepingActivity; any other host makes the cast throw. The city id
     * is passed separately from the bean's own cityid.
     */
    private void commitData() {
        ((HouseKeepingActivity) getActivity()).getHouseMainListFragment().updata(myCityId, selectorBean);
        ((HouseKeepingActivity) getActivity()).closeDrawerLayout();
    }

    @SuppressWarnings("unchecked")
    private void upDataAgeListView() {
        // Flag 4 makes CityAdapter read each row as AgeData.
        cityAdapter = new CityAdapter(myAgeList, 4);
        listViewSeconde.setAdapter(cityAdapter);
        scrollViewFirst.setVisibility(View.GONE);
        listViewSeconde.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The first entry is treated as the no-filter choice: it stores an empty age but
                // still shows its own name, so for position 0 the bean holds "" and tvAge shows
                // item 0's name.
                if (position == 0) {
                    selectorBean.setAge("");
                } else {
                    selectorBean.setAge(myAgeList.get(position).age);
                }
                tvAge.setText(myAgeList.get(position).name);
                scrollViewFirst.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void upDataWorkTimeListView() {
        // Flag 5 makes CityAdapter read each row as WorkTimeData; position 0 again stores an empty
        // value.
        cityAdapter = new CityAdapter(myWorkTimeList, 5);
        listViewSeconde.setAdapter(cityAdapter);
        scrollViewFirst.setVisibility(View.GONE);
        listViewSeconde.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0) {
                    selectorBean.setWorktime("");
                } else {
                    selectorBean.setWorktime(myWorkTimeList.get(position).time);
                }
                tvWorkTime.setText(myWorkTimeList.get(position).name);
                scrollViewFirst.setVisibility(View.VISIBLE);
            }
        });
    }


    @SuppressWarnings("unchecked")
    private void upDataprovinceListview() {
        // Unlike the other pickers, a click here does not bring the summary back; it starts the
        // city request, and the city list then replaces this adapter in the same ListView.
        cityAdapter = new CityAdapter(myNativeList, 2);
        listViewSeconde.setAdapter(cityAdapter);
        scrollViewFirst.setVisibility(View.GONE);
        listViewSeconde.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The province id goes into the bean for the search and into myProvinceId for the
                // city request body.
                selectorBean.setProvinceid(myNativeList.get(position).id);
                myProvinceId = myNativeList.get(position).id;
                upDataCityListView();
            }
        });

    }

    /**
     * 联网获取城市数据
     */
    protected void upDataCityListView() {
        // URL is server URL, a colon, the port, then the fixed interface path; getAreaList builds
        // the same URL and only the request body differs.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=houseservice&s=search_condition&version=3.0");
        // The city request is sent through the base fragment's executeRequest, with errorListener
        // for failures.
        executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getCityCommtidata(),
                CityResponseListener(), errorListener()));
    }

    private JSONObject getCityCommtidata() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        // If building the body throws, the method returns null and the request is sent with a null
        // body.
        try {
            jsonObject.put("cityid", myCityId);
            jsonObject.put("provinceid", myProvinceId);

        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> CityResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // Only result "0" fills the list; "1" shows the server message; any other
                    // value does nothing, leaving the province list on screen.
                    if ("0".equals(jsonobject.getString("result"))) {
                        Gson gson = new Gson();
                        NetSelectDataBean selectData = gson.fromJson(jsonobject.toString(), NetSelectDataBean.class);
                        myCityList = selectData.native_city;
                        /**
                         * 显示数据
                         * */
                        upDataCityListView(myCityList);
                    } else if ("1".equals(jsonobject.getString("result"))) {
                        Toast.makeText(getActivity(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shared by both requests: it brings the summary back so the user is not left on a stale list,
     * then shows the error toast and dismisses the dialog.
     */
    @Override
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                scrollViewFirst.setVisibility(View.VISIBLE);
                showErrortoast();
                dismissdialog();
            }
        };
    }

    /**
     * Does not hide the summary itself, because the native-place picker already hid it before this
     * list arrived.
     */
    @SuppressWarnings("unchecked")
    protected void upDataCityListView(final List<NetSelectDataBean.CityData> list) {
        cityAdapter = new CityAdapter(list, 3);
        listViewSeconde.setAdapter(cityAdapter);
        listViewSeconde.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The first city entry clears both province and city, undoing the province stored
                // when the province was clicked.
                if (position == 0) {
                    selectorBean.setProvinceid("");
                    selectorBean.setCityid("");
                } else {
                    selectorBean.setCityid(list.get(position).id);
                }
                scrollViewFirst.setVisibility(View.VISIBLE);
                // The native-place label shows the city name, not the province name.
                tvNative.setText(list.get(position).name);
            }
        });
    }

    // ************以下是点击area获取地区列表数据******************
    private void getAreaList() {
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=houseservice&s=search_condition&version=3.0");
        executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(), getSelectCommtidata(),
                SelectCommitResponseListener(), errorListener()));
    }

    private JSONObject getSelectCommtidata() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("cityid", myCityId);
            // The area request sends a fixed province id rather than myProvinceId, so area lists
            // do not depend on the native-place choice.
            jsonObject.put("provinceid", "19");

        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> SelectCommitResponseListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    if ("0".equals(jsonobject.getString("result"))) {
                        Gson gson = new Gson();
                        NetSelectDataBean selectData = gson.fromJson(jsonobject.toString(), NetSelectDataBean.class);
                        // The province field of the response becomes the area list; the
                        // native_city field is ignored here.
                        myProvinceList = selectData.province;
                        /**
                         * 显示数据
                         * */
                        upDataListView(myProvinceList);
                    } else if ("1".equals(jsonobject.getString("result"))) {
                        Toast.makeText(getActivity(), jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Each item is cast to ProvinceData on click and by flag 1 in the adapter, so the list must
     * hold ProvinceData despite the generic type.
     */
    @SuppressWarnings("unchecked")
    protected <T> void upDataListView(final List<T> list) {
        cityAdapter = new CityAdapter(list, 1);
        listViewSeconde.setAdapter(cityAdapter);
        scrollViewFirst.setVisibility(View.GONE);
        listViewSeconde.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Position 0 is the no-filter entry, giving an empty areaid while its name still
                // goes into tvArea.
                if (position != 0) {
                    selectorBean.setAreaid(((NetSelectDataBean.ProvinceData) list.get(position)).id);
                } else {
                    selectorBean.setAreaid("");
                }
                scrollViewFirst.setVisibility(View.VISIBLE);
                tvArea.setText(((NetSelectDataBean.ProvinceData) list.get(position)).name);
            }
        });
    }

    /**
     * 区域选择器 由于Bean字段并不一样，所以采用泛型 1:区域 2:户籍 3:城市 4:年龄 5：工作时间
     */
    public class CityAdapter<T> extends BaseAdapter {
        /**
         * Shared with the outer fragment's list reference; the adapter does not copy it.
         */
        List<T> list;
        /**
         * 1 area, 2 native place, 3 city, 4 age, 5 work time; it must match the list's element
         * type or getView throws a ClassCastException.
         */
        int flag;

        public CityAdapter(List<T> list, int flag) {
            super();
            this.list = list;
            this.flag = flag;
        }

        @Override
        public int getCount() {
            // A null list is shown as zero rows, which covers pickers whose lists were never
            // supplied.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Rows are never read through the adapter; the click listeners index the outer lists
            // directly, so null here and 0 from getItemId are not used.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // A new row is inflated on every call and convertView is ignored, so scrolling
            // recreates rows each time.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item, null);
            TextView tv = (TextView) view.findViewById(R.id.listtext);
            switch (flag) {
                case 1:
                    tv.setText(((NetSelectDataBean.ProvinceData) list.get(position)).name);
                    break;
                case 2:
                    tv.setText(((CategoryBean.NativeList) list.get(position)).name);
                    break;
                case 3:
                    tv.setText(((NetSelectDataBean.CityData) list.get(position)).name);
                    break;
                case 4:
                    tv.setText(((NetSelectDataBean.AgeData) list.get(position)).name);
                    break;
                case 5:
                    tv.setText(((NetSelectDataBean.WorkTimeData) list.get(position)).name);
                    break;
                // An unknown flag leaves the row text as the layout defines it.
                default:
                    break;
            }
            return view;
        }

    }
}
