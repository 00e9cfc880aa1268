/*
 * Shows a community feed screen with three parts: a header with the user's name, avatar and
 * background picture, a paged list of posts, and row controls to like, reply to, delete and share
 * posts. Each server exchange is a JSON POST to the server URL and port plus a path under
 * /mobileInterface/donuts, sent through executeRequest with its own success listener. onResume
 * resets paging and calls initView, which requests the unread count, the background and page 1.
 * OrderListListener turns posts into maps that SweetListAdapter renders with nested adapters for
 * pictures, likers and comments. Row clicks store the target post, reply recipient and row index
 * in activity fields. After a like, reply or comment deletion succeeds, handler message 2
 * refetches that post and updateView rebinds its row.
 */
package com.beltario.user.sweetcircle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.beltario.user.R;
import com.beltario.user.activity.PhotoSingleActivity;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CircleImageView;
import com.beltario.user.view.ScrollViewIncludeListView;
import com.beltario.user.view.ScrollViewIncludeListView2;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 甜甜圈首页
 */
public class SweetCircleMainActivity extends UserVolleyBaseActivity implements View.OnClickListener {
    /**
     * Only sets the layout, the context and pull_parent here. All other view lookups, listeners
     * and requests happen in initView, which onResume calls after this, so pull_parent is the one
     * view reference ready before the first resume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweetcirclemain);
        mContext = this;
        pull_parent = (PullToRefreshScrollView) findViewById(R.id.pull_parent);
    }


    /**
     * Chooses between rebuilding and appending in OrderListListener. true means the next list
     * response replaces orderList and creates a new adapter. false means it appends. onResume,
     * pull-down and DeletLisener set it to true. It becomes false only after a first-page response
     * has been parsed without an exception.
     */
    private boolean isFirst = true;
    /**
     * One-based index of the last page requested. The paging checks compare totalnum with page *
     * 10, which matches the pageSize "10" sent by getSweetCircleData, so these two numbers have to
     * change together.
     */
    public int page = 0;
    /**
     * Total post count taken from totalNum in the last list response. It stays zero until a page
     * has been parsed and is reset on every reload.
     */
    private int totalnum = 0;
    List<Map<String, Object>> mlist = new ArrayList<>();

