/*
 * Lists sent invitations from maps: each row shows the contact name found for the digits of
 * "inviteMobile", plus "createTime", in one of two layouts chosen by "isCheck". Rows whose isCheck
 * is "0" get a retry button. It posts the current user's id and the invited number to the invite
 * endpoint on a ThreadPoolUtil worker. The reply body comes back as a Message to the Handler,
 * which shows the server's "message" whatever the result and leaves the list as it is.
 */
package com.beltario.user.invitation.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.user.R;
import com.beltario.user.contact.bean.ContactBean;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ThreadPoolUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyInvitationMainAdapter extends BaseAdapter{
    private List<Map<String, Object>> list;
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> list_contact;

    /**
     * Only the reference changes; call notifyDataSetChanged afterwards to redraw.
     */
    public void setlist(List<Map<String, Object>> list){
        this.list = list;
    }
    public MyInvitationMainAdapter(Context context, final List<Map<String, Object>> list){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        list_contact = ContactBean.getInstance().getList_contact();
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        StringBuffer sbf = new StringBuffer();
        // phone_num is final so that the retry listener sends the same digits-only number that was
        // looked up in the contacts. The "inviteMobile", "isCheck" and "createTime" keys must be
        // present, because toString is called on their values.
        final String phone_num = getNumber(list.get(position).get("inviteMobile").toString());
        String s = sbf.append("通讯录：").append(getContactNameByAddr(phone_num)).toString();
        View view = null;
        // The layout depends on each row's isCheck, so convertView is ignored and every call
        // inflates a new view; a recycled row with the other layout is never reused by mistake.
        if("0".equals(list.get(position).get("isCheck").toString())){
            view = layoutInflater.inflate(R.layout.layout_my_invitatin_failure_item, null);
            TextView tx_contact = (TextView) view.findViewById(R.id.tx_contact);
            tx_contact.setText(s);
            TextView tx_time = (TextView) view.findViewById(R.id.tx_time);
            tx_time.setText(list.get(position).get("createTime").toString());
            Button btn_retry = (Button) view.findViewById(R.id.btn_retry);
            btn_retry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tryadagin_invitation(phone_num);
                }
            });
        }else{
            view = layoutInflater.inflate(R.layout.layout_my_invitation_success_item, null);
            TextView tx_contact = (TextView) view.findViewById(R.id.tx_contact);
            tx_contact.setText(s);
            TextView tx_time = (TextView) view.findViewById(R.id.tx_time);
            tx_time.setText(list.get(position).get("createTime").toString());
        }
        return view;
    }
    /**
     * The Handler is created with the adapter, so it posts to that thread's looper; the Toast in
     * handleMessage needs this to be the UI thread.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                try{
                    // msg.obj holds only the body text here; no id comes back, because a reply
                    // never edits the list.
                    JSONObject obj = new JSONObject(msg.obj.toString());
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                }catch (Exception ex){ex.printStackTrace();}
            }
        }
    };

    //重新发送邀请
    private void tryadagin_invitation(final String phonenum){
        ThreadPoolUtil.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    StringBuffer sbf = new StringBuffer();
                    //调用接口
                    String url = sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/invite/add").toString();

                    HttpPost request = new HttpPost(url);

                    JSONObjectUtil param = new JSONObjectUtil();
                    // The caller's id comes from Tools.getValue and is sent as text, alongside the
                    // digits-only number from the row.
                    param.put("userId", String.valueOf(Tools.getValue("userId")));
                    param.put("invitePhoneNumber", phonenum);
                    StringEntity se = new StringEntity(param.toString());
                    request.setEntity(se);
                    HttpResponse httpResponse = new DefaultHttpClient().execute(request);

                    String retSrc = EntityUtils.toString(httpResponse.getEntity());
                    // An empty body sends no message and shows nothing; a failed request is only
                    // printed, so the user sees no feedback either way.
                    if(retSrc.length()>0){
                        Message msg = new Message();
                        msg.what=1;
                        msg.obj = retSrc;
                        handler.sendMessage(msg);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }
    /**
     * Scans every contact and compares its "phonenum" with the trimmed number. A match gives the
     * name, a full-width space and the number; no match, or a null contact list, falls back to the
     * number alone.
     */
    private String getContactNameByAddr(String phoneNumber){
        String contact = "";
        StringBuffer sbf = new StringBuffer();
        if(list_contact!=null){
            for(int i=0;i<list_contact.size();i++){
                if(list_contact.get(i).get("phonenum").toString().equals(phoneNumber.trim())){
                    contact = sbf.append(list_contact.get(i).get("name").toString()).append("　").append(phoneNumber).toString();
                }
            }
            if ("".equals(contact) || contact == null) {
                contact = phoneNumber;
            }
        }else{
            contact = phoneNumber;
        }
        return contact;
    }
    /**
     * Keeps only the ASCII digits: "138 0013-8000" gives "13800138000", and a value with no digits
     * gives "".
     */
    private String getNumber(String str){
        StringBuffer sbf = new StringBuffer();
        for(int i=0;i<str.length();i++){
            if(str.charAt(i)>='0'&&str.charAt(i)<='9'){
                sbf.append(str.charAt(i));
            }
        }
        return sbf.toString();
    }
}
