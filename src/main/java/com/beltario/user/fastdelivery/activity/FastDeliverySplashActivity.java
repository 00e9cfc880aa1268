/*
 * Builds a category landing screen for fast delivery: a right-hand drawer with a two-level
 * category tree, plus three titled groups of four picture tiles. The drawer tree is parsed in
 * onCreate from a JSON string passed by the launching screen. A second payload, fetched by getCat
 * and handled in catListener, fills the titles, the tile pictures and a catid for each tile. Every
 * tap on a tile, drawer group or drawer child ends in Translate, which opens
 * FastDeliveryMainActivity with the chosen catid, the whole tree and the group and child
 * positions. The drawer handlers share grouppos and childpos. Tile listeners exist only after a
 * successful response.
 */
package com.beltario.user.fastdelivery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.fastdelivery.adapter.MultiListViewGroupAdapter;
import com.beltario.user.fastdelivery.adapter.MultiListViewSubAdapter;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.Focusedtrue4TV;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends a Volley base activity that supplies mContext, executeRequest, errorListener, the
 * progress dialog helpers, showErrortoast and exitActivity. It is also the click listener for the
 * back image and the top-right menu text, which onClick tells apart by view id.
 */
public class FastDeliverySplashActivity extends UserVolleyBaseActivity implements View.OnClickListener {

    /**
     * The twelve tile images form three groups of four. Their order matches tile indices 0 to 11
     * in translateTile and Twelve_catid, so group g's tiles sit at 4 * g to 4 * g + 3.
     */
    private ImageView img_back, img_niunai, img_lingshi, img_yinliao, img_liangyou, img_yagao, img_xifashui, img_muyuru, img_huli, img_zhijin, img_xiyi, img_qingjie, img_yicixing;
    //侧滑菜单
    private DrawerLayout mDrawerLayout = null;
    private TextView tx_1, tx_2, tx_3;
    private TextView topMenu;
    private ListView listView;//一级类目
    private ListView subListView;//二级类目
    private MultiListViewGroupAdapter myAdapter;
    private MultiListViewSubAdapter subAdapter;
    /**
     * Current drawer selection. Both start at 0 and keep their values when the drawer is closed
     * and reopened, because the drawer handlers write them and onClick pushes them back into the
     * adapters on the next opening. They are also sent to Translate.
     */
    private int grouppos = 0, childpos = 0;
    private List<Map<String, Object>> list_group;//用来放一级类目
    private List<List<Map<String, Object>>> list_child;//用来放二级类目
    /**
     * Scratch list for one group's children while the intent JSON is parsed. Each list built here
     * is also stored in list_child, so a new list is made per group rather than the old one being
     * cleared.
     */
    private List<Map<String, Object>> cache_child;
    private LinearLayout ll_activityparent, ll_search;
    private Focusedtrue4TV tx_activity;
    /**
     * Catid for each tile, filled by catListener from the network response rather than from the
     * intent. A slot without a catid holds null, and the list can be shorter than twelve, so
     * translateTile checks both.
     */
    private List<String> Twelve_catid;

