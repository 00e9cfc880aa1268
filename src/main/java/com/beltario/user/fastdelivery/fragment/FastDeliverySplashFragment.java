/*
 * Shows a fast-delivery landing screen with twelve category picture tiles in three titled groups,
 * an optional activity text row, a search entry and a right-hand category drawer. onCreateView
 * sizes the views and builds the drawer's group and child lists from the host activity's "json"
 * intent extra, then getCat posts a request whose listener fills the titles, pictures and
 * Twelve_catid and wires the tile taps. Tile taps, drawer group taps without children and drawer
 * child taps end in Translate, which opens FastDeliveryMainActivity with the chosen catid, both
 * lists and the selected positions. One instance is shared through getInstant, and a view
 * recreated within 600 ms of the last full setup is reused instead of rebuilt. showCait toggles
 * the drawer from the top-right text and keeps grouppos and childpos between openings.
 */
package com.beltario.user.fastdelivery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.fastdelivery.activity.FastDeliveryMainActivity;
import com.beltario.user.fastdelivery.activity.FastDeliverySearchActivity;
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
 * Implements OnClickListener so the top-right menu text can pass this class as its listener;
 * onClick routes that tap to showCait.
 */
public class FastDeliverySplashFragment extends UserVolleyBaseFragment implements OnClickListener {
    /**
     * Single shared instance handed out by getInstant, so fields such as firstMillis, grouppos
     * and childpos keep their values across every use of the fragment.
     */
    private static FastDeliverySplashFragment ssf;
    /**
     * The twelve picture tiles in the order their Twelve_catid slots use: img_niunai reads slot 0,
     * img_lingshi slot 1, and so on through img_yicixing at slot 11.
     */
    private ImageView img_niunai, img_lingshi,img_yinliao,
            img_liangyou,img_yagao,img_xifashui,img_muyuru,
            img_huli,  img_zhijin ,img_xiyi,
            img_qingjie, img_yicixing;
    private  ImageView img_back;
    private TextView topMenu;
    /**
     * Titles for the first three groups of the cat response, tx_1 for group index 0, tx_2 for 1
     * and tx_3 for 2.
     */
    private TextView tx_1, tx_2,tx_3;
    private Focusedtrue4TV tx_activity;
    /**
     * Holds the right drawer with the group list (listView) and the sub-category list
     * (subListView) that showCait fills.
     */
    private DrawerLayout mDrawerLayout = null;
    /**
     * The last view built by a full setup; onCreateView hands it back again when it is asked for a
     * view within timeLong of that setup.
     */
    private View view;
    /**
     * Catids behind the twelve tiles, filled by the cat response at index i * 4 + j; a slot stays
     * null when the response gives no catid for it.
     */
    private List<String>  Twelve_catid;
    private ListView listView, subListView;
    /**
     * Row holding tx_activity; hidden when the response has no non-blank activity text or reports
     * a result other than "0".
     */
    private LinearLayout ll_activityparent ;
    private LinearLayout ll_search ;

    /**
     * Selected drawer group, an index into both list_group and list_child; it lives on the shared
     * instance, so it survives drawer closings and view rebuilds.
     */
    private int grouppos = 0;

