/*
 * Loads and saves the signed-in user's push notification settings as three "0"/"1" string flags:
 * system, property and legal. onCreate binds the switches and calls initPush, which posts the user
 * id to the msgRemind/push endpoint; its response sets the flags and slides the switches to match.
 * Each switch change goes through onCheckedChanged, which updates the flags, keeps the all switch
 * in step and calls initPushSet to post the current flags to msgRemind/set. The flag fields are
 * the state shared by these paths, and getPushSetting reads them only when a save request is
 * built. A failed load turns every switch off.
 */
package com.beltario.user.systemsetting.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kyleduo.switchbutton.SwitchButton;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import org.json.JSONObject;

public class PushSettingsActivity extends UserVolleyBaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    ImageView img_back;
    SwitchButton all;
    SwitchButton lower;
    SwitchButton system;
    SwitchButton property;
    /**
     * Flags hold "1" for on and "0" for off and go into the request body as they are; allpush
     * tracks the all switch, but getPushSetting does not send it.
     */
    String allpush = "0";           //全面推送
    String sysMsgRemind = "0";   // 系统信息推送提醒
    String psMsgRemind = "0";    // 物业信息推送提醒
    /**
     * No switch on this screen maps to legalMsgRemind; only the saved settings and the all switch
     * change it.
     */
    String legalMsgRemind = "0"; // 法律信息推送提醒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_push_swither);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        all = (SwitchButton) findViewById(R.id.sb_all);
        system = (SwitchButton) findViewById(R.id.sb_system);
        property = (SwitchButton) findViewById(R.id.sb_property);
        all.setOnCheckedChangeListener(this);
        system.setOnCheckedChangeListener(this);
        property.setOnCheckedChangeListener(this);
        // Fetches the saved settings so the switches start from the server's state rather than the
        // layout defaults.
        initPush();     //首次初始化推送提示
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        switch (arg0.getId()) {
            // Turning all on or off sets every flag, including legalMsgRemind, slides both visible
            // switches to match and then saves once.
            case R.id.sb_all:      //全选
                if (all.isChecked()) {
                    system.slideToChecked(true);
                    property.slideToChecked(true);
                    sysMsgRemind = "1";
                    psMsgRemind = "1";
                    legalMsgRemind = "1";
                    allpush = "1";
                    initPushSet();
                } else {
                    system.slideToChecked(false);
                    property.slideToChecked(false);
                    sysMsgRemind = "0";
                    psMsgRemind = "0";
                    legalMsgRemind = "0";
                    allpush = "0";
                    initPushSet();
                }
                break;

            case R.id.sb_system:        //系统开关
                if (system.isChecked()) {
                    sysMsgRemind = "1";
                } else {
                    sysMsgRemind = "0";
                }
                // The all switch goes on only when all three flags are "1" and off only when all
                // are "0"; a mixed state leaves it where it was. Example: legal "1", property "1",
                // user turns system on, so all three are "1" and the all switch slides on.
                if ("1".equals(sysMsgRemind) && "1".equals(psMsgRemind) && "1".equals(legalMsgRemind)) {
                    allpush = "1";
                    all.slideToChecked(true);
                } else {
                    if ("0".equals(sysMsgRemind) && "0".equals(psMsgRemind) && "0".equals(legalMsgRemind)) {
                        allpush = "0";
                        all.slideToChecked(false);
                    }
                }
                // Saves after every change to this switch, whichever way the all-switch check
                // went.
                initPushSet();
                break;

            case R.id.sb_property:      //物业开关
                if (property.isChecked()) {
                    psMsgRemind = "1";
                } else {
                    psMsgRemind = "0";
                }
                // Same all-switch rule as the system case, applied after the property flag
                // changes.
                if ("1".equals(sysMsgRemind) && "1".equals(psMsgRemind) && "1".equals(legalMsgRemind)) {
                    allpush = "1";
                    all.slideToChecked(true);
                } else {
                    if ("0".equals(sysMsgRemind) && "0".equals(psMsgRemind) && "0".equals(legalMsgRemind)) {
                        allpush = "0";
                        all.slideToChecked(false);
                    }
                }
                initPushSet();
                break;
        }
    }

    /**
     * @function: 获取业主推送信息
     */
    public void initPush() {
        String url = UrlConstants.getBcpServerUrl()+":"+UrlConstants.getBcpServerPort()+"/mobileInterface/user/msgRemind/push";
        JsonObjectRequest jor = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, getpush(),
                pushResponseListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a network or server error the switches are turned off, but the flag fields
                // keep their current values.
                showErrortoast();
                all.slideToChecked(false);
                system.slideToChecked(false);
                property.slideToChecked(false);
            }
        });

        executeRequest(jor);
    }

    public JSONObject getpush() {
        JSONObjectUtil jo = new JSONObjectUtil();
        try {
            // The load request sends the user id under the key "id"; if building the body throws,
            // null is returned instead of a partial object.
            jo.put("id", Tools.getValue("userId"));
        } catch (Exception e) {
            jo = null;
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * @function: 获取之前推送信息接口数据处理函数
     */
    private Response.Listener<JSONObject> pushResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // A result of "0" means success; num counts the flags that are 1, and the all
                    // switch goes on only when num reaches 3. optInt gives 0 for a missing key, so
                    // a missing field counts as off.
                    if (jsonobject.has("result") && jsonobject.getString("result").equals("0")) {
                        int num = 0;
                        // legalMsgRemind is only raised here, never lowered, so a 0 from the
                        // server leaves the field at its current value.
                        if (1 == jsonobject.optInt("legalMsgRemind")) {
                            legalMsgRemind = "1";
                            num++;
                        }
                        if (1 == jsonobject.optInt("sysMsgRemind")) {
                            sysMsgRemind = "1";
                            system.slideToChecked(true);
                            num++;
                        } else {
                            sysMsgRemind = "0";
                            system.slideToChecked(false);
                        }
                        if (1 == jsonobject.optInt("psMsgRemind")) {
                            psMsgRemind = "1";
                            property.slideToChecked(true);
                            num++;
                        } else {
                            psMsgRemind = "0";
                            property.slideToChecked(false);
                        }
                        if (3 == num) {
                            allpush = "1";
                            all.slideToChecked(true);
                        } else {
                            // With fewer than three flags on, the switch goes off but allpush is
                            // not reset here.
                            all.slideToChecked(false);
                        }
                    } else if (jsonobject.has("message")) {
                        Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
                        all.slideToChecked(false);
                        system.slideToChecked(false);
                        property.slideToChecked(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * @function: 推送设置项
     */
    public void initPushSet() {
        // The body is built from the fields at this moment, so callers must update the flags
        // before calling.
        String url = UrlConstants.getBcpServerUrl()+":"+UrlConstants.getBcpServerPort()+"/mobileInterface/user/msgRemind/set";
        JsonObjectRequest jor = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, getPushSetting(),
                pushSettingResponseListener(), errorListener());
        executeRequest(jor);
    }

    /**
     * @function: 推送设置接口数据处理
     */
    private Response.Listener<JSONObject> pushSettingResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    // Only a non-success result that carries a message is shown; a success result
                    // gives no feedback.
                    if ((!jsonobject.has("result") || !jsonobject.getString("result").equals("0"))
                            && jsonobject.has("message")) {//返回错误msg
                        Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * @function: 推送设置项数据添加
     */
    public JSONObject getPushSetting() {
        JSONObjectUtil jo = new JSONObjectUtil();
        try {
            // The save request uses the key "userId", while the load request uses "id".
            jo.put("userId", Tools.getValue("userId"));
            jo.put("sysMsgRemind", sysMsgRemind);
            jo.put("psMsgRemind", psMsgRemind);
            jo.put("legalMsgRemind", legalMsgRemind);
            Log.i("11111", jo + "");
        } catch (Exception e) {
            jo = null;
            e.printStackTrace();
        }
        return jo;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                exitActivity();
                break;
        }
    }
}
