/*
 * Drives a two-tab screen for visitor passes: a form that creates a pass, and a pull-to-refresh
 * list of the user's existing passes, switched by a radio group through showFragment. Each time
 * the view is supplied, cached passes are read from the local database and shown, the user's rooms
 * are fetched into propertyArray, and page 1 of the pass list is requested. The form fields, the
 * room held in checkedProperty and visitorNumber feed validation and the create request. A
 * successful create or delete reloads page 1, and refreshListUI then rewrites the database cache.
 * A long press on a row opens a confirmation dialog whose confirm button carries the pass id back
 * to onClick for deletion.
 */
package com.beltario.user.passport.frament;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.passport.PassportActivity;
import com.beltario.user.passport.adapter.PropertyAdapterTwo;
import com.beltario.user.passport.adapter.VisitorPassportAdapter;
import com.beltario.user.passport.vo.VisitorPassportVo;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.DataBaseHelper;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客通行证
 */
public class VisitorPassportFragment extends UserVolleyBaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Root view, inflated once and kept across onCreateView calls, so the widget fields below stay
     * bound to the same view tree.
     */
    private View view;

    private RelativeLayout rlValidTime;
    private RelativeLayout rlVisitorTenement;
    private ImageView ivAdd;
    private ImageView ivSubtract;
    private EditText etVisitorName;
    private TextView tvValidTime;
    private TextView tvVisitorTenement;
    private EditText tvVisitorNumber;
    private Button btnConfirm;
    private PullToRefreshListView pullToRefreshListView;
    private RadioGroup rgPassport;
    private LinearLayout ll_list;
    private LinearLayout ll_passport_visitor_add;
    private LayoutInflater inflater;
    /**
     * Number of the last list page merged into passportList. It is 0 until the first merge, then 1
     * or higher. refreshListUI compares it with each incoming page number to decide whether to
     * replace, append or ignore.
     */
    private int curPage;

    /**
     * Visitor count used by checkedData. It is kept at 1 or more by changeBuyCount. The request
     * body reads the number from the text field instead, so the two agree only while the count is
     * changed through the plus and minus buttons.
     */
    private int visitorNumber = 1;

    /**
     * Rooms returned by the room list request. It stays empty until that response arrives, so the
     * room dialog and resetSelectProperty have nothing to work with before then.
     */
    JSONArray propertyArray = new JSONArray();// 物业数据
    JSONObject checkedProperty = new JSONObject();// 选中楼盘

    /**
     * Shared by reference with passportAdapter and with the long-click handler, which indexes into
     * it. refreshListUI replaces it for page 1 and appends to it for the next page.
     */
    List<VisitorPassportVo> passportList;
    VisitorPassportAdapter passportAdapter;
    /**
     * Both dialogs are built lazily on first use and reused afterwards. Only their titles,
     * contents and adapter data are refreshed on later calls.
     */
    Dialog propertyDialog, deleteDialog;
    PropertyAdapterTwo propertyAdapter;

    public static VisitorPassportFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflation and view binding happen only on the first call. Later calls reuse the cached
        // view and its listeners.
        if (view == null) {
            view = inflater
                    .inflate(R.layout.fragment_visitor_passport, null);
            initView();
        }
        // A cached view may still be attached to the container from an earlier call. Its parent's
        // children are cleared so that returning the same view does not fail with a view that
        // already has a parent.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeAllViewsInLayout();
        }
        // Runs on every call, not only the first. Each time the fragment's view is requested, the
        // cache, the rooms and page 1 are loaded again.
        initData();
        return view;
    }

    /**
     * 初始化页面
     */
    public void initView() {
        rlValidTime = (RelativeLayout) view.findViewById(R.id.rl_valid_time);
        rlVisitorTenement = (RelativeLayout) view
                .findViewById(R.id.rl_visitor_tenement);
        ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        ivSubtract = (ImageView) view.findViewById(R.id.iv_subtract);
        etVisitorName = (EditText) view.findViewById(R.id.et_visitor_name);
        tvValidTime = (TextView) view.findViewById(R.id.tv_valid_time);
        tvVisitorTenement = (TextView) view
                .findViewById(R.id.tv_visitor_tenement);
        tvVisitorNumber = (EditText) view.findViewById(R.id.tv_visitor_number);
        btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pullToRefreshListView);
        rlValidTime.setOnClickListener(this);
        rlVisitorTenement.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivSubtract.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
        ll_passport_visitor_add = (LinearLayout) view
                .findViewById(R.id.ll_passport_visitor_add);

        ll_list.post(new Runnable() {

            @Override
            public void run() {
            }
        });

        // Pulling down restarts paging at page 1. Pulling up asks for curPage + 1. The response is
        // merged only if curPage has not moved in the meantime.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                curPage = 1;
                loadPassportList(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadPassportList(curPage + 1);
            }
        });

        rgPassport = (RadioGroup) view.findViewById(R.id.rg_passport);
        rgPassport
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        showFragment(checkedId);
                    }
                });
        // Starts on the form tab. showFragment calls check again with the same id, and RadioGroup
        // ignores a check of the id that is already checked, so the listener does not loop.
        rgPassport.check(R.id.rb_visitor_passport_add);
        ll_list.setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Shows the cached passes before the network answers. On the first view curPage is still
        // 0, so refreshListUI(0, cache) takes its first-page branch. That branch sets curPage to 1
        // and rewrites the same rows back into the database.
        List<VisitorPassportVo> tempList = null;
        try {
            tempList = DataBaseHelper.getInstance()
                    .getDbUtilsInstance(getActivity())
                    .findAll(VisitorPassportVo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (tempList != null) {
            refreshListUI(curPage, tempList);
        }
        initPropertyData();

        // Paging is reset before the request so that the page-1 response matches curPage in
        // refreshListUI and replaces the list.
        curPage = 1;
        loadPassportList(1);

    }

    @Override
    public void onClick(View v) {
        // The cast requires the hosting activity to be a PassportActivity. The time picker popup
        // that fills tvValidTime and the share sheet both come from it.
        PassportActivity activity = (PassportActivity) getActivity();
        switch (v.getId()) {
        case R.id.rl_valid_time:
            activity.initPopuptWindow(v, tvValidTime);
            AbViewUtil.colseVirtualKeyboard(getActivity());
            break;
        case R.id.rl_visitor_tenement:
            AbViewUtil.colseVirtualKeyboard(getActivity());
            showPropertyDialog(propertyArray, "请选择物业");
            break;
        // The plus and minus buttons pass the next count to changeBuyCount. That method clamps
        // anything at or below 1 back to 1.
        case R.id.iv_add:
            changeBuyCount(visitorNumber + 1);
            break;
        case R.id.iv_subtract:
            changeBuyCount(visitorNumber - 1);
            break;
        case R.id.btn_confirm:
            createVisitorPassport();
            break;
        case R.id.btn_msg_cancel:
            closeDeleteDialog();
            break;
        // The confirm button's tag holds the pass id stored by the delete dialog. Without a tag
        // the dialog just closes and nothing is deleted.
        case R.id.btn_msg_confirm: // 确定删除
            closeDeleteDialog();
            if (v.getTag() != null) {
                deleteVisitorPassport(v.getTag().toString());
            }
            break;
        default:
            break;
        }
    }

    /**
     * 检查页面数据
     * 
     * @return
     */
    public boolean checkedData() {
        // Checks run in order: name filled, name accepted by isNumberLetter, count, time filled,
        // time window, room. The first failure shows a toast and the method returns false. A
        // failing checkValidTime shows its own toast, or none at all.
        boolean isCheck = false;
        if (TextUtils.isEmpty(etVisitorName.getText().toString())) {
            ToastUtils.showToast(getActivity(), R.string.visitor_name1);
        } else if (!AbStrUtil.isNumberLetter(etVisitorName.getText().toString())) {
            ToastUtils.showToast(getActivity(), "不支持表情和特殊字符");
        } else if (visitorNumber < 1) {
            ToastUtils.showToast(getActivity(), R.string.visitor_num1);
        } else if (AbStrUtil.isEmpty(tvValidTime.getText().toString())) {
            ToastUtils.showToast(getActivity(), "请选择有效时间");
        } else if (checkValidTime(tvValidTime.getText().toString())) {
            if (checkedProperty == null) {
                ToastUtils.showToast(getActivity(), R.string.visitor_property);
            } else {
                isCheck = true;
            }
        }
        return isCheck;
    }

    /**
     * 判断有效时间
     * 
     * @param validtime
     * @return
     */
    public boolean checkValidTime(String validtime) {
        boolean isCheck = false;
        // The text must match this pattern exactly. Text that cannot be parsed is caught below and
        // leaves the result false, with no toast shown.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        try {
            Date date = dateFormat.parse(validtime);
            // The gap is in milliseconds from now. A time in the past gives a negative gap, which
            // is below the limit, so it passes.
            long dif = date.getTime() - new Date().getTime();
            // The limit is 3 days = 259,200,000 ms. For example, a time 2 days ahead gives about
            // 172,800,000, which passes. A time 4 days ahead gives about 345,600,000, which shows
            // the toast. A gap of exactly 259,200,000 meets neither condition, so the result is
            // false with no toast.
            if (dif < (long) 3 * 24 * 60 * 60 * 1000) {
                isCheck = true;
            } else if (dif > (long) 3 * 24 * 60 * 60 * 1000) {
                ToastUtils.showToast(getActivity(), R.string.visitor_valid_time);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isCheck;
    }

    /**
     * 创建访客通行证
     */
    public void createVisitorPassport() {
        // Nothing is sent unless every form check passes. The user has already been shown a toast
        // for the failed check.
        if (!checkedData()) {
            return;
        }
        String url = UrlConstants.getPropertyPrefixAndPortUrl()
                + "/mobileInterface/visitor/visitorPass/savePass";
        JsonObjectRequest dataRequest = new JsonObjectRequest(Request.Method.POST,
                url, visitorPassData(), createPassportListener(),
                errorListener());

        executeRequest(dataRequest);

    }

    /**
     * Builds the create body from the form, the chosen room and stored user values. optString
     * gives an empty string for any key the room object lacks.
     */
    public JSONObject visitorPassData() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("userId", Tools.getValue("userId"));
            jsonObject.put("visitorName", etVisitorName.getText().toString());
            // The count is sent as the text field's string, not as visitorNumber.
            jsonObject.put("visitNumber", tvVisitorNumber.getText().toString());
            // Both room keys carry the chosen room's newRoomCode.
            jsonObject.put("roomCode",
                    checkedProperty.optString("newRoomCode"));
            jsonObject.put("newRoomCode", // 选择后的 房间编号
                    checkedProperty.optString("newRoomCode"));
            jsonObject
                    .put("smallCommunityCode",
                            checkedProperty
                                    .optString("newSmallCommunityCode"));
            jsonObject.put("userType", Tools.getValue("usertype"));
            // The time is sent as the same text that checkValidTime parsed. The room label is also
            // sent, as shown on screen.
            jsonObject.put("visitTimeEnd", tvValidTime.getText().toString());
            jsonObject.put("visitToProperty", tvVisitorTenement.getText()
                    .toString());
            jsonObject.put("mobile", Tools.getValue("registerMobile"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> createPassportListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                if ("0".equals(jsonobject
                        .optString("result"))) {// 返回值正确
                    Log.d("返回数据", jsonobject.toString());
                    // On success the form is cleared, the count goes back to 1 and the room goes
                    // back to the user's stored room. The list then reloads from page 1 and the
                    // list tab is shown.
                    changeBuyCount(1);
                    tvValidTime.setText("");
                    etVisitorName.setText("");
                    resetSelectProperty();
                    curPage = 1;
                    loadPassportList(1);
                    ToastUtils
                            .showToast(
                                    getActivity(),
                                    getString(R.string.str_passport_create_sucess));
                    // Checking the list tab also fires the radio group listener. That listener
                    // calls showFragment again with the same id, which is harmless.
                    showFragment(R.id.rb_visitor_passport_list);
                } else {
                    ToastUtils.showToast(getActivity(),
                            jsonobject.optString("message"));
                }
            }
        };
    }

    /**
     * 通过 房间编号匹配某个屋子的详细信息
     */
    public void resetSelectProperty() {
        // With no rooms loaded there is nothing to match, so checkedProperty and the room label
        // keep their current values.
        if (propertyArray == null || propertyArray.length() == 0) {
            return;
        }
        JSONObject jsonobject;
        // The loop does not stop at a match. If several rooms share the stored room code, the last
        // one wins. If none match, the previous selection stays.
        for (int i = 0; i < propertyArray.length(); i++) {
            jsonobject = propertyArray.optJSONObject(i);
            if (jsonobject != null
                    && Tools.getValue("roomCode").equals(
                            jsonobject
                                    .optString("newRoomCode"))) {
                checkedProperty = jsonobject;
                tvVisitorTenement
                        .setText(checkedProperty.optString(
                                "smallCommunityName").concat(
                                checkedProperty
                                        .optString("roomName")));
            }
        }
    }

    /**
     * 切换访客人数
     */
    public void changeBuyCount(int number) {
        // The current text is read only so the method can skip rewriting a field that already
        // shows "1".
        String numberStr = tvVisitorNumber.getText().toString();
        // Any requested count of 1 or less is clamped to 1 and disables the minus button. For
        // example, from 2 the minus button requests 1, so the field shows "1" and minus is
        // disabled. From 1, a request of 0 leaves the field unchanged.
        if (number <= 1) {
            // The text is only rewritten when it is not already "1", for example when it is
            // an empty string.
            if (!"1".equals(numberStr)) {
                tvVisitorNumber.setText(String.valueOf(visitorNumber = 1));
            }
            ivSubtract.setEnabled(false);
        } else {
            // A count above 1 is stored in visitorNumber, written to the field and enables both
            // buttons. No upper bound is applied here.
            tvVisitorNumber.setText(String.valueOf(visitorNumber = number));
            ivSubtract.setEnabled(true);
            ivAdd.setEnabled(true);
        }
    }

    /**
     * 显示物业选择窗口
     */
    public void showPropertyDialog(JSONArray areaList, String title) {
        // listView is set only when the dialog is built here. On later calls it is looked up from
        // the existing dialog's content.
        ListView listView = null;
        if (propertyDialog == null) {
            int[] wh = AbViewUtil.getDeviceWH(getActivity());
            // The dialog is the device width less 80dp. For example, a 1080px-wide screen at
            // density 3 gives 1080 − 240 = 840px.
            int w = wh[0] - AbViewUtil.dip2px(getActivity(), 80);
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_select_area, null);
            listView = (ListView) view.findViewById(R.id.lv_select_area);
            listView.setOnItemClickListener(this);
            LayoutInflater.from(getActivity());
            propertyDialog = new Dialog(getActivity(),
                    R.style.loading_dialog);
            propertyDialog.setCancelable(true);
            propertyDialog.setCanceledOnTouchOutside(true);
            ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
            if (layoutParam != null) {
                layoutParam.width = w;
            }
            // Layout params are rebuilt to match the root view's type, at the computed width and
            // full height. A root that is not a ViewGroup keeps the params read above, which may
            // be null.
            if (view instanceof LinearLayout) {
                layoutParam = new LinearLayout.LayoutParams(w,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof RelativeLayout) {
                layoutParam = new RelativeLayout.LayoutParams(w,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof TableLayout) {
                layoutParam = new TableLayout.LayoutParams(w,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof ViewGroup) {
                layoutParam = new ViewGroup.LayoutParams(w,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            propertyDialog.setContentView(view, layoutParam);
        }
        if (listView == null) {
            listView = (ListView) propertyDialog.findViewById(R.id.lv_select_area);
        }

        TextView tv_msg_title = (TextView) propertyDialog.findViewById(R.id.tv_msg_title);
        tv_msg_title.setText(title);
        // The adapter is created once with the first array. Later calls pass in the current array
        // and notify the list, so a room list that arrived after the first opening is shown.
        if (propertyAdapter == null) {
            propertyAdapter = new PropertyAdapterTwo(areaList, getActivity());
            listView.setAdapter(propertyAdapter);
        } else {
            propertyAdapter.setPropertyArray(areaList);
            propertyAdapter.notifyDataSetChanged();
        }

        // The call toggles the dialog: it shows it when hidden and dismisses it when already
        // showing.
        if (!propertyDialog.isShowing()) {
            propertyDialog.show();
        } else {
            propertyDialog.dismiss();
        }
    }

    /**
     * 关闭物业选择窗口
     */
    public void closePropertyDialog() {
        if (propertyDialog != null && propertyDialog.isShowing()) {
            propertyDialog.dismiss();
        }
    }

    /**
     * Builds the body for one list page of 10 passes. The page number and page size are sent as
     * strings. If building fails, null is returned and the request goes out with no JSON body.
     */
    public JSONObject getPassportData(int indexpage) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("userId", Tools.getValue("userId"));
            jsonObject.put("indexPage", String.valueOf(indexpage));
            jsonObject.put("pageSize",
                    String.valueOf(10));
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 加载通行证列表
     */
    public void loadPassportList(final int curpage) {
        // The error callback ends the pull gesture and re-enables pulling in both directions. It
        // then shows the base class error toast, so a failed page leaves curPage and the list
        // unchanged.
        String url = UrlConstants.getPropertyPrefixAndPortUrl()
                + "/mobileInterface/visitor/visitorPass/listPass";
        JsonObjectRequest dataRequest = new JsonObjectRequest(Request.Method.POST,
                url, getPassportData(curpage),
                passportListener(curpage), new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pullToRefreshListView.onRefreshComplete();
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        showErrortoast();
                        dismissdialog();
                    }
                });

        executeRequest(dataRequest);

    }

    /**
     * The page number is captured per request, so the response is merged against the page it asked
     * for, not against the current curPage.
     */
    private Response.Listener<JSONObject> passportListener(
            final int curpage) {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                // The pull gesture is ended and both pull directions are re-enabled before the
                // result code is checked, so the list is usable again whatever the outcome.
                pullToRefreshListView.onRefreshComplete();
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                if ("0".equals(jsonobject.optString("result"))) {// 返回值正确
                    try {
                        // A missing "list" key, or an element that is not an object, throws inside
                        // this try. The catch below then drops the whole page without merging
                        // anything.
                        JSONArray passportList = jsonobject
                                .getJSONArray("list");
                        JSONObject visitorObj;
                        VisitorPassportVo visitorVo;
                        List<VisitorPassportVo> tempList = new ArrayList<VisitorPassportVo>();
                        // Each server object is mapped field by field into a VisitorPassportVo.
                        // Absent keys become empty strings through optString.
                        for (int i = 0; i < passportList.length(); i++) {
                            visitorObj = passportList.optJSONObject(i);
                            visitorVo = new VisitorPassportVo();
                            visitorVo.setVisitorId(visitorObj.optString("id"));
                            visitorVo.setPassportStatus(visitorObj
                                    .optString("State"));
                            visitorVo.setTwodimensionCode(visitorObj
                                    .optString("twoDimensionImgUrl"));
                            visitorVo.setVisitorName(visitorObj
                                    .optString("visitorName"));
                            visitorVo.setVisitorNumber(visitorObj
                                    .optString("visitNumber"));
                            visitorVo.setVisitorTenement(visitorObj
                                    .optString("visitToProperty"));
                            visitorVo.setVisitorValidTime(visitorObj
                                    .optString("visitTimeEnd"));
                            visitorVo.setVisitorShareTitle(visitorObj
                                    .optString("title"));
                            visitorVo.setVisitorSharePath(visitorObj
                                    .optString("twoDimensionDescUrl"));

                            visitorVo.setVisitorShareContent(visitorObj
                                    .optString("passContent"));

                            tempList.add(visitorVo);
                        }
                        refreshListUI(curpage, tempList);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(getActivity(),
                            jsonobject.optString("message"));
                }
            }
        };
    }

    /**
     * 加载物业数据
     */
    public void initPropertyData() {
        // Rooms come from a different server from the pass requests. Its address, a colon and its
        // port are joined before the path.
        String url = new StringBuilder(String.valueOf(UrlConstants.getBcpServerUrl()))
                .append(":").append(UrlConstants.getBcpServerPort())
                .append("/mobileInterface/user/myRoom/list").toString();

        JsonObjectRequest dataRequest = new JsonObjectRequest(Request.Method.POST,
                url, getHouseAdress(), HouseAdressListener(),
                errorListener());
        executeRequest(dataRequest);
    }

    /**
     * Builds the room-list body with the stored user id, or returns null if building fails.
     */
    public JSONObject getHouseAdress() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("userId", Tools.getValue("userId"));
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }

    private Response.Listener<JSONObject> HouseAdressListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // If the response lacks "list", getJSONArray throws and propertyArray keeps
                    // its previous value.
                    propertyArray = jsonobject.getJSONArray("list");

                    // Once rooms arrive, the form's room is preset to the user's stored room, when
                    // a room with that code is among them.
                    resetSelectProperty();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /***
     * 刷新数据
     * 
     * @param indexPage
     * @param tempList
     */
    public void refreshListUI(int indexPage, List<VisitorPassportVo> tempList) {
        // This is the first-page case. The incoming list replaces passportList, and the local
        // cache is cleared and rewritten with it. This is how deleted or expired passes also drop
        // out of the database. An index of 0 comes only from the cached load in initData.
        if (curPage == indexPage && (curPage == 1 || curPage == 0)) {// 刷新获取的第一页
            curPage = 1;
            this.passportList = tempList;
            if (passportList != null) {
                try {
                    // Each row is saved one at a time after deleteAll. A DbException part way
                    // through leaves the cache holding only the rows saved before it.
                    DataBaseHelper.getInstance()
                            .getDbUtilsInstance(getActivity())
                            .deleteAll(VisitorPassportVo.class);
                    // 加入数据库管理
                    for (int i = 0; i < passportList.size(); i++) {
                        DataBaseHelper.getInstance()
                                .getDbUtilsInstance(getActivity())
                                .save(passportList.get(i));
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        } else if (curPage == indexPage - 1) {// 获取下一页数据
            curPage = indexPage;
            passportList.addAll(tempList);
        }
        // Adapter setup, the row long-click handler and the share callback are wired once, on the
        // first call that reaches this point. Later calls only hand the current list to the
        // adapter.
        if (passportAdapter == null) {
            passportAdapter = new VisitorPassportAdapter(getActivity(),
                    passportList);
            pullToRefreshListView.setAdapter(passportAdapter);
            ListView listView = pullToRefreshListView.getRefreshableView();
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    // The list position minus one indexes passportList. This matches one header
                    // row ahead of the data rows.
                    VisitorPassportVo passportVo = passportList
                            .get(position - 1);
                    if (passportVo != null
                            && !AbStrUtil
                                    .isEmpty(passportVo.getVisitorId())) {
                        showPropertyDialog("删除", "确认删除这条访客通行证信息?",
                                passportVo.getVisitorId());
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            // Sharing goes through the activity with SMS, WeChat and QQ as targets. The pass's
            // title, content, share link and QR image URL are passed along.
            passportAdapter
                    .setCallBack(new VisitorPassportAdapter.IVisitorPassportCallBack() {
                        /**
                         * 分享访客通行证
                         */
                        @Override
                        public void ShareVisitorPassport(
                                VisitorPassportVo visitorPassportVo) {
                            PassportActivity passportActivity = ((PassportActivity) getActivity());
                            SHARE_MEDIA[] shareMedia = {
                                    SHARE_MEDIA.SMS, SHARE_MEDIA.WEIXIN,
                                    SHARE_MEDIA.QQ };

                            passportActivity.showShareContent(
                                    shareMedia,
                                    visitorPassportVo.getVisitorShareTitle(),
                                    visitorPassportVo.getVisitorShareContent(),
                                    visitorPassportVo.getVisitorSharePath(),
                                    visitorPassportVo.getTwodimensionCode());
                        }
                    });
        } else {
            passportAdapter.setVisitorPassportVos(passportList);
            passportAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Only clicks from the room dialog's list are handled. The dialog closes, and the tapped
        // room becomes checkedProperty, labelled as community name followed by room name.
        Adapter adapter = parent.getAdapter();
        if (adapter != null && adapter instanceof PropertyAdapterTwo) {
            if (propertyDialog != null) {
                propertyDialog.dismiss();
            }
            PropertyAdapterTwo propertyAdapter = (PropertyAdapterTwo) adapter;
            Object object = propertyAdapter.getItem(position);
            if (object != null && object instanceof JSONObject) {
                checkedProperty = (JSONObject) object;
                tvVisitorTenement.setText(checkedProperty.optString(
                        "smallCommunityName").concat(
                        checkedProperty
                                .optString("roomName")));
            }
        }
    }

    /**
     * 显示删除确认框
     */
    public void showPropertyDialog(String title, String content,
            String passportId) {

        // Despite its name, this overload builds the delete confirmation dialog. It is sized like
        // the room dialog but is not closed by touching outside it.
        if (deleteDialog == null) {
            int[] wh = AbViewUtil.getDeviceWH(getActivity());
            int w = wh[0] - AbViewUtil.dip2px(getActivity(), 80);
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_meg_confirm, null);

            deleteDialog = new Dialog(getActivity(),
                    R.style.loading_dialog);
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(false);
            ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
            if (layoutParam != null) {
                layoutParam.width = w;
            }
            if (view instanceof LinearLayout) {
                layoutParam = new LinearLayout.LayoutParams(w,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof RelativeLayout) {
                layoutParam = new RelativeLayout.LayoutParams(w,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof TableLayout) {
                layoutParam = new TableLayout.LayoutParams(w,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (view instanceof ViewGroup) {
                layoutParam = new ViewGroup.LayoutParams(w,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            deleteDialog.setContentView(view, layoutParam);
        }
        // Both buttons route back to onClick. The pass id goes into the confirm button's tag and
        // is overwritten on each opening, so the last row long-pressed is the one deleted.
        TextView tv_msg_title = (TextView) deleteDialog.findViewById(R.id.tv_msg_title);
        TextView tv_msg_content = (TextView) deleteDialog.findViewById(R.id.tv_msg_content);
        Button btn_msg_cancel = (Button) deleteDialog.findViewById(R.id.btn_msg_cancel);
        tv_msg_title.setText(title);
        tv_msg_content.setText(content);
        Button btn_msg_confirm = (Button) deleteDialog.findViewById(R.id.btn_msg_confirm);
        tv_msg_title.setText(title);
        tv_msg_content.setText(content);
        btn_msg_cancel.setOnClickListener(this);
        btn_msg_confirm.setOnClickListener(this);
        btn_msg_confirm.setTag(passportId);// 存储这条数据 passportId 方便进行删除确认
        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    /**
     * 关闭删除确认框
     */
    public void closeDeleteDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }

    /**
     * Builds the delete body holding only the pass id.
     */
    public JSONObject deleteVisitorData(String passportId) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("id", passportId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 删除访客通行证
     */
    public void deleteVisitorPassport(String passportId) {
        // Failures end any pull gesture and show the error toast. The list is left unchanged.
        String url = UrlConstants.getPropertyPrefixAndPortUrl()
                + "/mobileInterface/visitor/visitorPass/deletePass";
        JsonObjectRequest dataRequest = new JsonObjectRequest(Request.Method.POST,
                url, deleteVisitorData(passportId),
                delPassportListener(), new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pullToRefreshListView.onRefreshComplete();
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        showErrortoast();
                        dismissdialog();
                    }
                });

        executeRequest(dataRequest);

    }

    private Response.Listener<JSONObject> delPassportListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                pullToRefreshListView.onRefreshComplete();
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                if ("0".equals(jsonobject.optString("result"))) {// 返回值正确
                    // A successful delete reloads page 1. That replaces the list and rewrites the
                    // database cache without the removed pass.
                    curPage = 1;
                    loadPassportList(1);
                } else {
                    ToastUtils.showToast(getActivity(),
                            jsonobject.optString("message"));
                }
            }
        };
    }

    /**
     * Switches between the form and the list by visibility and keeps the radio button in step. Ids
     * other than the two tab buttons are ignored.
     */
    public void showFragment(int resId) {
        switch (resId) {
        case R.id.rb_visitor_passport_add:
            rgPassport.check(R.id.rb_visitor_passport_add);
            ll_list.setVisibility(View.GONE);
            ll_passport_visitor_add.setVisibility(View.VISIBLE);
            break;
        case R.id.rb_visitor_passport_list:
            rgPassport.check(R.id.rb_visitor_passport_list);
            ll_list.setVisibility(View.VISIBLE);
            ll_passport_visitor_add.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

}
