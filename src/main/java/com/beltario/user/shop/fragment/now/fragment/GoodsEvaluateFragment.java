/*
 * Fragment that shows a pull-to-refresh list, or an empty-message text in its place, and can
 * request evaluation data from the shop server. Its layout is inflated once and the same view is
 * returned on later onCreateView calls. A request posts a small JSON body to a URL built from the
 * server address, port and a fixed query. The response listener switches between the list and the
 * empty text by result code and calls updateView on success. Network errors go to the base class's
 * errorListener.
 */
package com.beltario.user.shop.fragment.now.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseFragment;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.UrlConstants;

import org.json.JSONObject;

public class GoodsEvaluateFragment extends UserVolleyBaseFragment {

    private View view;
    private PullToRefreshListView listview;
    private LayoutInflater inflater;
    private String classState;
    private TextView txEmptyMessage;

    public GoodsEvaluateFragment() {
    }

    public GoodsEvaluateFragment(String classState) {
        this.classState = classState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflation happens only the first time, so every later call hands back the same view
        // tree.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_house_keeping, null);
        }
        // A reused view can still be attached from an earlier pass, and Android throws if a view
        // that already has a parent is attached again, so the old parent's children are cleared
        // first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        initView();
        return view;
    }

    private void initView() {
        listview = (PullToRefreshListView) view.findViewById(R.id.listview_housekeeping);
        txEmptyMessage = (TextView) view.findViewById(R.id.tx_empty_message);
    }

    private void getDataFromNet() {
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getShopServerUrl()).append(":").append(UrlConstants.getShopServerPort()).append("/appInterface.php?m=groupbuy&s=group_detail&version=3.0");
        executeRequest(new JsonObjectRequest(Request.Method.POST,
                sbf.toString(), getEvaluateData(),
                EvaluateResponseListener(), errorListener()));
    }

    private JSONObject getEvaluateData() {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("controll", "evaluate");
            jsonObject.put("leixing", "class");
        } catch (Exception ex) {
            ex.printStackTrace();
            // If filling the body fails, null is returned instead of a partly filled object.
            jsonObject = null;
        }
        return jsonObject;
    }

    private Response.Listener<JSONObject> EvaluateResponseListener() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only the string "0" counts as success, and a missing "result" key throws
                    // into the catch below, which shows the empty text.
                    if ("0".equals(response.getString("result"))) {
                        listview.setVisibility(View.VISIBLE);
                        txEmptyMessage.setVisibility(View.GONE);

                        updateView();
                    } else {
                        Toast.makeText(getActivity(),
                                response.getString("message"), Toast.LENGTH_SHORT)
                                .show();
                        listview.setVisibility(View.GONE);
                        txEmptyMessage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    listview.setVisibility(View.GONE);
                    txEmptyMessage.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        };
    }

    protected void updateView() {

    }
}
