/*
 * Shows the repair service orders for the stored userId and smallCommunityCode in a
 * pull-to-refresh list, ten per page, and opens an order's detail screen when a row is tapped.
 * onCreate requests page 1; initdata posts to the special/list endpoint with the body from
 * getRepairserviceParams, and the listener from RepairserviceResponseListener handles each reply.
 * The isFirst flag picks the branch: the first reply creates the list and adapter, later replies
 * append to that same list. totalnum, page and list are shared between the reply handler and the
 * pull-up listeners, which request another page only while more rows remain.
 */
package com.beltario.user.repairservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.repairservice.adapter.RepairServiceListAdapter;
import com.beltario.user.util.JSONObjectUtil;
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
 * 维修服务列表
 */
public class RepairServiceListActivity extends UserVolleyBaseActivity implements View.OnClickListener {

    /**
     * Its mode is reset on every reply, which decides whether pull-up paging is still offered.
     */
    private PullToRefreshListView mListView;
    /**
     * One map per order with every value stored as a String; the adapter holds this same instance,
     * so appended rows appear after notifyDataSetChanged.
     */
    private List<Map<String, Object>> list;
    private RepairServiceListAdapter myadapter;
    /**
     * totalNumber from the latest reply, compared with page * 10 to tell whether another page
     * exists.
     */
    private int totalnum = 0;
    /**
     * 1-based index of the last requested page, sent as pageIndex.
     */
    private int page = 1;
    /**
     * True until the first reply is handled; routes replies to the create branch or the append
     * branch.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_repair_service_list);
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.list_repair_service);
        // The list stays empty until this first reply arrives.
        initdata(page);
    }

    /**
     * 请求数据
     *
     * @param page
     */
    private void initdata(int page) {
        // The URL is the server host, a colon, the port, then the list path.
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl()).append(":")
                .append(UrlConstants.getBcpServerPort())
                .append("/mobileInterface/service/special/list");
        // 创建一个JsonObjectRequest对象
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, sbf.toString(), getRepairserviceParams(page), RepairserviceResponseListener(), errorListener());
        // executeRequest is inherited; the reply arrives later on RepairserviceResponseListener,
        // or on errorListener if the request fails.
        executeRequest(jsonObjectRequest);
    }

    /**
     * 准备请求参数
     *
     * @return JSONObject
     */
    private JSONObject getRepairserviceParams(int page) {
        // Values are stringified, so page 2 is sent as the string "2".
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {

            jsonObject.put("userId", String.valueOf(Tools.getValue("userId")));
            jsonObject.put("smallCommunityCode", String.valueOf(Tools.getValue("smallCommunityCode")));
            jsonObject.put("pageIndex", String.valueOf(page));
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure while filling the body the method returns null, and initdata passes
            // that null to the request as its body.
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * 请求成功回调监听器
     *
     * @return Listener
     */
    private Response.Listener<JSONObject> RepairserviceResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    System.out.println(jsonobject.toString());
                    dismissdialog();
                    // Ends the refresh animation and re-enables pull-up before the page check
                    // below may disable it, so each reply decides paging afresh.
                    mListView.onRefreshComplete();
                    mListView.setMode(Mode.PULL_FROM_END);
                    if (isFirst) {
                        // A reply whose list array is empty shows the message view instead; a
                        // reply without a list key throws and is swallowed by the outer catch.
                        if (jsonobject.toString().length() != 0 && jsonobject.getJSONArray("list").length() != 0) {
                            list = new ArrayList<Map<String, Object>>();
                            totalnum = Integer.parseInt(jsonobject.get("totalNumber").toString());
                            // Ten rows per page: with totalNumber 8 and page 1, 8 <= 10 disables
                            // pull-up; with 25 it stays on.
                            if (totalnum <= page * 10) {
                                mListView.setMode(Mode.DISABLED);
                            }
                            JSONArray jsonarr = jsonobject.getJSONArray("list");
                            for (int i = 0; i < jsonarr.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jsonObj = jsonarr.getJSONObject(i);
                                // Each key of the order becomes a map entry; JSON nulls are stored
                                // as a text placeholder rather than Java null, so the adapter's
                                // toString calls on present keys do not throw.
                                Iterator<String> it = jsonObj.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    String value = "null";
                                    if (jsonarr.getJSONObject(i).isNull(key)){
                                        value = "null";
                                    }else {
                                        value = jsonObj.getString(key);
                                    }
                                    map.put(key, value);

                                }
                                list.add(map);
                            }
                            myadapter = new RepairServiceListAdapter(mContext, list);
                            mListView.setAdapter(myadapter);

                            /**
                             * 点击事件
                             */
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        Intent intent = new Intent(mContext, RepairServiceDetailActivity.class);
                                        // The click position is one ahead of the list index, so
                                        // position 1 reads the formCode of list.get(0); any
                                        // failure shows the error toast instead.
                                        intent.putExtra("formCode", list.get(position - 1).get("formCode").toString());
                                        enterAtivityNotFinish(intent);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        showErrortoast();
                                    }
                                }
                            });
                            /**
                             * 下拉刷新上拉加载监听
                             */
                            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                                @Override
                                public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                                }

                                @Override
                                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                                    // From the first page the next request is page 2, made only
                                    // when more than ten rows exist; its reply installs the
                                    // listener below for later pages.
                                    if (totalnum > 10) {
                                        page = 2;
                                        initdata(page);
                                    }
                                }
                            });
                        } else {
                            mListView.setVisibility(View.GONE);
                            ( (TextView) findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
                        }
                        // Set even when the first reply was empty, so every later reply goes to
                        // the append branch.
                        isFirst = false;
                    } else {
                        if (jsonobject.toString().length() != 0 && jsonobject.getJSONArray("list").length() != 0) {
                            totalnum = Integer.parseInt(jsonobject.get("totalNumber").toString());
                            if (totalnum <= page * 10) {
                                mListView.setMode(Mode.DISABLED);
                            }
                            JSONArray jsonarr = jsonobject.getJSONArray("list");
                            for (int i = 0; i < jsonarr.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject jsonObj = jsonarr.getJSONObject(i);
                                Iterator<String> it = jsonObj.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    String value = "";
                                    if (jsonarr.getJSONObject(i).isNull(key)){
                                        value = "";
                                    }else {
                                        value = jsonObj.getString(key);
                                    }
                                    map.put(key, value);

                                }
                                list.add(map);
                            }
                            // Hands the adapter the same list instance, then notifyDataSetChanged
                            // redraws with the new rows.
                            myadapter.setlist(list);
                            myadapter.notifyDataSetChanged();
                            /**
                             * 点击事件
                             */
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        Intent intent = new Intent(mContext, RepairServiceDetailActivity.class);
                                        intent.putExtra("formCode", list.get(position - 1).get("formCode").toString());
                                        enterAtivityNotFinish(intent);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        showErrortoast();
                                    }
                                }
                            });
                            /**
                             * 下拉刷新上拉加载监听
                             */
                            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                                @Override
                                public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                                }

                                @Override
                                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                                    // With totalNumber 25: the page 2 reply leaves 25 > 20, so
                                    // pull-up raises page to 3; the page 3 reply sees 25 <= 30 and
                                    // disables pull-up.
                                    if (totalnum > page * 10) {
                                        page++;
                                        initdata(page);
                                    }
                                }
                            });
                        } else {
                            // An empty later page hides the whole list, including rows already
                            // loaded.
                            mListView.setVisibility(View.GONE);
                            ( (TextView) findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception ex) {

                    // Errors such as a non-numeric totalNumber are only printed; the refresh state
                    // set at the top of the handler stays as it was.
                    ex.printStackTrace();

                }
            }
        };
    }


    @Override
    public void onClick(View v) {

        // Only the back image is handled; it closes this screen through exitActivity.
        switch (v.getId()) {
            case R.id.img_back:
                exitActivity();
                break;


        }

    }
}