    /**
     * Uptime in ms of the last setup run. onCreate does its setup only when more than timeLong ms
     * of uptime have passed since this value.
     */
    private long firstMillis = 0;
    private long timeLong = 600; // ms

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastdeliverysplash);
        img_back = (ImageView) findViewById(R.id.img_back);
        // SystemClock.uptimeMillis counts from boot and leaves out deep sleep, so it is unaffected
        // by wall-clock changes. firstMillis starts at 0 in a new instance, so here the difference
        // is the uptime itself.
        long secondMillis = SystemClock.uptimeMillis();
        long value = secondMillis - firstMillis;
        // When this check fails, only img_back has been looked up. No other view field is
        // assigned, no listener is set and getCat is not called.
        if (value > timeLong) {
            firstMillis = secondMillis;
            Twelve_catid = new ArrayList<String>();
            Display mDisplay = getWindowManager().getDefaultDisplay();
            int width = mDisplay.getWidth();
            // Tile sizes come from the screen width, rounded down: width_1 is a third and width_2
            // a sixth. On a 1080 px wide screen that gives 360 x 360 squares and 360 x 180
            // half-height tiles.
            int width_1 = width / 3;
            int width_2 = width / 6;
            img_niunai = (ImageView) findViewById(R.id.img_niunai);
            img_lingshi = (ImageView) findViewById(R.id.img_lingshi);
            img_yinliao = (ImageView) findViewById(R.id.img_yinliao);
            img_liangyou = (ImageView) findViewById(R.id.img_liangyou);
            img_yagao = (ImageView) findViewById(R.id.img_yagao);
            img_xifashui = (ImageView) findViewById(R.id.img_xifashui);
            img_muyuru = (ImageView) findViewById(R.id.img_muyuru);
            img_huli = (ImageView) findViewById(R.id.img_huli);
            img_zhijin = (ImageView) findViewById(R.id.img_zhijin);
            img_xiyi = (ImageView) findViewById(R.id.img_xiyi);
            img_qingjie = (ImageView) findViewById(R.id.img_qingjie);
            img_yicixing = (ImageView) findViewById(R.id.img_yicixing);
            topMenu = (TextView) findViewById(R.id.tx_top_right);
            tx_1 = (TextView) findViewById(R.id.tx_1);
            tx_2 = (TextView) findViewById(R.id.tx_2);
            tx_3 = (TextView) findViewById(R.id.tx_3);

            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            //设置侧滑菜单的宽度
            LinearLayout right_drawer = (LinearLayout) mDrawerLayout.findViewById(R.id.right_drawer);
            DrawerLayout.LayoutParams param = (DrawerLayout.LayoutParams) right_drawer.getLayoutParams();
            // Integer division runs first, so a 1000 px screen gives 333 * 2 = 666 px. The cast to
            // DrawerLayout.LayoutParams succeeds only while right_drawer is a direct child of the
            // DrawerLayout.
            param.width = (width / 3) * 2;
            right_drawer.setLayoutParams(param);

            tx_activity = (Focusedtrue4TV) findViewById(R.id.tx_activity);
            ll_search = (LinearLayout) findViewById(R.id.ll_search);
            ll_search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext, FastDeliverySearchActivity.class);
                    startActivity(intent);
                }
            });
            ll_activityparent = (LinearLayout) findViewById(R.id.ll_activityparent);
            // Each group follows the pattern square, square, half-height, half-height: its first
            // two tiles use width_1 by width_1 and its last two width_1 by width_2.
            img_niunai.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_1));
            img_lingshi.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_1));
            img_yinliao.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_2));
            img_liangyou.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_2));
            img_yagao.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_1));
            img_xifashui.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_1));
            img_muyuru.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_2));
            img_huli.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_2));
            img_zhijin.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_1));
            img_xiyi.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_1));
            img_qingjie.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_2));
            img_yicixing.setLayoutParams(new LinearLayout.LayoutParams(width_1, width_2));
            // Only the back image gets a listener here. The top menu gets one inside the group
            // loop below, and the tiles get theirs in catListener after a successful response.
            img_back.setOnClickListener(this);
            try {
                // The drawer's category tree comes from a "json" string extra. Any failure to read
                // or parse it goes to the catch, which shows the error toast, and getCat still
                // runs afterwards. A "result" other than "0" leaves list_group and list_child
                // null.
                JSONObject jsonobject = new JSONObject(getIntent().getStringExtra("json"));
                System.out.println(jsonobject.toString());
                if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {
                    list_group = new ArrayList<Map<String, Object>>();
                    // list_group and list_child each gain an entry only for groups with "cat" or
                    // "catid", with an empty child list when "subcat" is missing. The drawer
                    // handlers index both lists by the same position.
                    list_child = new ArrayList<List<Map<String, Object>>>();
                    if (jsonobject.has("cat")) {
                        JSONArray arr_group = jsonobject.getJSONArray("cat");
                        for (int i = 0; i < arr_group.length(); i++) {
                            JSONObject obj_1 = arr_group.getJSONObject(i);
                            Map<String, Object> map_group = new HashMap<String, Object>();
                            // Group keys are copied as strings with optString. A group with
                            // neither key leaves map_group empty, and then it and its subcats are
                            // dropped at the size check below.
                            if (obj_1.has("cat")) {
                                map_group.put("cat", obj_1.optString("cat"));
                            }
                            if (obj_1.has("catid")) {
                                map_group.put("catid", obj_1.optString("catid"));
                            }

                            cache_child = new ArrayList<Map<String, Object>>();
                            if (obj_1.has("subcat")) {
                                JSONArray arr_1 = obj_1.getJSONArray("subcat");
                                for (int j = 0; j < arr_1.length(); j++) {
                                    JSONObject obj_2 = arr_1.getJSONObject(j);
                                    Map<String, Object> map_child = new HashMap<String, Object>();
                                    // A child map is added even when it is empty, so a subcat with
                                    // no keys still takes a position in the drawer's sub-list.
                                    if (obj_2.has("catid")) {
                                        map_child.put("catid", obj_2.optString("catid"));
                                    }
                                    if (obj_2.has("cat")) {
                                        map_child.put("cat", obj_2.optString("cat"));
                                    }
                                    cache_child.add(map_child);
                                }
                            }
                            if (map_group.size() > 0) {
                                list_group.add(map_group);
                                list_child.add(cache_child);
                            }
                            // The top-right menu listener is attached inside the loop, so it is
                            // set only when "cat" has at least one element. With an empty or
                            // missing array, tapping the menu does nothing. Setting it again on
                            // later passes only replaces the same listener.
                            topMenu.setOnClickListener(this);
                        }
                    }
                } else {
                    if (jsonobject.has("message")) {
                        Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrortoast();
            }
            // getCat runs after the intent data is parsed, so list_group and list_child are
            // settled before catListener can make the tiles clickable and send those lists through
            // Translate.
            getCat();
        }
    }

    /**
     * Shows the progress dialog and then sends the request. catListener dismisses the dialog on
     * any response, and failures go to the base class's errorListener.
     */
    public void getCat() {
        showprocessdialog();
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopPrefixAndPortUrl());
        // The URL is the shop prefix and port from UrlConstants followed by a fixed path and query
        // string.
        sbf.append("/appInterface.php?m=product&s=fast_cat_pic&version=3.0");
        JsonObjectRequest fastCatrequest = new JsonObjectRequest(Request.Method.POST, sbf.toString(), catParams(), catListener(), errorListener());
        executeRequest(fastCatrequest);
    }

    /**
     * The body has one field, "user", made of "F" followed by the stored smallCommunityCode value.
     * If building it throws, null is returned, and Volley's JsonObjectRequest then sends the POST
     * without a body.
     */
    public JSONObject catParams() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("user", "F" + Tools.getValue("smallCommunityCode"));
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Handles the network payload. Its "cat" array has the same group and subcat shape as the
     * intent JSON. It is used only for the three title texts, the twelve tile pictures and their
     * catids; the drawer lists are not touched here.
     */
    private Response.Listener<JSONObject> catListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    System.out.println(jsonobject.toString());
                    // The dialog is dismissed before any parsing. A malformed response that throws
                    // therefore still closes it and ends in the error toast from the catch.
                    dismissdialog();
                    if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {
                        // A missing, empty or whitespace-only "activity" text hides the whole
                        // activity bar; otherwise the text is shown in tx_activity.
                        if (jsonobject.has("activity") && jsonobject.optString("activity").trim().length() > 0) {
                            tx_activity.setText(jsonobject.optString("activity"));
                        } else {
                            ll_activityparent.setVisibility(View.GONE);
                        }
                        if (jsonobject.has("cat")) {
                            JSONArray arr_group = jsonobject.getJSONArray("cat");
                            for (int i = 0; i < arr_group.length(); i++) {
                                JSONObject obj_1 = arr_group.getJSONObject(i);
                                // Only the first three groups have title views, and any further
                                // groups are not labelled.
                                if (i == 0) {
                                    tx_1.setText(obj_1.optString("cat"));
                                } else if (i == 1) {
                                    tx_2.setText(obj_1.optString("cat"));
                                } else if (i == 2) {
                                    tx_3.setText(obj_1.optString("cat"));
                                }
                                if (obj_1.has("subcat")) {
                                    JSONArray arr_1 = obj_1.getJSONArray("subcat");
                                    for (int j = 0; j < arr_1.length(); j++) {
                                        JSONObject obj_2 = arr_1.getJSONObject(j);
                                        // Pictures are placed only for groups 0 to 2 and subcats 0
                                        // to 3 of each; larger indices fall through the switch
                                        // defaults. A subcat without "pic" leaves its tile image
                                        // unchanged.
                                        if (obj_2.has("pic")) {
                                            if (i == 0) {
                                                switch (j) {
                                                    case 0:
                                                        PictureHelper.showPictureWithRectangular(img_niunai, obj_2.optString("pic"));
                                                        break;
                                                    case 1:
                                                        PictureHelper.showPictureWithRectangular(img_lingshi, obj_2.optString("pic"));
                                                        break;
                                                    case 2:
                                                        PictureHelper.showPictureWithRectangular(img_yinliao, obj_2.optString("pic"));
                                                        break;
                                                    case 3:
                                                        PictureHelper.showPictureWithRectangular(img_liangyou, obj_2.optString("pic"));
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (i == 1) {
                                                switch (j) {
                                                    case 0:
                                                        PictureHelper.showPictureWithRectangular(img_yagao, obj_2.optString("pic"));
                                                        break;
                                                    case 1:
                                                        PictureHelper.showPictureWithRectangular(img_xifashui, obj_2.optString("pic"));
                                                        break;
                                                    case 2:
                                                        PictureHelper.showPictureWithRectangular(img_muyuru, obj_2.optString("pic"));
                                                        break;
                                                    case 3:
                                                        PictureHelper.showPictureWithRectangular(img_huli, obj_2.optString("pic"));
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (i == 2) {
                                                switch (j) {
                                                    case 0:
                                                        PictureHelper.showPictureWithRectangular(img_zhijin, obj_2.optString("pic"));
                                                        break;
                                                    case 1:
                                                        PictureHelper.showPictureWithRectangular(img_xiyi, obj_2.optString("pic"));
                                                        break;
                                                    case 2:
                                                        PictureHelper.showPictureWithRectangular(img_qingjie, obj_2.optString("pic"));
                                                        break;
                                                    case 3:
                                                        PictureHelper.showPictureWithRectangular(img_yicixing, obj_2.optString("pic"));
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                        // A subcat with a catid fills the slot of the tile that
                                        // shows its picture: group i and subcat j go to index
                                        // i * 4 + j. The twelve tile handlers below read fixed
                                        // indices 0 to 11, and a slot with no catid stays null.
                                        if (obj_2.has("catid") && i < 3 && j < 4) {
                                            while (Twelve_catid.size() <= i * 4 + j) {
                                                Twelve_catid.add(null);
                                            }
                                            // Example: if group 1, subcat 2 is the first with a
                                            // catid, the loop adds nulls until the size is 7, then
                                            // index 6 is replaced with the catid. Slot 6 belongs
                                            // to img_muyuru, whose handler calls translateTile(6).
                                            Twelve_catid.set(i * 4 + j, obj_2.optString("catid"));
                                        }
                                    }
                                }
                            }
                            // The twelve tile listeners are set only when the result is "0" and
                            // "cat" exists; otherwise the tiles stay unclickable. Each listener
                            // passes its fixed index, which equals the i * 4 + j slot of the
                            // picture it shows.
                            img_niunai.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(0);
                                }
                            });
                            img_lingshi.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(1);
                                }
                            });
                            img_yinliao.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(2);
                                }
                            });
                            img_liangyou.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(3);
                                }
                            });
                            img_yagao.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(4);
                                }
                            });
                            img_xifashui.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(5);
                                }
                            });
                            img_muyuru.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(6);
                                }
                            });
                            img_huli.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(7);
                                }
                            });
                            img_zhijin.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(8);
                                }
                            });
                            img_xiyi.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(9);
                                }
                            });
                            img_qingjie.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(10);
                                }
                            });
                            img_yicixing.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    translateTile(11);
                                }
                            });
                        }
                    } else {
                        // On a non-zero result the server message, if there is one, is toasted and
                        // the activity bar is hidden. The tiles get no listeners in this case.
                        if (jsonobject.has("message")) {
                            Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        ll_activityparent.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showErrortoast();
                }
            }
        };
    }

    /**
     * With the drawer open, back closes only the drawer and returns false without calling super,
     * so the activity stays open. Any other key, or back with the drawer closed, goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 一级菜单处于开启状态
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭
                return false;
            }
            // 销毁掉当前的activity
            else
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the main screen for a tile's catid. A tile whose slot lies past the end of
     * Twelve_catid, or holds null, does nothing. The group and child positions are always sent as
     * 0, whichever tile was tapped.
     */
    private void translateTile(int index) {
        if (index < Twelve_catid.size() && null != Twelve_catid.get(index)) {
            Translate(0, 0, Twelve_catid.get(index));
        }
    }

    /**
     * Starts FastDeliveryMainActivity with action "translate", the chosen catid and the full
     * drawer tree with positions, so the next screen has the same categories. The Serializable
     * casts hold because onCreate builds both lists as ArrayLists of HashMaps.
     */
    private void Translate(int groupposition, int childposition, String catid) {
        Intent intent = new Intent(mContext, FastDeliveryMainActivity.class);
        intent.putExtra("action", "translate");
        intent.putExtra("catid", catid);
        intent.putExtra("list_group", (Serializable) list_group);
        intent.putExtra("list_child", (Serializable) list_child);
        intent.putExtra("grouppos", groupposition);
        intent.putExtra("childpos", childposition);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The back image closes an open drawer first. It leaves the activity only when the drawer
        // is already closed or the drawer layout was never looked up.
        switch (v.getId()) {
            case R.id.img_back:
                if (null != mDrawerLayout) {
                    // 一级菜单处于开启状态
                    if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        exitActivity();
                    }
                } else {
                    exitActivity();
                }
                break;
            // The top-right text toggles the right drawer. On opening, the lists are bound the
            // first time and only re-selected afterwards. When list_group is null or empty, the
            // list area is replaced by a no-data message.
            case R.id.tx_top_right:
                // 一级菜单处于开启状态
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);//打开
                    if (null != list_group && list_group.size() > 0 && null != list_child && list_child.size() > 0) {
                        listView = (ListView) mDrawerLayout.findViewById(R.id.listView);
                        subListView = (ListView) mDrawerLayout.findViewById(R.id.subListView);
                        // 一级菜单自定义适配器绑定数据
                        if (myAdapter == null) {
                            // Adapters are created lazily on the first opening and kept. Later
                            // openings only push the saved grouppos and childpos back into them.
                            myAdapter = new MultiListViewGroupAdapter(mContext, list_group);
                            myAdapter.setSelectedPosition(grouppos);
                            listView.setAdapter(myAdapter);
                        } else {
                            myAdapter.setSelectedPosition(grouppos);
                            myAdapter.notifyDataSetChanged();
                        }
                        if (subAdapter != null) {
                            subAdapter.setSelectedPosition(childpos);
                            subAdapter.notifyDataSetChanged();
                        } else {
                            // The sub adapter gets the whole list_child plus a group index and
                            // shows that group's children. Its item handler records the tapped
                            // child and sends that child's catid with the current group and child
                            // positions.
                            subAdapter = new MultiListViewSubAdapter(mContext, list_child, grouppos);
                            subAdapter.setSelectedPosition(childpos);
                            subListView.setAdapter(subAdapter);
                            subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                    childpos = position;
                                    if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                        mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭菜单
                                    }
                                    Translate(grouppos, childpos, list_child.get(grouppos).get(childpos).get("catid").toString());
                                }
                            });
                        }
                        // With group 0 selected, opening the drawer either shows group 0's
                        // children through selectDefult or, when group 0 has none, closes the
                        // drawer at once and opens the main screen for group 0's catid. For
                        // example, if the first group has no subcat and nothing else was chosen,
                        // every tap on the menu goes straight to the main screen.
                        if (grouppos == 0) {
                            if (list_child.get(grouppos).size() > 0) {
                                selectDefult();
                            } else {
                                grouppos = 0;
                                myAdapter.setSelectedPosition(0);
                                myAdapter.notifyDataSetChanged();
                                if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                    mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭菜单
                                }
                                Translate(grouppos, childpos, (String) list_group.get(grouppos).get("catid"));
                            }
                        }
                        // 设置一级列表项监听器
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                // A group with children becomes the selection and its sub-list is
                                // shown. Moving to a different group resets childpos to 0, so the
                                // old child index is not applied to the new group's list; tapping
                                // the same group keeps it.
                                if (list_child.get(position).size() > 0) {
                                    if (grouppos != position) {
                                        childpos = 0;
                                    }

                                    grouppos = position;
                                    // 更新一级菜单栏
                                    myAdapter.setSelectedPosition(grouppos);
                                    myAdapter.notifyDataSetChanged();
                                    // 更新二级菜单栏
                                    subAdapter = new MultiListViewSubAdapter(mContext, list_child, position);
                                    subAdapter.setSelectedPosition(childpos);
                                    subListView.setAdapter(subAdapter);
                                    subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        @Override
                                        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                            childpos = position;
                                            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                                mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭菜单
                                            }
                                            Translate(grouppos, childpos, list_child.get(grouppos).get(childpos).get("catid").toString());
                                        }
                                    });
                                } else {
                                    // A group without children acts as a leaf: it is selected, the
                                    // drawer closes and the main screen opens with the group's own
                                    // catid. childpos is passed unchanged.
                                    grouppos = position;
                                    // 更新一级菜单栏
                                    myAdapter.setSelectedPosition(position);
                                    myAdapter.notifyDataSetChanged();
                                    if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                        mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭菜单
                                    }
                                    Translate(grouppos, childpos, (String) list_group.get(grouppos).get("catid"));
                                }
                            }
                        });
                    } else {
                        // Reached when the tree from the intent has no usable group. The list
                        // container is hidden and the no-data text is shown instead.
                        LinearLayout ll_list = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_list);
                        ll_list.setVisibility(View.GONE);
                        TextView tx_nodata_message = (TextView) mDrawerLayout.findViewById(R.id.tx_nodata_message);
                        tx_nodata_message.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Selects group 0 and rebuilds the sub-list for group 0, replacing the sub adapter and
     * listener that onClick set just before. Its item handler always sends group 0 with the tapped
     * position. It does not write childpos or set a selected position on the new sub adapter, so
     * grouppos and childpos keep their values.
     */
    private void selectDefult() {
        myAdapter.setSelectedPosition(0);
        // Unlike the notifyDataSetChanged calls elsewhere, this tells the list that its data is no
        // longer valid, and the list then redraws from the adapter.
        myAdapter.notifyDataSetInvalidated();
        subAdapter = new MultiListViewSubAdapter(getApplicationContext(), list_child, 0);
        subListView.setAdapter(subAdapter);
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);//关闭菜单
                }
                Translate(0, position, list_child.get(0).get(position).get("catid").toString());
            }
        });

    }

}