    /**
     * Resets paging before initView, so coming back from the publish, detail or reply screens
     * always reloads from page 1 rather than appending to the old list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isFirst = true;
        page = 1;
        totalnum = 0;
        initView();
    }

    TextView img_TopRight;
    LinearLayout ll_aboveview;
    LinearLayout ll_edit;
    ScrollViewIncludeListView2 mlistView;

    TextView tv_myreply;

    /**
     * Runs on every resume and pull-down. It finds the views again, attaches click listeners and
     * fires three independent requests: unread count, user background and page 1. Each response
     * listener touches only its own views, so the order in which the responses arrive does not
     * matter.
     */
    private void initView() {
        tv_myreply = (TextView) findViewById(R.id.tv_myreply);
        tv_myreply.setOnClickListener(this);
        initNewMsg();
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        img_mybackround = (ImageView) findViewById(R.id.img_mybackround);
        img_mybackround.setOnClickListener(this);
        // Sizes the header picture from the first entry of getDeviceWH, which is also used as the
        // width: height is three quarters of it. With 1080 the picture becomes 1080 by 810.
        ViewGroup.LayoutParams para = img_mybackround.getLayoutParams();
        int[] wh = AbViewUtil.getDeviceWH(mContext);
        para.height = wh[0] * 3 / 4;
        para.width = wh[0];
        img_mybackround.setLayoutParams(para);
        img_TopRight = (TextView) findViewById(R.id.img_top_right);
        img_TopRight.setOnClickListener(this);
        ll_aboveview = (LinearLayout) findViewById(R.id.ll_aboveview);
        rl_user = (RelativeLayout) findViewById(R.id.rl_user);
        // The user block is the header height plus 27 dp. At density 3.0, Dp2Px(27) is 81, so with
        // width 1080 the block is 810 + 81 = 891 pixels tall.
        ViewGroup.LayoutParams para2 = rl_user.getLayoutParams();
        para2.height = wh[0] * 3 / 4 + Dp2Px(mContext, 27);
        para2.width = wh[0];
        rl_user.setLayoutParams(para2);
        TextView tv_user = (TextView) findViewById(R.id.tv_user);
        tv_user.setText(Tools.getValue("nickName"));
        ImageView headpic = (ImageView) findViewById(R.id.img_headpic);
        headpic.setOnClickListener(this);
        // Shows the stored small avatar path and falls back to the headimage drawable. The
        // nickname above comes from the same stored values, not from the server.
        PictureHelper.showPictureWithCustom(headpic, Tools.getValue("smallHeadPicPath"),
                R.drawable.headimage );
        ll_edit = (LinearLayout) findViewById(R.id.ll_edt);
        mlistView = (ScrollViewIncludeListView2) findViewById(R.id.mlist);
        // A tap on any feed row opens ReplyListDetailActivity with no extras, whatever the
        // position. Taps on the controls inside a row go to the listeners set in getView instead.
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(mContext, ReplyListDetailActivity.class);
                startActivity(intent);
            }
        });
        initUserData();
        initMainData(1);
    }

    /**
     * Multiplies dp by screen density and casts to int, so the fraction is cut off, not rounded;
     * adding 0.0f changes nothing. At density 1.5, 27 dp gives 40.5, which becomes 40. At density
     * 3.0 it gives 81.
     */
    public int Dp2Px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.0f);
    }

    Context mContext;
    ImageView img_mybackround;
    RelativeLayout rl_user;
    /**
     * forumNoteId, beReplyer, noteSource and replyUserType form the current target. Row and span
     * click handlers set them. The request builders getreplyData and putSweetCircleData read them
     * later, so they must be set before a reply or detail request is built.
     */
    String forumNoteId = "";
    String beReplyer = "";
    String nickName = "";
    String backgroundUrl = "";
    /**
     * Row position that the detail response rebinds through updateView. It is -1 until a row
     * control or comment span is tapped, then holds the tapped row's adapter position.
     */
    public int reflashIndex = -1;
    String noteSource = "";
    String replyUserType = "";

    /**
     * Dispatches header and toolbar taps by view id. The back image finishes the screen, the
     * top-right text opens publishing, the avatar opens the user's own feed, the unread banner
     * opens the reply list, and the background picture starts the photo picker.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_top_right:
                Intent publishIntent = new Intent(mContext, PublishSweetCircleActivity.class);
                startActivity(publishIntent);
                break;
            case R.id.img_mybackround:
                tokephote();
                break;
            case R.id.img_headpic:
                Intent intent = new Intent(mContext, MySweetCircleMainActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_myreply:
                Intent replyIntent = new Intent(mContext, MyReplyListAvtivity.class);
                startActivity(replyIntent);
                break;
        }
    }

    /**
     * 获取用户背景数据
     */
    protected void initUserData() {

        // Builds the userInfo endpoint from server URL and port. It posts the body from
        // getUserData and sends the response to UserDataListener; errors go to errorListener. The
        // URL is logged after it is queued.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/userInfo");
        SweetCircleMainActivity.this.executeRequest(new JsonObjectRequest(Request.Method.POST,
                sbf.toString(), getUserData(),
                UserDataListener(), errorListener()));
        Log.i("111111111", sbf.toString());
    }

    /**
     * Every body builder here follows one pattern. It puts string fields into a JSONObjectUtil,
     * and if any put throws it returns null instead of a half-filled object. This one sends only
     * the stored userId.
     */
    private JSONObject getUserData() {

        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("userId", Tools.getValue("userId"));
            Log.i("1111", "" + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 获取用户背景成功返回
     */
    private Response.Listener<JSONObject> UserDataListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    if (jsonobject.getString("result").equals("0")) {
                        JSONObject jData = jsonobject.getJSONObject("data");
                        backgroundUrl = jData.getString("backgroundPicture");
                        if (!backgroundUrl.equals("")) {
                            PictureHelper.showPictureWithRectangular(img_mybackround, backgroundUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Request code for the photo picker. onActivityResult matches on it, and it is the only
     * request this screen starts for a result.
     */
    public static final int REQUEST_ADD_PHOTO = 1;

    /**
     * Starts PhotoSingleActivity for a result. The picked image comes back in onActivityResult as
     * the samllPath and imageId extras.
     */
    public void tokephote() {
        Intent takePictureIntent = new Intent(mContext, PhotoSingleActivity.class);
        startActivityForResult(takePictureIntent, REQUEST_ADD_PHOTO);
    }

    /**
     * samllPath is the picked image's path, used to show it locally once the save succeeds.
     * imageId is the identifier sent to the server as backgroundPictureId.
     */
    private String samllPath = "";
    private String imageId = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Only a non-null Intent carrying a samllPath extra counts. A
        // null or empty path skips the save request, so cancelling the picker without extras
        // changes nothing.
        if (requestCode == REQUEST_ADD_PHOTO && data != null) {
            Log.i("1111", data.toString());
            if (data.hasExtra("samllPath")) {
                samllPath = data.getStringExtra("samllPath") ;
                imageId = data.getStringExtra("imageId");
                // Copies the path into the field that BackgroundListener displays, so the new
                // background shows without fetching it back from the server.
                path = samllPath;
                if (samllPath != null && !samllPath.equals("")) {
                    initBackgroundData();
                }
            }
        }
    }

    /**
     * 设置背景
     */
    protected void initBackgroundData() {

        // Posts userId and backgroundPictureId to saveUserInfo. BackgroundListener updates the
        // header only if the server answers with result "0".
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/saveUserInfo");
        SweetCircleMainActivity.this.executeRequest(new JsonObjectRequest(Request.Method.POST,
                sbf.toString(), getBackgroundrData(),
                BackgroundListener(), errorListener()));
        Log.i("111111111", sbf.toString());
    }

    /**
     * Image path shown as the header background after a successful save. onActivityResult sets it
     * to the picked samllPath.
     */
    String path = "";

    private JSONObject getBackgroundrData() {

        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("userId", Tools.getValue("userId"));
            jsonObject.put("backgroundPictureId", imageId);
            Log.i("1111", "" + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 设置用户背景成功返回
     */
    private Response.Listener<JSONObject> BackgroundListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // On result "0" it shows the local picked image from path, not a server URL.
                    // samllPath is checked again because the field could have been cleared between
                    // request and response.
                    if (jsonobject.getString("result").equals("0")) {
                        if (samllPath != null && !samllPath.equals("")) {
                            PictureHelper.showPictureWithRectangular(img_mybackround, path);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Posts backing SweetListAdapter. Each entry maps every top-level field of a post to its
     * string form, plus three lists under plist, eulogizeList and replyList. MyclickSpan looks
     * posts up here by group position, so it must stay the same list the adapter shows.
     */
    List<Map<String, Object>> orderList;

    /**
     * 获取主数据
     */
    protected void initMainData(int page) {

        // The page argument only goes into the request body. The paging checks in
        // OrderListListener read the page field, so callers set the field first, as the pull-up
        // listener and DeletLisener do.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/forumNoteList");

        SweetCircleMainActivity.this.executeRequest(new JsonObjectRequest(Request.Method.POST,
                sbf.toString(), getSweetCircleData(page),
                OrderListListener(), errorListener()));
        Log.i("111111111", sbf.toString());
    }

    /**
     * Sends pageIndex and pageSize as strings, plus the stored smallCommunityCode that limits the
     * list. For page 3 the body holds pageIndex "3" and pageSize "10".
     */
    private JSONObject getSweetCircleData(int page) {

        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("pageIndex", page + "");
            jsonObject.put("pageSize", "10");
            jsonObject.put("smallCommunityCode", Tools.getValue("smallCommunityCode"));
            Log.i("1111", "" + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 获取列表成功返回
     */
    private Response.Listener<JSONObject> OrderListListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                // Every list response first ends the pull-to-refresh spinner and enables both pull
                // directions. That happens before parsing, so the spinner stops even when parsing
                // throws and the catch at the end ends the method.
                dismissdialog();
                try {
                    JSONArray jsonarr;
                    dismissdialog();
                    pull_parent.onRefreshComplete();
                    pull_parent.setMode(PullToRefreshBase.Mode.BOTH);
                    // First-page path: starts a fresh orderList and later binds a new
                    // SweetListAdapter. A new adapter also resets its uopdateposition and
                    // picposion to -1, so a reload collapses any expanded comment or liker row.
                    if (isFirst) {
                        orderList = new ArrayList<Map<String, Object>>();
                        if (jsonobject.toString().length() == 0) {
                            Log.i("2222", jsonobject.getJSONArray("noteList") + "");
                        } else {
                            // On result "1" it shows a toast and binds an empty adapter, and
                            // parsing continues. If noteList is then missing, getJSONArray throws,
                            // the catch ends the method, and isFirst stays true for the next
                            // response.
                            if (jsonobject.getString("result").equals("1")) {
                                Toast.makeText(mContext, "未获取到数据！", Toast.LENGTH_SHORT).show();
                                swAdapter = new SweetListAdapter(mContext, orderList);
                                mlistView.setAdapter(swAdapter);
                                swAdapter.notifyDataSetChanged();
                            }
                            // Each post becomes one map. Picture, comment and liker entries are
                            // collected into three fresh lists first, then all top-level fields
                            // are copied and the three lists are added under their own keys.
                            jsonarr = jsonobject.getJSONArray("noteList");
                            for (int i = 0; i < jsonarr.length(); i++) {
                                List<Map<String, Object>> plist = new ArrayList<>();
                                List<Map<String, Object>> eulogizeList = new ArrayList<>();
                                List<Map<String, Object>> replyList = new ArrayList<>();
                                JSONObject jsonObj = jsonarr.getJSONObject(i);
                                Iterator<String> it = jsonObj.keys();
                                // A picture entry is kept only when picturePath is longer than one
                                // character, so empty or one-character paths are dropped. Each
                                // kept map holds picturePath alone.
                                if (jsonObj.has("notePictureList")) {
                                    JSONArray jar = jsonObj.getJSONArray("notePictureList");
                                    for (int j = 0; j < jar.length(); j++) {
                                        Map<String, Object> map2 = new HashMap<>();
                                        JSONObject jsonObj2 = jar.getJSONObject(j);
                                        if (jsonObj2.has("picturePath")) {
                                            if (jsonObj2.getString("picturePath").length() > 1) {
                                                map2.put("picturePath", jsonObj2.getString("picturePath"));
                                                plist.add(map2);
                                            }
                                        }
                                    }
                                }
                                // Copies every field of each comment as a string via getString,
                                // which also turns numbers and JSON null into text. MsgAdapter and
                                // MyclickSpan later read createNickName, replyNickName, content
                                // and the user id and type fields from these maps.
                                if (jsonObj.has("discussList")) {
                                    JSONArray ja = jsonObj.getJSONArray("discussList");
                                    for (int k = 0; k < ja.length(); k++) {
                                        JSONObject jo = ja.getJSONObject(k);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        Iterator<String> it2 = jo.keys();
                                        while (it2.hasNext()) {
                                            String key = (String) it2.next();
                                            String value = jo.getString(key);
                                            map.put(key, value);
                                        }
                                        replyList.add(map);
                                    }

                                }
                                // Liker entries use the same picturePath filter and also keep
                                // praisedUserId, which getView compares with the current user to
                                // pick the like icon. A kept entry without praisedUserId throws
                                // and abandons the whole response.
                                if (jsonObj.has("praiseList")) {
                                    JSONArray jar = jsonObj.getJSONArray("praiseList");
                                    for (int j = 0; j < jar.length(); j++) {
                                        Map<String, Object> map2 = new HashMap<>();
                                        JSONObject jsonObj2 = jar.getJSONObject(j);
                                        if (jsonObj2.has("picturePath")) {
                                            if (jsonObj2.getString("picturePath").length() > 1) {
                                                map2.put("picturePath", jsonObj2.getString("picturePath"));
                                                map2.put("praisedUserId", jsonObj2.getString("praisedUserId"));
                                                eulogizeList.add(map2);
                                            }

                                        }
                                    }

                                }
                                // Top-level fields are copied with getString, so the raw
                                // notePictureList, discussList and praiseList stay in the map as
                                // JSON text. The parsed lists go under the separate keys plist,
                                // eulogizeList and replyList.
                                Map<String, Object> map = new HashMap<String, Object>();
                                while (it.hasNext()) {
                                    String key = (String) it.next();
                                    String value = jsonObj.getString(key);
                                    map.put(key, value);
                                }
                                map.put("plist", plist);
                                map.put("eulogizeList", eulogizeList);
                                map.put("replyList", replyList);
                                orderList.add(map);
                            }
                            // Decides whether more pages exist. With totalNum 25 and page 2, 25 >
                            // 20 keeps both directions. With page 3, 25 <= 30 leaves only
                            // pull-down. A totalNum that is not a number throws and is caught
                            // below.
                            totalnum = Integer.parseInt(jsonobject.get("totalNum").toString());
                            if (totalnum <= page * 10) {
                                pull_parent.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                            } else {
                                pull_parent.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            // Binds a new adapter to the complete first page. swAdapter must exist
                            // before the append path or updateView runs, and both are reached only
                            // after this point.
                            swAdapter = new SweetListAdapter(mContext, orderList);
                            mlistView.setAdapter(swAdapter);
                            swAdapter.notifyDataSetChanged();
                            // The refresh listener is replaced after each successful parse.
                            // Pull-down resets paging and calls initView, which re-requests the
                            // unread count and background too. Pull-up requests the next page only
                            // while totalnum exceeds page * 10; otherwise it does nothing.
                            pull_parent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                                @Override
                                public void onPullDownToRefresh(
                                        PullToRefreshBase<ScrollView> refreshView) {
                                    // 下拉刷新操作
                                    page = 1;
                                    isFirst = true;
                                    totalnum = 0;
                                    orderList = new ArrayList<>();
                                    initView();
                                }

                                @Override
                                public void onPullUpToRefresh(
                                        PullToRefreshBase<ScrollView> refreshView) {
                                    // 上拉加载操作
                                    if (totalnum > page * 10) {
                                        page++;
                                        initMainData(page);
                                    }
                                }
                            });
                        }
                        // Reached only when the first page parsed without an exception. From here
                        // on, list responses append to orderList until something sets isFirst to
                        // true again.
                        isFirst = false;
                    } else {
                        if (jsonobject.toString().length() == 0) {
                            Log.i("2222", jsonobject.getJSONArray("list") + "");

                        } else {
                            // In the append path, result "1" shows the server's message and
                            // appends nothing. The page field has already been increased by the
                            // pull-up listener.
                            if ((jsonobject.getString("result")).equals("1")) {
                                Toast.makeText(mContext, jsonobject.getString("message")
                                        .toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                // Parses the added page with the same rules as the first page:
                                // picture and liker entries need a picturePath longer than one
                                // character, and comments and top-level fields are copied as
                                // strings.
                                jsonarr = jsonobject.getJSONArray("noteList");
                                for (int i = 0; i < jsonarr.length(); i++) {
                                    List<Map<String, Object>> plist = new ArrayList<>();
                                    List<Map<String, Object>> eulogizeList = new ArrayList<>();
                                    List<Map<String, Object>> replyList = new ArrayList<>();
                                    JSONObject jsonObj = jsonarr.getJSONObject(i);
                                    Iterator<String> it = jsonObj.keys();
                                    if (jsonObj.has("notePictureList")) {
                                        JSONArray jar = jsonObj
                                                .getJSONArray("notePictureList");
                                        for (int j = 0; j < jar.length(); j++) {
                                            Map<String, Object> map2 = new HashMap<String, Object>();
                                            JSONObject jsonObj2 = jar.getJSONObject(j);
                                            if (jsonObj2.has("picturePath")) {
                                                if (jsonObj2.getString("picturePath").length() > 1) {
                                                    map2.put("picturePath", jsonObj2.getString("picturePath"));
                                                    plist.add(map2);
                                                }

                                            }
                                        }
                                    }
                                    if (jsonObj.has("discussList")) {
                                        JSONArray ja = jsonObj.getJSONArray("discussList");
                                        for (int k = 0; k < ja.length(); k++) {
                                            JSONObject jo = ja.getJSONObject(k);
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            Iterator<String> it2 = jo.keys();
                                            while (it2.hasNext()) {
                                                String key = it2.next();
                                                String value = jo.getString(key);
                                                map.put(key, value);
                                            }
                                            replyList.add(map);
                                        }
                                    }
                                    if (jsonObj.has("praiseList")) {
                                        JSONArray jar = jsonObj.getJSONArray("praiseList");
                                        for (int j = 0; j < jar.length(); j++) {
                                            Map<String, Object> map2 = new HashMap<>();
                                            JSONObject jsonObj2 = jar.getJSONObject(j);
                                            if (jsonObj2.has("picturePath")) {
                                                if (jsonObj2.getString("picturePath").length() > 1) {
                                                    map2.put("picturePath", jsonObj2.getString("picturePath"));
                                                    map2.put("praisedUserId", jsonObj2.getString("praisedUserId"));
                                                    eulogizeList.add(map2);
                                                }
                                            }
                                        }

                                    }
                                    Map<String, Object> map = new HashMap<>();
                                    while (it.hasNext()) {
                                        String key = it.next();
                                        String value = jsonObj.getString(key);
                                        map.put(key, value);
                                    }
                                    map.put("plist", plist);
                                    map.put("eulogizeList", eulogizeList);
                                    map.put("replyList", replyList);
                                    orderList.add(map);
                                }
                                totalnum = Integer.parseInt(jsonobject.get("totalNum").toString());
                                if (totalnum <= page * 10) {
                                    pull_parent.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                } else {
                                    pull_parent.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                // Reuses the existing adapter, so a row expanded with moreReply or
                                // morepic stays expanded after more posts are added below it.
                                swAdapter.setlist(orderList);
                                swAdapter.notifyDataSetChanged();
                                // Registers the same pull-down and pull-up behaviour as the
                                // first-page path, so paging keeps working after every appended
                                // page.
                                pull_parent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                                    @Override
                                    public void onPullDownToRefresh(
                                            PullToRefreshBase<ScrollView> refreshView) {
                                        // 下拉刷新操作
                                        page = 1;
                                        isFirst = true;
                                        totalnum = 0;
                                        orderList = new ArrayList<>();
                                        initView();
                                    }

                                    @Override
                                    public void onPullUpToRefresh(
                                            PullToRefreshBase<ScrollView> refreshView) {
                                        // 上拉加载操作
                                        if (totalnum > page * 10) {
                                            page++;
                                            initMainData(page);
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
        };
    }

    /**
     * Created by the first-page path of OrderListListener and reused for appended pages.
     * SweetCircleDataLisenler calls updateView on it, which only happens after a row, and so this
     * adapter, exists.
     */
    SweetListAdapter swAdapter;

    private PullToRefreshScrollView pull_parent;

    /**
     * Only delegates to the base class. Nothing here stops pending requests, so their listeners
     * can still run after the screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 创建并弹出PopupWindow
     * 回复
     */
    public void showReplyPopWindow(View parent) {
        // Inflates dialog_reply into a focusable popup 10 pixels narrower than the anchor. A
        // transparent background is set and outside touches are allowed. The send button posts the
        // typed text for the current forumNoteId and closes the popup.
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        int width = parent.getWidth();
        View vPopWindow = inflater.inflate(R.layout.dialog_reply,
                null, true);
        final PopupWindow popWindow = new PopupWindow(vPopWindow, width - 10,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setBackgroundDrawable(getResources().getDrawable(
                android.R.color.transparent));
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // ADJUST_RESIZE makes the popup's window resize while the soft keyboard is open, so the
        // input row stays above the keyboard.
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation((View) findViewById(R.id.pull_parent),
                Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        popWindow.showAsDropDown(parent, 10, 10);
        final EditText edt = (EditText) vPopWindow.findViewById(R.id.reply_edt);
        LinearLayout send = (LinearLayout) vPopWindow.findViewById(R.id.btn_send_reply);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The text is sent as typed, including empty text. The recipient comes from
                // beReplyer and replyUserType, which the tapped control set before opening the
                // popup.
                initReply(forumNoteId, 1, edt.getText().toString());
                popWindow.dismiss();
            }
        });

    }

    /**
     * toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown. The EditText
     * is used only to reach the input method service.
     */
    private void openKeboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Hides the keyboard by using the window token of the activity's content view. Because it is
     * static, any Activity can be passed in.
     */
    public static void colseVirtualKeyboard(Activity activity) {
        View view = activity.getWindow().findViewById(android.R.id.content);
        // 获取系统的InputMethodManager
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 失去输入焦点
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 点赞
     */
    public void initZan(String orumNoteId) {

        // Posts forumNoteId and userId to updatePraiseStatu, and Zantener handles the reply. The
        // caller must also set forumNoteId and reflashIndex, because the follow-up detail fetch
        // reads those fields, not this argument.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/updatePraiseStatu");
        SweetCircleMainActivity.this.executeRequest(new JsonObjectRequest(Request.Method.POST,
                sbf.toString(), getZanData(orumNoteId),
                Zantener(), errorListener()));
        Log.i("111111111", sbf.toString());
    }

    private JSONObject getZanData(String forumNoteId) {

        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("forumNoteId", forumNoteId + "");
            jsonObject.put("userId", Tools.getValue("userId"));
            Log.i("1111", "" + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> Zantener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    Log.i("1111", "" + jsonobject);
                    // Both "0" and "2" count as success and trigger the row refresh through
                    // handler message 2. Volley delivers responses later on the main thread, so
                    // fields the click handler sets right after initZan are in place by then.
                    if (jsonobject.getString("result").equals("0") ||
                            jsonobject.getString("result").equals("2")) {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * 回复
     */
    public void initReply(String orumNoteId, int type, String text) {

        // Posts the reply through getreplyData; ReplyLisenler handles the answer. The note id is
        // taken from the argument, and the recipient fields are read from the activity at the time
        // the body is built.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/commentsReply");
        SweetCircleMainActivity.this.executeRequest(new JsonObjectRequest(Request.Method.POST,
                sbf.toString(), getreplyData(orumNoteId, text),
                ReplyLisenler(), errorListener()));
        Log.i("111111111", sbf.toString());
    }

    /**
     * commentsReplyUser is beReplyer. It is empty when the reply goes to the post itself, as set
     * by the comment icon. It is a comment author's or replied user's id when MyclickSpan opened
     * the popup. replyUserType goes with it.
     */
    private JSONObject getreplyData(String orumNoteId, String text) {

        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("noteId", orumNoteId + "");
            jsonObject.put("replyUserType", replyUserType);
            jsonObject.put("commentsReplyContent", text);
            jsonObject.put("commentsReplyUser", beReplyer);
            jsonObject.put("userId", Tools.getValue("userId"));
            Log.i("1111", "" + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> ReplyLisenler() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                // On result "0" it clears beReplyer and replyUserType, so a later reply does not
                // carry the old recipient. It then asks the handler to refetch the post. Responses
                // without result are ignored.
                if (jsonobject.has("result")) {
                    try {
                        if ((jsonobject.getString("result")).toString().equals("0")) {
                            beReplyer = "";
                            replyUserType = "";
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    Dialog replyDialog;

    /**
     * 获取新消息
     */
    public void initNewMsg() {

        // Posts userId to newMessagesNum. NewMsgLisenler shows or hides the unread banner, whose
        // tap opens the reply list.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/newMessagesNum");
        SweetCircleMainActivity.this.executeRequest(new JsonObjectRequest(Request.Method.POST,
                sbf.toString(), getNewMsgData(),
                NewMsgLisenler(), errorListener()));
        Log.i("111111111", sbf.toString());
    }

    private JSONObject getNewMsgData() {

        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("userId", Tools.getValue("userId"));
            Log.i("1111", "" + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> NewMsgLisenler() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject res) {
                try {
                    if (res.has("result")) {
                        if (res.getString("result").toString().equals("0")) {
                            JSONObject jsonobject = res.getJSONObject("data");
                            // The count is compared as a string. Exactly "0" hides the banner; any
                            // other value is shown in the banner text, for example "3" produces a
                            // three-message notice.
                            if (jsonobject.getString("newMessagesNum").equals("0")) {
                                tv_myreply.setVisibility(View.GONE);
                            } else {
                                tv_myreply.setText("您有" + jsonobject.getString("newMessagesNum").toString() + "条新消息");
                                tv_myreply.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * 获取单条甜甜圈详情
     */
    public void initSweetCircleDetail(String forumNoteId) {

        // The body comes from the forumNoteId and noteSource fields, not from the argument, so
        // those fields must point at the post being refreshed. The handler passes that same field,
        // so both match on that path.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/forumNoteView");
        SweetCircleMainActivity.this.executeRequest(new JsonObjectRequest(Request.Method.POST,
                sbf.toString(), putSweetCircleData(),
                SweetCircleDataLisenler(), errorListener()));
        Log.i("111111111", sbf.toString());
    }

    private JSONObject putSweetCircleData() {

        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("forumNoteId", forumNoteId + "");
            jsonObject.put("noteSource", noteSource);
            Log.i("1111", "" + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Activity-level lists that SweetCircleDataLisenler replaces at the start of every detail
     * response. This way the map handed to updateView never shares lists with a row refreshed
     * earlier.
     */
    List<Map<String, Object>> plist = new ArrayList<>();
    List<Map<String, Object>> eulogizeList = new ArrayList<>();
    List<Map<String, Object>> replyList = new ArrayList<>();

    private Response.Listener<JSONObject> SweetCircleDataLisenler() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject res) {
                plist = new ArrayList<>();
                eulogizeList = new ArrayList<>();
                replyList = new ArrayList<>();
                try {
                    // Needs result "0" and a data object with notePictureList. If either is
                    // missing, a JSONException is printed and the row keeps its old content.
                    // discussList and praiseList may be absent, which leaves those lists empty.
                    if (res.getString("result").toString().equals("0")) {
                        JSONObject jsonobject = res.getJSONObject("data");
                        JSONArray jar = jsonobject.getJSONArray("notePictureList");
                        int j;
                        for (j = 0; j < jar.length(); j++) {
                            Map<String, Object> map2 = new HashMap<String, Object>();
                            JSONObject jsonObj2 = jar.getJSONObject(j);
                            if (jsonObj2.has("picturePath")) {
                                if (jsonObj2.getString("picturePath").length() > 1) {
                                    map2.put("picturePath", jsonObj2.getString("picturePath"));
                                    plist.add(map2);
                                }

                            }
                        }
                        if (jsonobject.has("discussList")) {
                            JSONArray ja = jsonobject.getJSONArray("discussList");
                            for (int k = 0; k < ja.length(); k++) {
                                JSONObject jo = ja.getJSONObject(k);
                                Map<String, Object> map = new HashMap<String, Object>();
                                Iterator<String> it2 = jo.keys();
                                while (it2.hasNext()) {
                                    String key = it2.next();
                                    String value = jo.getString(key);
                                    map.put(key, value);
                                }
                                replyList.add(map);
                            }
                        }
                        if (jsonobject.has("praiseList")) {
                            JSONArray jar2 = jsonobject.getJSONArray("praiseList");
                            for (j = 0; j < jar2.length(); j++) {
                                Map<String, Object> map2 = new HashMap<String, Object>();
                                JSONObject jsonObj2 = jar2.getJSONObject(j);
                                if (jsonObj2.has("picturePath")) {
                                    if (jsonObj2.getString("picturePath").length() > 1) {
                                        map2.put("picturePath", jsonObj2.getString("picturePath"));
                                        map2.put("praisedUserId", jsonObj2.getString("praisedUserId"));
                                        eulogizeList.add(map2);
                                    }
                                }
                            }

                        }
                        // Builds the same kind of map that OrderListListener stores, so getView
                        // and updateView can read a refreshed post exactly like a listed one.
                        Map<String, Object> map = new HashMap<String, Object>();
                        Iterator<String> it2 = jsonobject.keys();
                        while (it2.hasNext()) {
                            String key = (String) it2.next();
                            String value = jsonobject.getString(key);
                            map.put(key, value);
                        }
                        map.put("plist", plist);
                        map.put("eulogizeList", eulogizeList);
                        map.put("replyList", replyList);
                        // reflashIndex is the row position captured when the control was tapped.
                        // updateView replaces that entry in the adapter's list and redraws only
                        // that row.
                        swAdapter.updateView(reflashIndex, map);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Stores a reference to the list it is given, not a copy, so posts appended to orderList
     * appear once notifyDataSetChanged is called. Row expansion state lives in the fields at the
     * end of this class.
     */
    public class SweetListAdapter extends BaseAdapter {
        private Context context;

        private LayoutInflater layoutInflater;
        private List<Map<String, Object>> list;

        public SweetListAdapter(Context mContext, List<Map<String, Object>> orderList) {
            this.context = mContext;
            layoutInflater = LayoutInflater.from(context);
            this.list = orderList;
        }

        public void setlist(List<Map<String, Object>> list2) {
            this.list = list2;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows. getItem and getView expect position to be inside the
            // list.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private String replyType = "";

        /**
         * Rows are recycled through ViewHolder tags. That is why every bind sets visibility,
         * listeners and nested adapters again: any state left unset would show through from the
         * post the view displayed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            final ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.item_ttqlist_list, null);
                mViewHolder.author_name = (TextView) convertView
                        .findViewById(R.id.author_name);
                mViewHolder.img_headpic = (CircleImageView) convertView
                        .findViewById(R.id.img_headpic2);
                mViewHolder.gv_img = (ScrollViewIncludeListView) convertView
                        .findViewById(R.id.gv_img);
                mViewHolder.gv_shareman = (ScrollViewIncludeListView) convertView
                        .findViewById(R.id.gv_shareman);
                mViewHolder.content = (TextView) convertView
                        .findViewById(R.id.content);
                mViewHolder.morepic = (ImageView) convertView
                        .findViewById(R.id.morepic);
                mViewHolder.loacation = (TextView) convertView
                        .findViewById(R.id.loacation);
                mViewHolder.list_reply = (ScrollViewIncludeListView2) convertView
                        .findViewById(R.id.list_reply);
                mViewHolder.moreReply = (TextView) convertView
                        .findViewById(R.id.moreReply);
                mViewHolder.classify = (TextView) convertView
                        .findViewById(R.id.classify);
                mViewHolder.publishtime = (TextView) convertView
                        .findViewById(R.id.publishtime);
                mViewHolder.img_comment = (ImageView) convertView
                        .findViewById(R.id.img_comment);
                mViewHolder.img_zan = (ImageView) convertView
                        .findViewById(R.id.img_zan);
                mViewHolder.img_delet = (ImageView) convertView
                        .findViewById(R.id.img_delet);
                mViewHolder.img_share = (ImageView) convertView
                        .findViewById(R.id.img_share);
                mViewHolder.rl_share = (RelativeLayout) convertView
                        .findViewById(R.id.rl_share);
                mViewHolder.ll_share = (LinearLayout) convertView
                        .findViewById(R.id.ll_share);
                mViewHolder.line = (TextView) convertView
                        .findViewById(R.id.line);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
                // The delete icon is visible only when the post's userId equals the stored current
                // user id, so users can delete only their own posts from here.
                if (Tools.getValue("userId").equals(list.get(position).get("userId").toString())) {
                    mViewHolder.img_delet.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.img_delet.setVisibility(View.GONE);
                }

                // Before opening the reply popup it sets the target post, noteSource and
                // reflashIndex, and clears beReplyer so the reply goes to the post and not to a
                // comment author.
                mViewHolder.img_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        forumNoteId = list.get(position).get("forumNoteId").toString();
                        noteSource = list.get(position).get("noteSource").toString();
                        beReplyer = "";
                        reflashIndex = position;


                        showReplyPopWindow(pull_parent);
                    }
                });

                // Sets the same target fields before initZan, so the refetch after a successful
                // like updates this row.
                mViewHolder.img_zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        forumNoteId = list.get(position).get("forumNoteId").toString();
                        noteSource = list.get(position).get("noteSource").toString();
                        reflashIndex = position;
                        initZan(list.get(position).get("forumNoteId").toString());
                    }
                });
                // Uses the two-argument dialog, whose type stays -1, so confirming deletes the
                // whole post through initDelet.
                mViewHolder.img_delet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog = new MyDeletDialog(mContext, list.get(position).get("forumNoteId").toString());
                        dialog.show();
                    }
                });
                // Shares with the author's nickname as title, the post text as content and an
                // empty target URL.
                mViewHolder.img_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showShare(list.get(position).get("nickName").toString(), list.get(position).get("content").toString(), "");
                    }
                });
            // Only nickName is checked for absence here. content, howLong and userPicturePath are
            // read directly and must be present in every post map.
            if (list.get(position).get("nickName") != null) {
                mViewHolder.author_name.setText(list.get(position).get("nickName").toString());
            } else {
                mViewHolder.author_name.setText("");
            }
            mViewHolder.content.setText(list.get(position).get("content").toString());
            // getString turns a JSON null into the text "null", so both a missing label and that
            // literal string give an empty label.
            if (list.get(position).get("labelName") == null || list.get(position).get("labelName").toString().equals("null")) {
                mViewHolder.classify.setText("");
            } else {
                mViewHolder.classify.setText(list.get(position).get("labelName").toString());
            }
            // Location text appears only when isShow is exactly "0"; any other value shows
            // nothing.
            if (list.get(position).get("isShow").equals("0")) {
                mViewHolder.loacation.setText(list.get(position).get("currentPosition").toString());
            } else {
                mViewHolder.loacation.setText("");
            }

            mViewHolder.publishtime
                    .setText(list.get(position).get("howLong").toString());
            mViewHolder.gv_img.setAdapter(new MyImageAdapter(mContext,
                    (List<Map<String, Object>>) list.get(position).get("plist")));
            final List<Map<String, Object>> plist = (List<Map<String, Object>>) list.get(position).get("plist");
            // Passes every picture path as urls and the tapped one as nowImage. Example: three
            // pictures, second tapped, gives three urls with nowImage set to the second path.
            mViewHolder.gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    Intent it = new Intent(context, ShowNetWorkImageActivity.class);
                    int j = plist.size();
                    String[] strings = new String[plist.size()];
                    for (int i = 0; i < j; i++) {
                        strings[i] = plist.get(i).get("picturePath").toString();
                    }
                    it.putExtra("urls", strings);
                    it.putExtra("nowImage",
                            plist.get(arg2).get("picturePath").toString());
                    context.startActivity(it);
                }
            });
            // replyType and showType are adapter fields shared by all rows, so they are reset on
            // each bind before this row's values are worked out.
            replyType = "";
            showType = "";
            List<Map<String, Object>> shareMenPicList = (List<Map<String, Object>>) list
                    .get(position).get("eulogizeList");
            final List<Map<String, Object>> replyList = (List<Map<String, Object>>) list
                    .get(position).get("replyList");
            // MsgAdapter shows three comments unless the row is expanded, so the more link appears
            // only above three. Four comments show the link; three do not.
            if (replyList.size() <= 3) {
                mViewHolder.moreReply.setVisibility(View.GONE);
            } else {
                mViewHolder.moreReply.setVisibility(View.VISIBLE);
            }

            // Only one row can be expanded at a time. Tapping this link stores the row in
            // uopdateposition and redraws all rows, which collapses the row expanded before.
            mViewHolder.moreReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    uopdateposition = position;
                    swAdapter.notifyDataSetChanged();
                }
            });
            // Liker area: with 1 to 7 likers the area shows without the more icon. With more than
            // 7 both show, matching ShareMenAdapter's cap of 7. With none both are hidden.
            if (shareMenPicList.size() <= 7 && shareMenPicList.size() > 0) {
                mViewHolder.morepic.setVisibility(View.GONE);
                mViewHolder.rl_share.setVisibility(View.VISIBLE);
            } else {
                if (shareMenPicList.size() <= 0) {
                    mViewHolder.rl_share.setVisibility(View.GONE);
                    mViewHolder.morepic.setVisibility(View.GONE);
                } else {
                    mViewHolder.rl_share.setVisibility(View.VISIBLE);
                    mViewHolder.morepic.setVisibility(View.VISIBLE);
                }
            }
            // ll_share is hidden only when there are no likers and no comments. The separator line
            // shows only when there is at least one liker. Example: 0 likers and 2 comments show
            // ll_share without the line.
            if (shareMenPicList.size() <= 0 && replyList.size() <= 0) {
                mViewHolder.ll_share.setVisibility(View.GONE);
                mViewHolder.line.setVisibility(View.GONE);
            } else {
                if (shareMenPicList.size() <= 0 && replyList.size() >= 0) {
                    mViewHolder.line.setVisibility(View.GONE);
                    mViewHolder.ll_share.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.line.setVisibility(View.VISIBLE);
                    mViewHolder.ll_share.setVisibility(View.VISIBLE);
                }

            }
            // Expands the liker grid for this row only, in the same way as moreReply. The previous
            // row returns to the cap of 7.
            mViewHolder.morepic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    picposion = position;
                    swAdapter.notifyDataSetChanged();
                }
            });
            // The expanded row passes "all" so MsgAdapter lists every comment, and the more link
            // is hidden.
            if (uopdateposition == position) {
                replyType = "all";
                mViewHolder.moreReply.setVisibility(View.GONE);
            } else {
                replyType = "";
            }
            // A new MsgAdapter per bind carries the row position as gposition. MyclickSpan uses it
            // to find the post in orderList when a name or comment is tapped.
            MsgAdapter msgadapter = new MsgAdapter(position, mContext, replyList, replyType);
            mViewHolder.list_reply.setAdapter(msgadapter);
            if (picposion == position) {
                showType = "all";
            } else {
                showType = "";
            }
            ShareMenAdapter smAdapter = new ShareMenAdapter(context, showType, shareMenPicList);
            mViewHolder.gv_shareman.setAdapter(smAdapter);
            PictureHelper.showPictureWithCustom(mViewHolder.img_headpic, list.get(position).get("userPicturePath").toString(), R.drawable.headimage);
            // The like icon is filled when any liker's praisedUserId equals the current user. The
            // loop sets the empty icon on each mismatch until a match breaks out. Likers [A, B]
            // with current user B give empty, then filled.
            String userId = Tools.getValue("userId");
            if (shareMenPicList.size() > 0) {
                for (int i = 0; i < shareMenPicList.size(); i++) {
                    if ((userId != null) && (shareMenPicList.get(i).get("praisedUserId").toString().equals(userId))) {
                        mViewHolder.img_zan.setImageResource(R.drawable.heart);
                        break;
                    } else {
                        mViewHolder.img_zan.setImageResource(R.drawable.hearthui);
                    }
                }
            } else {
                mViewHolder.img_zan.setImageResource(R.drawable.hearthui);
            }
            return convertView;
        }

        /**
         * Caches a row's child views so getView does not look them up again when a recycled view
         * is reused.
         */
        class ViewHolder {

            TextView author_name;

            CircleImageView img_headpic;

            ScrollViewIncludeListView gv_img;

            ScrollViewIncludeListView gv_shareman;

            ImageView morepic;

            TextView loacation;

            TextView content;

            ScrollViewIncludeListView2 list_reply;

            ImageView img_comment;

            ImageView img_zan;
            ImageView img_delet;
            ImageView img_share;
            TextView publishtime;
            TextView moreReply;
            TextView classify;

            RelativeLayout rl_share;
            LinearLayout ll_share;
            TextView line;

        }

        /**
         * Replaces the entry and redraws that row's view directly instead of calling
         * notifyDataSetChanged. The child index is the position minus the first visible position:
         * first visible 2 and position 5 give child 3. Rows before the first visible one are
         * skipped.
         */
        public void updateView(int position, Map<String, Object> map) {
            list.set(position, map);
            int visiblePosition = mlistView.getFirstVisiblePosition();
            if (position - visiblePosition >= 0) {
                View convertView = mlistView.getChildAt(position
                        - visiblePosition);
                ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
                mViewHolder.author_name = (TextView) convertView
                        .findViewById(R.id.author_name);
                mViewHolder.img_headpic = (CircleImageView) convertView
                        .findViewById(R.id.img_headpic2);
                mViewHolder.gv_img = (ScrollViewIncludeListView) convertView
                        .findViewById(R.id.gv_img);
                mViewHolder.gv_shareman = (ScrollViewIncludeListView) convertView
                        .findViewById(R.id.gv_shareman);
                mViewHolder.content = (TextView) convertView
                        .findViewById(R.id.content);
                mViewHolder.morepic = (ImageView) convertView
                        .findViewById(R.id.morepic);
                mViewHolder.loacation = (TextView) convertView
                        .findViewById(R.id.loacation);
                mViewHolder.list_reply = (ScrollViewIncludeListView2) convertView
                        .findViewById(R.id.list_reply);
                mViewHolder.moreReply = (TextView) convertView
                        .findViewById(R.id.moreReply);
                mViewHolder.classify = (TextView) convertView
                        .findViewById(R.id.classify);
                mViewHolder.publishtime = (TextView) convertView
                        .findViewById(R.id.publishtime);
                mViewHolder.img_comment = (ImageView) convertView
                        .findViewById(R.id.img_comment);
                mViewHolder.img_zan = (ImageView) convertView
                        .findViewById(R.id.img_zan);
                mViewHolder.img_delet = (ImageView) convertView
                        .findViewById(R.id.img_delet);
                mViewHolder.img_share = (ImageView) convertView
                        .findViewById(R.id.img_share);
                mViewHolder.rl_share = (RelativeLayout) convertView
                        .findViewById(R.id.rl_share);
                mViewHolder.ll_share = (LinearLayout) convertView
                        .findViewById(R.id.ll_share);
                mViewHolder.line = (TextView) convertView
                        .findViewById(R.id.line);
                // From here the binding repeats getView's rules for delete visibility, reply
                // targets, liker and comment areas and the like icon. It reads from the new map so
                // the row matches the refreshed post.
                if (Tools.getValue("userId").equals(map.get("userId").toString())) {
                    mViewHolder.img_delet.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.img_delet.setVisibility(View.GONE);
                }
                mViewHolder.img_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        reflashIndex = position;
                        forumNoteId = map.get("forumNoteId").toString();
                        noteSource = map.get("noteSource").toString();
                        beReplyer = "";
                        showReplyPopWindow(pull_parent);
                    }
                });

                mViewHolder.img_zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        forumNoteId = map.get("forumNoteId").toString();
                        initZan(map.get("forumNoteId").toString());
                        // reflashIndex and noteSource are set after initZan is queued. That still
                        // works because the response is handled later on the main thread, after
                        // this click handler has returned.
                        reflashIndex = position;
                        noteSource = map.get("noteSource").toString();
                    }
                });
                mViewHolder.img_delet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog = new MyDeletDialog(mContext, map.get("forumNoteId").toString());
                        dialog.show();
                    }
                });
                mViewHolder.img_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // list.get(position) here is the map stored at the top of updateView, so
                        // the title and the text come from the same refreshed post.
                        showShare(map.get("nickName").toString(), list.get(position).get("content").toString(), "");
                    }
                });
                if (map.get("nickName") != null) {
                    mViewHolder.author_name.setText(map.get("nickName").toString());
                } else {
                    mViewHolder.author_name.setText("");
                }
                mViewHolder.content
                        .setText(map.get("content").toString());
                mViewHolder.loacation.setText(map.get("isShow").equals("0")
                        ? map.get("currentPosition").toString() : "");
                mViewHolder.classify.setText(map.get("labelName").toString());
                mViewHolder.publishtime.setText(map.get("howLong").toString());
                mViewHolder.gv_img.setAdapter(new MyImageAdapter(mContext,
                        (List<Map<String, Object>>) map.get("plist")));
                replyType = "";
                showType = "";
                List<Map<String, Object>> shareMenPicList = (List<Map<String, Object>>) map
                        .get("eulogizeList");
                List<Map<String, Object>> replyList = (List<Map<String, Object>>) map
                        .get("replyList");
                final List<Map<String, Object>> plist = (List<Map<String, Object>>) map.get("plist");
                mViewHolder.gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        Intent it = new Intent(context, ShowNetWorkImageActivity.class);
                        int j = plist.size();
                        String[] strings = new String[plist.size()];
                        for (int i = 0; i < j; i++) {
                            strings[i] = plist.get(i).get("picturePath").toString();
                        }
                        it.putExtra("urls", strings);
                        it.putExtra("nowImage",
                                plist.get(arg2).get("picturePath").toString());
                        context.startActivity(it);
                    }
                });
                if (replyList.size() <= 3) {
                    mViewHolder.moreReply.setVisibility(View.GONE);
                } else {
                    mViewHolder.moreReply.setVisibility(View.VISIBLE);
                }
                mViewHolder.moreReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        uopdateposition = position;
                        swAdapter.notifyDataSetChanged();
                    }
                });

                if (shareMenPicList.size() <= 7 && shareMenPicList.size() > 0) {
                    mViewHolder.morepic.setVisibility(View.GONE);
                    mViewHolder.rl_share.setVisibility(View.VISIBLE);
                } else {
                    if (shareMenPicList.size() <= 0) {
                        mViewHolder.morepic.setVisibility(View.GONE);
                        mViewHolder.rl_share.setVisibility(View.GONE);
                    } else {
                        mViewHolder.rl_share.setVisibility(View.VISIBLE);
                        mViewHolder.morepic.setVisibility(View.VISIBLE);
                    }
                }

                if (shareMenPicList.size() <= 0 && replyList.size() <= 0) {
                    mViewHolder.ll_share.setVisibility(View.GONE);
                    mViewHolder.line.setVisibility(View.GONE);
                } else {
                    if (shareMenPicList.size() <= 0 && replyList.size() >= 0) {
                        mViewHolder.ll_share.setVisibility(View.VISIBLE);
                        mViewHolder.line.setVisibility(View.GONE);
                    } else {
                        mViewHolder.line.setVisibility(View.VISIBLE);
                        mViewHolder.ll_share.setVisibility(View.VISIBLE);
                    }
                }
                mViewHolder.morepic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        picposion = position;
                        swAdapter.notifyDataSetChanged();
                    }
                });

                if (uopdateposition == position) {

                    replyType = "all";
                } else {
                    replyType = "";
                }
                String userId = Tools.getValue("userId");
                if (shareMenPicList.size() > 0) {
                    for (int i = 0; i < shareMenPicList.size(); i++) {
                        if ((userId != null) && (shareMenPicList.get(i).get("praisedUserId").toString().equals(userId))) {
                            mViewHolder.img_zan.setImageResource(R.drawable.heart);

                            break;
                        } else {
                            mViewHolder.img_zan.setImageResource(R.drawable.hearthui);
                        }
                    }
                } else {
                    mViewHolder.img_zan.setImageResource(R.drawable.hearthui);
                }
                MsgAdapter msgadapter = new MsgAdapter(position, mContext, replyList, replyType);
                mViewHolder.list_reply.setAdapter(msgadapter);
                if (picposion == position) {
                    showType = "all";
                } else {
                    showType = "";
                }
                ShareMenAdapter smAdapter = new ShareMenAdapter(context, showType, shareMenPicList);
                mViewHolder.gv_shareman.setAdapter(smAdapter);
                PictureHelper.showPictureWithCustom(mViewHolder.img_headpic, map.get("userPicturePath").toString(), R.drawable.headimage);
            }

        }

        /**
         * Expansion state for the whole adapter. uopdateposition marks the row showing all
         * comments and picposion the row showing all likers; -1 means none. Because each
         * first-page load creates a new adapter, reloading resets both.
         */
        String showType = "";
        int uopdateposition = -1;
        int picposion = -1;
    }

    /**
     * Created with the default constructor on the main thread, so messages are handled there. Only
     * message 2 does anything: it refetches the post named by the forumNoteId field, which then
     * feeds updateView.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                Log.i("11111", "详情的Id:" + forumNoteId);
                initSweetCircleDetail(forumNoteId);
            } else if (msg.what == 3) {

            } else if (msg.what == 4) {

            } else if (msg.what == 1) {

            }

        }

        ;
    };

    /**
     * Replaces each link in a comment line. content is the link's href as set by MsgAdapter:
     * username, text, singstar or star. gposition indexes the post in orderList and position
     * indexes the comment in mslist.
     */
    class MyclickSpan extends ClickableSpan {
        private String content;
        private Context context;
        private TextView textview;
        private int gposition;
        private int position;
        List<Map<String, Object>> mslist;

        MyclickSpan(String content, Context context, TextView textview, int gposition, int position, List<Map<String, Object>> list) {
            this.content = content;
            this.context = context;
            this.textview = textview;
            this.gposition = gposition;
            this.position = position;
            this.mslist = list;
        }

        /**
         * Removes the link underline. The two name links are blue; the action word and the comment
         * text use the content_ttq colour.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            ds.setUnderlineText(false);

            if (content.equals("username")) {


                ds.setColor(getResources().getColor(R.color.blue));
            } else if (content.equals("singstar")) {


                ds.setColor(getResources().getColor(R.color.blue));
            } else {
                ds.setColor(getResources().getColor(
                        R.color.content_ttq));
            }

        }

        @Override
        public void onClick(View widget) {
            // Tapping the comment author's name starts a reply to that author, unless it is the
            // current user. The author's id and type become the reply recipient, and the post and
            // row become the refresh target.
            if (content.equals("username")) {
                if (!Tools.getValue("userId").equals(mslist.get(position).get("createUserId").toString())) {
                    forumNoteId = orderList.get(gposition).get("forumNoteId").toString();
                    beReplyer = mslist.get(position).get("createUserId").toString();
                    reflashIndex = gposition;
                    noteSource = orderList.get(gposition).get("noteSource").toString();
                    replyUserType = mslist.get(position).get("createUserType").toString();


                    showReplyPopWindow(pull_parent);
                }
            } else if (content.equals("singstar")) {
                // Tapping the replied-to name starts a reply to that user, unless it is the
                // current user. The whole comment TextView is also marked not clickable.
                if (!Tools.getValue("userId").equals(mslist.get(position).get("replyUserId").toString())) {
                    beReplyer = mslist.get(position).get("replyUserId").toString();
                    forumNoteId = orderList.get(gposition).get("forumNoteId").toString();
                    textview.setClickable(false);
                    reflashIndex = gposition;
                    replyUserType = mslist.get(position).get("replyUserType").toString();
                    noteSource = orderList.get(gposition).get("noteSource").toString();

                    showReplyPopWindow(pull_parent);
                }
            } else {
                // Tapping the action word or comment text opens a comment-delete dialog only for
                // the post's author, found by comparing createNoteUserId with the current user.
                // The row fields are set so the refetch after deletion redraws this post.
                if (Tools.getValue("userId").equals(mslist.get(position).get("createNoteUserId").toString())) {
                    reflashIndex = gposition;
                    forumNoteId = orderList.get(gposition).get("forumNoteId").toString();
                    noteSource = orderList.get(gposition).get("noteSource").toString();
                    dialog = new MyDeletDialog(mContext, mslist.get(position).get("discussId").toString(), 0);
                    dialog.show();
                }
            }

        }

    }

    /**
     * Dialog currently on screen. MyDeletDialog's buttons dismiss through this field, so every
     * caller stores the new dialog here before calling show.
     */
    Dialog dialog;

    public class MyDeletDialog extends Dialog

    {

        String id = "";
        /**
         * -1 means the dialog deletes a whole post through initDelet. Any other value, such as the
         * 0 passed by MyclickSpan, deletes a comment through initDeletDisguss and changes the
         * prompt text.
         */
        int type=-1;

        public MyDeletDialog(Context context, String forumNoteId) {
            super(context);

            id = forumNoteId;
        }
        public MyDeletDialog(Context context, String forumNoteId,int type) {
            super(context);

            id = forumNoteId;
             this.type=type;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // requestWindowFeature has to come before setContentView, otherwise Android rejects
            // the feature request; here it removes the dialog title bar.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.dialog_delet);
            TextView tv_yes = (TextView) findViewById(R.id.yes);
            TextView tv_no = (TextView) findViewById(R.id.no);
            TextView content = (TextView) findViewById(R.id.content);
            if(type!=-1){
                content.setText("确认删除这条评论？");
            }else {
                content.setText("确认删除这条甜甜圈信息？");
            }

            tv_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Sends the delete request for the stored id and closes through the activity's
                    // dialog field. Refreshing happens later in DeletLisener or
                    // DeletDisgussLisener.
                    if(type!=-1){
                        initDeletDisguss(id);
                    }else {
                        initDelet(id);
                    }
                    dialog.dismiss();
                }
            });
            tv_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

        }

    }

    /**
     * Grid of post pictures. The click listener reads paths from the row's plist directly, which
     * is why getItem returns null and getItemId returns 0 here.
     */
    public class MyImageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        List<Map<String, Object>> list;

        public MyImageAdapter(Context context, List<Map<String, Object>> list) {


            inflater = LayoutInflater.from(mContext);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                mViewHolder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.item_ttqimgview, null);
                mViewHolder.img_pic = (ImageView) convertView
                        .findViewById(R.id.img_pic);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder2) convertView.getTag();
            }
            // Each picture is square: the screen width less 83 dp, divided by three. At width 1080
            // and density 3.0, Dp2Px(83) is 249, so each side is (1080 - 249) / 3 = 277 pixels.
            ViewGroup.LayoutParams para = mViewHolder.img_pic.getLayoutParams();
            int[] wh = AbViewUtil.getDeviceWH(mContext);
            para.height = (wh[0] - Dp2Px(mContext, 83)) / 3;
            para.width = (wh[0] - Dp2Px(mContext, 83)) / 3;
            mViewHolder.img_pic.setLayoutParams(para);
            PictureHelper.showPictureWithSquare(mViewHolder.img_pic,
                    list.get(position).get("picturePath").toString()
            );

            return convertView;
        }

        /**
         * Holder field reused by each getView call. It is reassigned on every call and only read
         * within that same call.
         */
        ViewHolder2 mViewHolder;

        class ViewHolder2 {

            ImageView img_pic;
            LinearLayout ly;
            LinearLayout ll_picparent;

        }
    }

    /**
     * Grid of liker avatars for one row. type is "all" for the row expanded with morepic and empty
     * otherwise.
     */
    public class ShareMenAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        String type = "";
        List<Map<String, Object>> list;

        public ShareMenAdapter(Context context, String type, List<Map<String, Object>> list) {

            inflater = LayoutInflater.from(mContext);
            this.type = type;
            this.list = list;
        }

        /**
         * An empty type caps the grid at 7 entries; "all" shows every liker. Nine likers give 7
         * when collapsed and 9 when expanded; five give 5 either way.
         */
        @Override
        public int getCount() {
            if (list.size() > 7 && type.equals("")) {
                return 7;
            } else {
                if (list.size() <= 7 && type.equals("")) {
                    return list.size();
                } else {
                    if (list.size() > 7 && !type.equals("")) {
                        return list.size();
                    } else {
                        return list.size();
                    }
                }
            }

        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            if (convertView == null) {
                mViewHolder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.item_sharemen, null);
                mViewHolder.img_pic = (ImageView) convertView
                        .findViewById(R.id.img_pic);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder2) convertView.getTag();
            }

            PictureHelper.showPictureWithCustom(mViewHolder.img_pic,
                    list.get(position).get("picturePath").toString()
                    , R.drawable.headimage);

            return convertView;
        }

        ViewHolder2 mViewHolder;

        class ViewHolder2 {

            ImageView img_pic;

        }
    }

    /**
     * Comment lines for one post. It shows the first three comments unless type is "all", and
     * makes names and text tappable through MyclickSpan.
     */
    class MsgAdapter extends
            BaseAdapter {
        Context context;
        String type;
        private List<Map<String, Object>> msgList;
        int gposition;

        public MsgAdapter(int gposition, Context c, List<Map<String, Object>> mlist, String type) {
            context = c;
            this.gposition = gposition;
            this.msgList = mlist;
            this.type = type;
        }

        /**
         * Starts at three and uses the full size when the list is shorter or when it is longer and
         * expanded. Sizes 2, 3 and 5 collapsed give 2, 3 and 3; size 5 with "all" gives 5.
         */
        @Override
        public int getCount() {
            int i = 3;
            if ((msgList.size() > 3) && (this.type.equals("all"))) {
                i = msgList.size();
            } else if (msgList.size() < 3) {
                i = msgList.size();
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ImgTextWrapper wrapper;
            if (view == null) {
                wrapper = new ImgTextWrapper();
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.lv_item_item, null);
                wrapper.textView = ((TextView) view.findViewById(R.id.textView1));
                view.setTag(wrapper);
            } else {
                wrapper = (ImgTextWrapper) view.getTag();
            }
            // Builds one HTML line with four links. The hrefs username, text, singstar and star
            // later decide what a tap does. Names and content are HTML-escaped so characters like
            // angle brackets show as text.
            StringBuilder actionText = new StringBuilder();
            String creatName = ((Map<String, Object>) msgList.get(position)).get("createNickName").toString();
            String beReplyer = ((Map<String, Object>) msgList.get(position)).get("replyNickName").toString();
            String content = ((Map<String, Object>) msgList.get(position)).get("content").toString();
            String action;
            // The action word appears only when replyNickName is non-empty, so a plain comment
            // shows the author followed directly by the content.
            if (beReplyer.equals("")) {
                action = "";
            } else {
                action = "回复";
            }
            actionText.append("<a style=\"text-decoration:none;\" href='username'>  " + TextUtils.htmlEncode(creatName) + "   </a>");
            actionText.append("<a style=\"text-decoration:none;\" href='text'>" + action + " </a>");
            actionText.append("<a style=\text-decoration:none;\" href='singstar'>   " + TextUtils.htmlEncode(beReplyer) + "  </a>");
            actionText.append("<a style=\"text-decoration:none;\" href='star'>: " + TextUtils.htmlEncode(content));
            // The image getter returns null for every source, so img tags in the line do not load
            // pictures.
            wrapper.textView.setText(Html.fromHtml(actionText.toString(), new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    return null;
                }
            }, null));

            // LinkMovementMethod sends taps to the clickable spans in the text. Without it,
            // MyclickSpan.onClick would never run.
            wrapper.textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = wrapper.textView.getText();

            int ends = text.length();
            Spannable spannable = (Spannable) wrapper.textView.getText();
            URLSpan[] urlspan = (URLSpan[]) spannable.getSpans(0, ends, URLSpan.class);
            // Copies the text and clears every span, which removes the URLSpans that would try to
            // open their hrefs. Each one is replaced by a MyclickSpan over the same range.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at a span's edges outside it.
            SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
            stylesBuilder.clearSpans();
            for (URLSpan url : urlspan) {
                MyclickSpan myURLSpan = new MyclickSpan(url.getURL(), context, wrapper.textView, gposition, position, msgList);
                stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            wrapper.textView.setText(stylesBuilder);
            return view;
        }


        class ImgTextWrapper {
            TextView textView;
        }
    }

    /**
     * 删除发布的内容
     */
    public void initDelet(String orumNoteId) {

        // Posts the post id and user id to deleteNote. DeletLisener reloads the list from page 1
        // when the server returns result "0".
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/deleteNote");
        SweetCircleMainActivity.this.executeRequest(new JsonObjectRequest(Request.Method.POST,
                sbf.toString(), getDelet(orumNoteId),
                DeletLisener(), errorListener()));
        Log.i("111111111", sbf.toString());
    }

    private JSONObject getDelet(String orumNoteId) {

        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("forumNoteId", orumNoteId + "");
            jsonObject.put("userId", Tools.getValue("userId"));
            Log.i("1111", "" + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }


    private Response.Listener<JSONObject> DeletLisener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // Resets paging and sets isFirst so the next response rebuilds the list and
                    // adapter. Only the list is fetched again; the unread count and the background
                    // are not.
                    if (jsonobject.getString("result").equals("0")) {
                        totalnum = 0;
                        page = 1;
                        isFirst = true;
                        initMainData(page);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }


    /**
     * 分享
     */
    public void showShare(String shareTitle, String shareContent, String targetUrl) {
        // Offers three SHARE_MEDIA targets and passes them, with the given title, content and URL,
        // to showShareContent.
        SHARE_MEDIA[] shareMedia = new SHARE_MEDIA[]{SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
        showShareContent(shareMedia, shareTitle, shareContent, targetUrl);
    }

    /**
     * 删除评论
     */
    public void initDeletDisguss(String disgussId) {

        // Posts the comment id to deleteDiscuss. The target post and row were set by MyclickSpan
        // before the dialog opened.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/donuts/deleteDiscuss");
        SweetCircleMainActivity.this.executeRequest(new JsonObjectRequest(Request.Method.POST,
                sbf.toString(), getDeletDisguss(disgussId),
                DeletDisgussLisener(), errorListener()));
        Log.i("111111111", sbf.toString());
    }

    /**
     * The body holds only discussId, with no user id, unlike the post deletion body.
     */
    private JSONObject getDeletDisguss(String disgussId) {

        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("discussId", disgussId);
            Log.i("1111", "" + jsonObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }


    private Response.Listener<JSONObject> DeletDisgussLisener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // On result "0" it refetches the post named by forumNoteId through handler
                    // message 2, so only that row is redrawn rather than the whole list.
                    if (jsonobject.getString("result").equals("0")) {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }



}
