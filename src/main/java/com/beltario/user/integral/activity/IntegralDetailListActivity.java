/*
 * Lists the user's points records page by page. onCreate first renders the newest cached response
 * from the local database, then, if online, requests page 1 from the server. Each response goes
 * through refreshUI, which appends rows to list as string maps and sets up pull-up paging. While
 * isFirst is set, refreshUI builds a new adapter and replaces the cache with that response; later
 * pages only refresh the adapter. Pulling up loads the next page while page is below the server's
 * total page count.
 */
package com.beltario.user.integral.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.integral.adapter.IntegralDetailListAdapter;
import com.beltario.user.integral.vo.IntegralDetailListBean;
import com.beltario.user.util.DataBaseHelper;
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
import org.json.JSONObject;

public class IntegralDetailListActivity extends UserVolleyBaseActivity implements View.OnClickListener {// 积分明细列表

    private ImageView img_back;
    private PullToRefreshListView mListView;
    /**
     * totalpage comes from the server's "page" field; page is the page last requested, starting at
     * 1.
     */
    private int totalpage = 0;
    private int page = 1;
    /**
     * Decides whether refreshUI builds a new adapter and rewrites the cache, or reuses the
     * adapter.
     */
    private boolean isFirst = true;
    private IntegralDetailListAdapter myadapter;
    private List<Map<String, Object>> list;
    /**
     * Rows read from the local table; only the first row's stored response is rendered.
     */
    private List<IntegralDetailListBean> cache_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_detail_list);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        mListView = (PullToRefreshListView) findViewById(R.id.list_integral_detail);
        mListView.setItemClickAble(false);
        totalpage = 0;
        page = 1;
        isFirst = true;
        list = new ArrayList<Map<String, Object>>();
        // The cached render runs refreshUI, which builds the adapter and clears isFirst. When
        // online, isFirst is set again so the first network page rebuilds the adapter and the cache.
        initCacheData();
        if (NetWorkUtils.isConnect(mContext)) {
            // A fresh list keeps network rows from being appended after the cached ones. The
            // adapter is rebuilt with it in refreshUI.
            list = new ArrayList<Map<String, Object>>();
            isFirst = true;
            initdata();
        }

    }

    private void initCacheData() {
        try {
            cache_data = DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
                    .findAll(IntegralDetailListBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // cache_data stays null if findAll throws, and an empty table renders nothing; a malformed
        // stored string is caught and only logged.
        if (cache_data != null) {
            if (cache_data.size() > 0) {
                JSONObject josnobject = new JSONObject();
                try {
                    josnobject = new JSONObject(cache_data.get(0).getData());
                    refreshUI(josnobject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void initdata() {
        StringBuffer sbf = new StringBuffer();
        String url = sbf.append(UrlConstants.getShopPrefixAndPortUrl())
                .append("/appInterface.php?m=points&s=points_record&version=3.0").toString();
        // POSTs the page number and user name; failures go to the base class's errorListener.
        JsonObjectRequest json = new JsonObjectRequest(1, url, getSystemMessageParams(),
                LawmessageResponseListener(), errorListener());
        executeRequest(json);
    }

    private JSONObject getSystemMessageParams() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("page", String.valueOf(page));
            jsonObject.put("uname", Tools.getValue("registerMobile"));

        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;

        }

        return jsonObject;

    }

    private Response.Listener<JSONObject> LawmessageResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // A DbException from the cache write is only logged; the list has already been
                    // updated by then.
                    IntegralDetailListActivity.this.refreshUI(jsonobject);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void refreshUI(JSONObject jsonobject) throws DbException {
        dismissdialog();
        mListView.onRefreshComplete();
        // The mode is reset to pull-up on each response and disabled again below when the last
        // page has arrived.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // A missing or empty "list" hides the list view and shows the tx_message text instead.
        if (!(jsonobject.toString().length() == 0) && jsonobject.optJSONArray("list") != null
                && !(jsonobject.optJSONArray("list").length() == 0)) {
            // The server's "page" holds the total page count; for example, with 3 pages, a
            // response for page 3 disables pulling.
            totalpage = Integer.parseInt(jsonobject.optString("page"));
            if (totalpage == page) {
                mListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            JSONArray jsonarr = jsonobject.optJSONArray("list");

            for (int i = 0; i < jsonarr.length(); i++) {
                // Every value is stored as a string via optString, so numbers and nested objects
                // reach the adapter as text.
                Map<String, Object> map = new HashMap<String, Object>();
                JSONObject jsonObj = jsonarr.optJSONObject(i);
                Iterator<String> it = jsonObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = jsonObj.optString(key);
                    map.put(key, value);
                }
                list.add(map);
            }
            // The listener is set again on each response; pulling down does nothing, only pulling
            // up loads.
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    // For example, with totalpage 3 and page 2, page becomes 3 and is requested;
                    // at page 3 no further request is made.
                    if (totalpage > page) {
                        page++;// 当前页加1
                        initdata();
                    }

                }

            });
        } else {
            mListView.setVisibility(View.GONE);
            TextView tx_message = (TextView) this.findViewById(R.id.tx_message);
            tx_message.setVisibility(View.VISIBLE);
        }
        if (isFirst) {
            myadapter = new IntegralDetailListAdapter(mContext, list);
            mListView.setAdapter(myadapter);

            isFirst = false;
            // The whole raw response of the first page is cached. deleteAll keeps at most one
            // stored row, and the save below runs only when the table is empty afterwards.
            if (list.size() > 0) {
                // 把数据存入数据库
                DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(IntegralDetailListBean.class);
                IntegralDetailListBean vo = new IntegralDetailListBean();
                vo.setData(jsonobject.toString());
                if (DataBaseHelper.getInstance().getDbUtilsInstance(mContext).findAll(IntegralDetailListBean.class) == null
                        || DataBaseHelper.getInstance().getDbUtilsInstance(mContext)
                        .findAll(IntegralDetailListBean.class).size() == 0) {
                    DataBaseHelper.getInstance().getDbUtilsInstance(mContext).save(vo);
                }
            }
        } else {
            // The adapter receives the same list instance that new pages were appended to, so it
            // shows every page loaded so far.
            myadapter.setlist(list);
            myadapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                exitActivity();
                break;
            default:
                break;
        }
    }
}
