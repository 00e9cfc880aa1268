/*
 * Lists authorization records, each one a map read by key: the digits of "anthorizeNumber" are
 * looked up in the contact list from ContactBean to show a name, next to "createTime" and a status
 * text chosen from "status". A row's cancel button posts that record's "id" to the delete endpoint
 * on a ThreadPoolUtil worker. The reply and the id come back in a Message to the Handler, which on
 * success removes the row and redraws the list.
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
import com.beltario.user.util.UrlConstants;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyAnthorizationMainAdapter extends BaseAdapter{
	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> list_contact;
	
	public MyAnthorizationMainAdapter(Context context,final List<Map<String, Object>> list){ 
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		list_contact = ContactBean.getInstance().getList_contact();
	}
	
	/**
	 * Only the reference changes; notifyDataSetChanged is needed for the rows to redraw.
	 */
	public void setlist(List<Map<String, Object>> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		return  list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private int pos = 0;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String phone_num = getNumber(list.get(position).get("anthorizeNumber").toString());
		String s = "通讯录："+getContactNameByAddr(phone_num);
		View view = null;
		// Only a null convertView is inflated; a recycled row is reused as it is, and its views
		// are looked up by id again because no holder is kept.
		if(convertView==null){
			view = layoutInflater.inflate(R.layout.layout_my_anthorization_success_item, null);

		}
		else{
			view = convertView;
		}
		TextView tx_contact = (TextView) view.findViewById(R.id.tx_contact);
		tx_contact.setText(s);
		TextView tx_time = (TextView) view.findViewById(R.id.tx_time);
		tx_time.setText(list.get(position).get("createTime").toString());
		Button btn_cancle_anthorization = (Button) view.findViewById(R.id.btn_cancle_anthorization);
		// A new listener is set on every bind, so a click uses this row's position and not the one
		// the recycled view showed first.
		btn_cancle_anthorization.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancle_anthorization(list.get(position).get("id").toString());
				// pos is set after the request is queued. The handler finds the row to remove by
				// the id sent back with the reply.
				pos = position;
			}
		});

		TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);

		//如果已失效
		if ("0".equals(list.get(position).get("status"))) {
			tvStatus.setText(R.string.anthorization_deleted);
		//已成功
		} else {
			tvStatus.setText(R.string.anthorization_success);
		}
		return view;
	}
	/**
	 * The Handler is created with the adapter and bound to that thread's looper, so handleMessage
	 * runs there; Toast and notifyDataSetChanged need that thread to be the UI thread.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				try{
					// ret[0] is the response body and ret[1] is the cancelled id, as packed by
					// cancle_anthorization.
					String[] ret = (String[]) msg.obj;
					JSONObject obj = new JSONObject(ret[0]);
					// A result of "0" means the cancel succeeded, so the row with the cancelled id is
					// removed and the list redrawn. Any other result only shows the server message.
					if(obj.getString("result").equals("0")){
						Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
						for(int i=0;i<list.size();i++){
							// Ids are compared as text through String.valueOf, so a numeric id in
							// the map matches its string form; only the first match is removed.
							if(ret[1].equals(String.valueOf(list.get(i).get("id")))){
								list.remove(i);
								break;
							}
						}
						notifyDataSetChanged();
					}else{
						Toast.makeText(context, obj.getString("message"),Toast.LENGTH_SHORT).show();
					}
				}catch (Exception ex){ex.printStackTrace();}
			}
		}
	};

	private void cancle_anthorization(final String id){
		ThreadPoolUtil.getInstant().execute(new Runnable() {
			@Override
			public void run() {
				try{
					StringBuffer sbf = new StringBuffer();
					//调用接口
					String url = sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/authorize/delete").toString();

					HttpPost request = new HttpPost(url);

					JSONObjectUtil param = new JSONObjectUtil();
					param.put("authorizeId", id);

					// The parameters go in the POST body as the text of param.
					StringEntity se = new StringEntity(param.toString());
					request.setEntity(se);
					HttpResponse httpResponse = new DefaultHttpClient().execute(request);

					String retSrc = EntityUtils.toString(httpResponse.getEntity());
					// An empty body sends no message, so nothing is shown and the row stays. The
					// same happens when the request throws, because the exception is only printed.
					if(retSrc.length()>0){
						Message msg = new Message();
						msg.what=1;
						msg.obj = new String[]{retSrc, id};
						handler.sendMessage(msg);
					}
				}catch (Exception e){e.printStackTrace();}
			}
		});
	}
	/**
	 * Scans every contact and compares its "phonenum" with the trimmed number. A match gives the
	 * name, a full-width space and the number; no match, or no contact list, gives the number
	 * alone.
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
	 * Keeps only the ASCII digits, so "+86 138-0013-8000" becomes "8613800138000"; text with no
	 * digits becomes "", which matches no contact.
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