    /**
     * Selected child within the group at grouppos; reset to 0 only when a different group with
     * children is tapped.
     */
    private int childpos = 0;
    private View top;
    /**
     * firstMillis is the uptime of the last full setup; timeLong is the window in milliseconds
     * inside which a new setup is skipped.
     */
    private long firstMillis = 0L, timeLong=600L;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FastDeliverySplashFragment getInstant() {
        if (ssf == null) {
            ssf = new FastDeliverySplashFragment();
        }
        return ssf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View lastView = view;
        // A new view is inflated on every call, but it is kept only when the full setup below runs
        // or no earlier view exists; otherwise lastView replaces it.
        view = inflater.inflate(R.layout.activity_fastdeliverysplash, null);
        img_back=(ImageView) view.findViewById(R.id.img_back);
        top=view.findViewById(R.id.top);
        // The header bar inside this layout is always hidden here.
        top.setVisibility(View.GONE);
        long  secondMillis = SystemClock.uptimeMillis();

        // uptimeMillis counts from boot and firstMillis starts at 0, so the first call passes
        // unless the device has been up for less than 600 ms. Example: views created at uptime
        // 10000 and then 10400 give value 400, so the previously set-up view is returned again
        // instead of repeating the setup below.
        long value = secondMillis - firstMillis;

        // Skip re-initialisation when the view is recreated within timeLong milliseconds
        if (value > timeLong) {
            // Updated only when setup runs, so the 600 ms window counts from the last full setup,
            // not from the last call.
            firstMillis = secondMillis;
            Twelve_catid = new ArrayList<String>();
            // Fills twelve null slots because the response listener writes with List.set, which
            // throws for an index past the current size; a slot left null makes its tile tap do
            // nothing.
            for (int k = 0; k < 12; k++) {
                Twelve_catid.add(null);
            }
            // Dropped so showCait builds new adapters bound to the list views of this freshly
            // inflated layout.
            myAdapter = null;
            subAdapter = null;
            Display mDisplay = getActivity().getWindowManager()
                    .getDefaultDisplay();
            // Tile sizes come from screen width with integer division: at width 1080, width_1 is
            // 360 and width_2 is 180; at width 1000 they are 333 and 166.
            int width = mDisplay.getWidth();
            int width_1 = width / 3;
            int width_2 = width / 6;
            img_niunai = (ImageView) view.findViewById(R.id.img_niunai);
            img_lingshi = (ImageView) view.findViewById(R.id.img_lingshi);
            img_yinliao = (ImageView) view.findViewById(R.id.img_yinliao);
            img_liangyou = (ImageView) view.findViewById(R.id.img_liangyou);
            img_yagao = (ImageView) view.findViewById(R.id.img_yagao);
            img_xifashui = (ImageView) view.findViewById(R.id.img_xifashui);
            img_muyuru = (ImageView) view.findViewById(R.id.img_muyuru);
            img_huli = (ImageView) view.findViewById(R.id.img_huli);
            img_zhijin = (ImageView) view.findViewById(R.id.img_zhijin);
            img_xiyi = (ImageView) view.findViewById(R.id.img_xiyi);
            img_qingjie = (ImageView) view.findViewById(R.id.img_qingjie);
            img_yicixing = (ImageView) view.findViewById(R.id.img_yicixing);
            topMenu = (TextView) view.findViewById(R.id.tx_top_right);
            tx_1 = (TextView) view.findViewById(R.id.tx_1);
            tx_2 = (TextView) view.findViewById(R.id.tx_2);
            tx_3 = (TextView) view.findViewById(R.id.tx_3);
            mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            LinearLayout right_drawer = (LinearLayout) mDrawerLayout.findViewById(R.id.right_drawer);
            DrawerLayout.LayoutParams param = (android.support.v4.widget.DrawerLayout.LayoutParams) right_drawer.getLayoutParams();
            // Drawer takes two thirds of the width, divided first: 1000 / 3 * 2 gives 666, not
            // 667.
            param.width = width / 3 * 2;
            right_drawer.setLayoutParams(param);
            tx_activity=(Focusedtrue4TV) view.findViewById(R.id.tx_activity);
            ll_search=(LinearLayout)view.findViewById(R.id.ll_search);
            // Any tap on the search row opens FastDeliverySearchActivity with no extras.
            ll_search.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), FastDeliverySearchActivity.class);
                    startActivity(intent);
                }
            });
            ll_activityparent=(LinearLayout) view.findViewById(R.id.ll_activityparent);
            LinearLayout.LayoutParams ll = null;
            // Two square tiles (width_1 by width_1) are followed by two half-height ones (width_1
            // by width_2), and this pattern repeats for each of the three groups.
            ll = new LinearLayout.LayoutParams(width_1, width_1);
            img_niunai.setLayoutParams(ll);
            ll = new LinearLayout.LayoutParams(width_1, width_1);
            img_lingshi.setLayoutParams(ll);
            ll = new LinearLayout.LayoutParams(width_1, width_2);
            img_yinliao.setLayoutParams(ll);
            ll = new LinearLayout.LayoutParams(width_1, width_2);
            img_liangyou.setLayoutParams(ll);
            ll = new LinearLayout.LayoutParams(width_1, width_1);
            img_yagao.setLayoutParams(ll);
            ll = new LinearLayout.LayoutParams(width_1, width_1);
            img_xifashui.setLayoutParams(ll);
            ll = new LinearLayout.LayoutParams(width_1, width_2);
            img_muyuru.setLayoutParams(ll);
            ll = new LinearLayout.LayoutParams(width_1, width_2);
            img_huli.setLayoutParams(ll);
            ll = new LinearLayout.LayoutParams(width_1, width_1);
            img_zhijin.setLayoutParams(ll);
            ll = new LinearLayout.LayoutParams(width_1, width_1);
            img_xiyi.setLayoutParams(ll);
            ll = new LinearLayout.LayoutParams(width_1, width_2);
            img_qingjie.setLayoutParams(ll);
            ll = new LinearLayout.LayoutParams(width_1, width_2);
            img_yicixing.setLayoutParams(ll);
            img_back.setOnClickListener(this);
            try {
                // The category tree comes from the host activity's "json" extra; a missing or
                // malformed extra makes parsing throw, which lands in the catch below with an
                // error toast.
                JSONObject jsonobject = new JSONObject(getActivity().getIntent().getStringExtra("json"));
                System.out.println(jsonobject.toString());
                // Only a result of "0" is parsed into the drawer lists; any other result shows the
                // optional message and leaves list_group and list_child as they were.
                if (jsonobject.has("result") && "0".equals(jsonobject.getString("result"))) {
                    // Both lists are replaced on each full setup, so showCait and Translate always
                    // see the tree from the current intent.
                    list_group = new ArrayList<Map<String, Object>>();
                    list_child = new ArrayList<List<Map<String, Object>>>();
                    Map<String, Object> map_group;
                    JSONArray arr_group, arr_1;
                    JSONObject obj_1, obj_2;
                    if (jsonobject.has("cat")) {
                        arr_group = jsonobject.getJSONArray("cat");
                        for (int i = 0; i < arr_group.length(); i++) {
                            obj_1 = arr_group.getJSONObject(i);
                            map_group = new HashMap<String, Object>();
                            if (obj_1.has("cat")) {
                                // optString stores the value as a String, which is why later code
                                // reads "catid" with toString().
                                map_group.put("cat", obj_1.optString("cat"));
                            }
                            if (obj_1.has("catid")) {
                                map_group.put("catid", obj_1.optString("catid"));
                            }
                            // A child list is added for every group, empty without "subcat", and a
                            // group map only when it got a cat or catid. So list_group index i pairs
                            // with list_child index i only while every group carries one, and showCait
                            // and Translate index the two lists with the same grouppos.
                            if (obj_1.has("subcat")) {
                                arr_1 = obj_1.getJSONArray("subcat");
                                cache_child = new ArrayList<Map<String, Object>>();
                                for (int j = 0; j < arr_1.length(); j++) {
                                    obj_2 = arr_1.getJSONObject(j);
                                    Map<String, Object> map_child = new HashMap<String, Object>();
                                    if (obj_2.has("catid")) {
                                        map_child.put("catid", obj_2.optString("catid"));
                                    }
                                    if (obj_2.has("cat")) {
                                        map_child.put("cat", obj_2.optString("cat"));
                                    }
                                    cache_child.add(map_child);
                                }
                                // Each subcat array becomes one inner list, in the same order as
                                // the group array.
                                list_child.add(cache_child);
                            } else {
                                list_child.add(new ArrayList<Map<String, Object>>());
                            }
                            if (map_group.size() > 0) {
                                list_group.add(map_group);
                            }
                            // Set inside the loop, so the top-right menu answers taps only when
                            // the cat array has at least one entry.
                            topMenu.setOnClickListener(this);

                        }
                    }
                } else {
                    // A failed result with a message shows it as a short toast; without a message
                    // nothing is shown.
                    if (jsonobject.has("message")) {
                        Toast.makeText(getActivity(),
                                jsonobject.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Any parsing exception ends the parse at that point, keeping what was added to
                // the lists so far.
                e.printStackTrace();
                showErrortoast();
            }
            // The picture request is sent even when the intent parse failed, so the tiles and
            // titles can still fill in.
            getCat();
        } else if (lastView != null) {
            if (lastView.getParent() != null) {
                ((ViewGroup) lastView.getParent()).removeView(lastView);
            }
            view = lastView;
        }
        return view;
    }

    /**
     * Shows the progress dialog, then posts catParams to the fast_cat_pic endpoint; catListener
     * dismisses the dialog on a response.
     */
    public void getCat() {
        showprocessdialog();
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopPrefixAndPortUrl()).append(
                "/appInterface.php?m=product&s=fast_cat_pic&version=3.0");
        executeRequest(new JsonObjectRequest(Request.Method.POST, sbf.toString(),
                catParams(), catListener(), errorListener()));
    }

    /**
     * Builds the request body {"user": "F" + the stored smallCommunityCode}; if building throws,
     * null is returned and the request goes without a body.
     */
    public JSONObject catParams() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("user", "F"
                    + Tools.getValue("smallCommunityCode"));
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> catListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    System.out.println(jsonobject.toString());
                    // Dismissed before the result check, so the dialog closes for both success and
                    // failure replies.
                    dismissdialog();
                    if (jsonobject.has("result")
                            && "0".equals(jsonobject.getString("result"))) {
                        // The activity row stays visible only when the text is non-blank after
                        // trimming; an empty or whitespace string hides it.
                        if (jsonobject.has("activity")&&jsonobject.optString("activity").trim().length()>0) {
                            tx_activity.setText(jsonobject.optString("activity"));
                        }else{
                            ll_activityparent.setVisibility(View.GONE);
                        }
                        if (jsonobject.has("cat")) {
                            JSONArray arr_group = jsonobject.getJSONArray("cat");
                            JSONObject obj_1, obj_2;
                            JSONArray arr_1;
                            // All groups are walked, but only indexes 0 to 2 set a title, a
                            // picture or a catid; later groups have no effect here.
                            for (int i = 0; i < arr_group.length(); i++) {
                                obj_1 = arr_group.getJSONObject(i);
                                if (i == 0) {
                                    tx_1.setText(obj_1.optString("cat"));
                                } else if (i == 1) {
                                    tx_2.setText(obj_1.optString("cat"));
                                }else if (i == 2) {
                                    tx_3.setText(obj_1.optString("cat"));
                                }


                                if (obj_1.has("subcat")) {
                                    arr_1 = obj_1.getJSONArray("subcat");

                                    for (int j = 0; j < arr_1.length(); j++) {
                                        obj_2 = arr_1.getJSONObject(j);
                                        // A picture loads only when the subcat has "pic"; subcats
                                        // past index 3 of a group have no tile and are skipped by
                                        // the switch defaults.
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
                                        if (obj_2.has("catid") && i < 3 && j < 4) {
                                            // Catids of the first four subcats of the first three
                                            // groups are stored at index i * 4 + j, so tile k below
                                            // reads the catid of the subcat whose picture it shows.
                                            // A slot without a catid stays null.
                                            Twelve_catid.set(i * 4 + j, obj_2.optString("catid"));
                                        }

                                    }
                                }
                            }
                            // Each listener reads its slot at tap time, so a slot still null makes
                            // Translate return and the tile ignores the tap; for example img_yagao
                            // reads slot 4, which is group 1's first subcat.
                            img_niunai.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0, 0, Twelve_catid.get(0));
                                }
                            });
                            img_lingshi.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0,0, Twelve_catid.get(1));
                                }
                            });

                            img_yinliao.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0, 0, Twelve_catid.get(2));
                                }
                            });
                            img_liangyou.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0, 0, Twelve_catid.get(3));
                                }
                            });
                            img_yagao.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0, 0, Twelve_catid.get(4));
                                }
                            });
                            img_xifashui.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0, 0, Twelve_catid.get(5));
                                }
                            });
                            img_muyuru.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0, 0, Twelve_catid.get(6));
                                }
                            });
                            img_huli.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0, 0, Twelve_catid.get(7));
                                }
                            });
                            img_zhijin.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0, 0, Twelve_catid.get(8));
                                }
                            });
                            img_xiyi.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0, 0, Twelve_catid.get(9));
                                }
                            });
                            img_qingjie.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0, 0, Twelve_catid.get(10));
                                }
                            });
                            img_yicixing.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Translate(0, 0, Twelve_catid.get(11));
                                }
                            });
                        }

                    } else {
                        // A failed result shows the optional message and hides the activity row,
                        // leaving the tiles and titles as the layout set them.
                        if (jsonobject.has("message")) {
                            Toast.makeText(getActivity(),
                                    jsonobject.getString("message"),
                                    Toast.LENGTH_SHORT).show();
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
     * A null catid ends the call with no navigation; otherwise the main activity gets the catid
     * together with the whole tree and positions to rebuild its own selection.
     */
    private void Translate(int groupposition, int childposition, String catid) {
        if (catid == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), FastDeliveryMainActivity.class);
        intent.putExtra("action", "translate");
        intent.putExtra("catid", catid);
        // The lists go as Serializable extras, so a null list (if the intent parse never reached
        // them) is passed as null.
        intent.putExtra("list_group", (Serializable) list_group);
        intent.putExtra("list_child", (Serializable) list_child);
        intent.putExtra("grouppos", groupposition);
        intent.putExtra("childpos", childposition);
        startActivity(intent);
    }

    /**
     * Toggles the right drawer. Adapters are created on the first opening after each view setup
     * and reused afterwards,
     * with grouppos and childpos restoring the last selection.
     */
    public void showCait() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
            // The lists are built only when the drawer opens with data; with none, the no-data
            // message is shown instead.
            if (list_group != null && list_group.size() > 0 && list_child != null && list_child.size() > 0) {
                listView = (ListView) mDrawerLayout.findViewById(R.id.listView);
                subListView = (ListView) mDrawerLayout.findViewById(R.id.subListView);

                // The first opening after a setup creates the group adapter; later openings only
                // move its highlight back to grouppos.
                if (myAdapter == null) {
                    myAdapter = new MultiListViewGroupAdapter(getActivity(), list_group);
                    myAdapter.setSelectedPosition(grouppos);
                    listView.setAdapter(myAdapter);
                } else {
                    myAdapter.setSelectedPosition(grouppos);
                    myAdapter.notifyDataSetChanged();
                }
                // An existing sub adapter keeps the group it was built for and only gets childpos
                // again; a new one is built for grouppos.
                if (subAdapter != null) {
                    subAdapter.setSelectedPosition(childpos);
                    subAdapter.notifyDataSetChanged();
                } else {
                    subAdapter = new MultiListViewSubAdapter(getActivity(), list_child, grouppos);
                    subAdapter.setSelectedPosition(childpos);
                    subListView.setAdapter(subAdapter);
                    subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Records the tap so the next opening highlights it, closes the
                            // drawer, then navigates with that child's catid.
                            childpos = position;
                            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                            }
                            Translate(grouppos, childpos, list_child.get(grouppos).get(childpos).get("catid").toString());
                        }
                    });

                }
                // When group 0 is selected, opening the drawer either shows its children through
                // selectDefult or, if it has none, closes the drawer at once and navigates with
                // group 0's own catid.
                if (grouppos == 0) {
                    if (list_child.get(grouppos).size() > 0) {
                        selectDefult();
                    } else {
                        grouppos = 0;
                        myAdapter.setSelectedPosition(0);
                        myAdapter.notifyDataSetChanged();
                        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                            mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        }
                        Translate(grouppos, childpos, list_group.get(grouppos).get("catid").toString());
                    }
                }
                // Set again on each opening, so the listener reads the current list_child and
                // list_group.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Example: with grouppos 1, tapping group 2 sets childpos to 0 before
                        // rebuilding; tapping group 1 again keeps the earlier childpos.
                        if (list_child.get(position).size() > 0) {
                            if (grouppos != position) {
                                childpos = 0;
                            }
                            grouppos = position;
                            myAdapter.setSelectedPosition(grouppos);
                            myAdapter.notifyDataSetChanged();
                            // A new sub adapter is built for the tapped group because the adapter
                            // is tied to one group index at construction.
                            subAdapter = new MultiListViewSubAdapter(getActivity(), list_child, position);
                            subAdapter.setSelectedPosition(childpos);
                            subListView.setAdapter(subAdapter);
                            subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    childpos = position;
                                    if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                    }
                                    Translate(grouppos, childpos, list_child.get(grouppos).get(childpos).get("catid").toString());
                                }
                            });

                        } else {
                            // A group with no children navigates directly with the group's own
                            // catid, passing the unchanged childpos.
                            grouppos = position;
                            myAdapter.setSelectedPosition(position);
                            myAdapter.notifyDataSetChanged();
                            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                            }
                            Translate(grouppos, childpos, list_group.get(grouppos).get("catid").toString());
                        }
                    }
                });
            } else {
                // Without data the list area is hidden and tx_nodata_message is shown; the drawer
                // still opens.
                LinearLayout ll_list = (LinearLayout) mDrawerLayout.findViewById(R.id.ll_list);
                ll_list.setVisibility(View.GONE);
                TextView tx_nodata_message = (TextView) mDrawerLayout.findViewById(R.id.tx_nodata_message);
                tx_nodata_message.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Group adapter for listView; null until the first drawer opening after each full setup.
     */
    private MultiListViewGroupAdapter myAdapter;
    /**
     * Drawer groups, each a map with optional "cat" and "catid" strings.
     */
    private List<Map<String, Object>> list_group;

    private MultiListViewSubAdapter subAdapter;
    /**
     * Children per group, index-aligned with list_child's group index; an inner list may be empty.
     */
    private List<List<Map<String, Object>>> list_child;

    /**
     * Scratch list for the subcat currently being parsed; each finished one is added to
     * list_child.
     */
    private List<Map<String, Object>> cache_child;

    @Override
    public void onClick(View v) {
        // Only tx_top_right has a case, and it toggles the drawer through showCait.
        switch (v.getId()) {
            case R.id.tx_top_right:
                showCait();
                break;
        }
    }

    /**
     * Called only from showCait when grouppos is 0 and group 0 has children.
     */
    private void selectDefult() {
        //默认第一项要选中
        myAdapter.setSelectedPosition(0);
        // notifyDataSetInvalidated相比于notifyDataSetChanged，更多了一个让所有可见的Item进行重绘的过程。
        myAdapter.notifyDataSetInvalidated();
        // Replaces the sub adapter that showCait has just created or refreshed, and no
        // setSelectedPosition call follows, so childpos is not applied to this list.
        subAdapter = new MultiListViewSubAdapter(getActivity().getApplicationContext(), list_child, 0);
        subListView.setAdapter(subAdapter);
        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
                // Taps here always navigate within group 0 and do not update childpos, unlike the
                // other child listeners.
                Translate(0, position, list_child.get(0).get(position).get("catid").toString());
            }
        });
    }
}
