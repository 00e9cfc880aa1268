/*
 * Lists the user's rooms and lets several be ticked for authorization. The chosen room codes and
 * names, plus the incoming type extra, are passed on to AnthorizationPersonActivity. onCreate sets
 * the heading from the type extra, shows a progress dialog and posts the roomList request. The
 * response listener fills propertys, builds choicePropertyAdapter and wires the next button, but
 * only when at least one room came back. The adapter's boolean array is indexed the same as
 * propertys, and that is how the next button turns ticks into room data.
 */
package com.beltario.user.invitation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.ToastUtils;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnthorizationChoicePropertyActivity extends UserVolleyBaseActivity implements android.view.View.OnClickListener{
	private ListView list_property;
	private List<Map<String,Object>> propertys;
	private LayoutInflater inflater; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_authorization_family_main);
		TextView tx_type=(TextView)findViewById(R.id.tx_type);
		// Type "2" and type "3" each set a heading; any other value leaves the layout's own text.
		// A missing extra throws here.
		if(getIntent().getStringExtra("type").equals("2")){
			tx_type.setText("授权租客");
		}else if(getIntent().getStringExtra("type").equals("3")){
			tx_type.setText("授权家人");
		}
		list_property=(ListView)findViewById(R.id.list_property);
		propertys=new ArrayList<Map<String,Object>>();
		inflater = this.getLayoutInflater();
		ImageView img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		// The dialog is shown before the request, and the response listener closes it.
		showprocessdialog();
		initdata();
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
	
	private void initdata() {
		StringBuffer sbf=new StringBuffer();
		 // The address is the server URL, a colon, the port and then the endpoint path.
		 sbf.append(UrlConstants.getBcpServerUrl()).append(":").append(UrlConstants.getBcpServerPort()).append("/mobileInterface/user/authorize/roomList");
		 executeRequest(new JsonObjectRequest(JsonObjectRequest.Method.POST, sbf.toString(), getinvitationlistparams(), invitationResponseListener(), errorListener()));
	}
	/**
	 * The request body carries only userId. If building it throws, null is returned in place of
	 * the body.
	 */
	private JSONObject getinvitationlistparams() {
		JSONObjectUtil jsonObject = new JSONObjectUtil();
		try{
			jsonObject.put("userId",String.valueOf(Tools.getValue("userId")));
		}catch (Exception ex){
			ex.printStackTrace();
			jsonObject=null;
		}
		return jsonObject;
	}
	private Response.Listener<JSONObject> invitationResponseListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonobject) {
				try{
					dismissdialog();
					if(null != jsonobject && jsonobject.toString().trim().length() > 0){
						if(jsonobject.has("list")){
							JSONArray arr =jsonobject.getJSONArray("list");
							for(int i=0;i<arr.length();i++){
								JSONObject jsonObj = arr.getJSONObject(i);
								Map<String,Object> map = new HashMap<String,Object>();
								Iterator<String> it = jsonObj.keys();
								while(it.hasNext()){
									String key=it.next();
									// Every value is stored through getString, so numbers arrive
									// as strings, and the adapter and the next button only call
									// toString on them.
									String value = jsonObj.getString(key);  
					                map.put(key, value);  
								}
								propertys.add(map);
							}
							// With an empty list, btn_next gets no listener; the list is hidden
							// and tx_message is shown instead.
							if(propertys.size()>0){
								final choicePropertyAdapter myadapter=new choicePropertyAdapter(mContext,propertys);
								list_property.setAdapter(myadapter);
								Button btn_next=(Button)findViewById(R.id.btn_next);
								btn_next.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try{
											List<String> list_number=new ArrayList<String>();
											List<String> list_name=new ArrayList<String>();
											// Walks the check flags in step with propertys, so
											// flag i selects room i.
											for(int i=0;i<myadapter.getIsChecked().length;i++){
												if(myadapter.getIsChecked()[i]){
													list_number.add(propertys.get(i).get("roomCode").toString());
													// The community name and room name are joined with
													// no separator: "A" and "101" give "A101". The row
													// text puts two spaces between them.
													list_name.add(propertys.get(i).get("smallCommunityName").toString()+propertys.get(i).get("roomName").toString());
												}
											}
											// If nothing is ticked, a toast asks the user to pick
											// a room and no screen is opened.
											if(list_number.size()>0){
												Intent intent=new Intent(mContext,AnthorizationPersonActivity.class);
												intent.putExtra("list_room_code",(Serializable)list_number);
												intent.putExtra("list_room_name",(Serializable)list_name);
												intent.putExtra("type", getIntent().getStringExtra("type"));
												enterAtivityNotFinish(intent);
											}else{
												 ToastUtils.showToast(mContext, "请选择需要授权的物业。");
											}
										}catch(Exception ex){
											ex.printStackTrace();
										}
									}
								});
							}else{
								((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
								list_property.setVisibility(View.GONE);
							}
						}else{
							((TextView)findViewById(R.id.tx_message)).setVisibility(View.VISIBLE);
							list_property.setVisibility(View.GONE);
							// Without a list key, the server's message is shown. If that key is
							// also missing, getString throws and the outer catch logs it.
							Toast.makeText(mContext, jsonobject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// A second dismiss after the try makes sure the dialog closes even when parsing
				// throws partway.
				dismissdialog();
			}
		};
	}
	//我的物业
		class choicePropertyAdapter extends BaseAdapter {
			private Context context;
			private LayoutInflater layoutInflater;
			private List<Map<String,Object>> list;
			/**
			 * One flag per list entry, all false at start, read by the next button through
			 * getIsChecked.
			 */
			private boolean[] ischecked;
			public choicePropertyAdapter(Context context,List<Map<String,Object>> list){
				this.context=context;
				this.layoutInflater=LayoutInflater.from(context);
				this.list=list;
				this.ischecked=new boolean[list.size()];
				for(int i=0;i<list.size();i++){
					ischecked[i]=false;
				}
			}
			public void setlist(List<Map<String,Object>> list){
				this.list=list;
				// Keeps the flags of positions that still exist and clears the new ones. With
				// flags [true,false,true] and a list of 5, the result is
				// [true,false,true,false,false]; with a list of 2, it is [true,false].
				boolean[] checkedcache=ischecked;
				ischecked=new boolean[list.size()];
				for(int i=0;i<list.size();i++){
					if(i<checkedcache.length){
						ischecked[i]=checkedcache[i];
					}else{
						ischecked[i]=false;
					}
				}
			}
			public boolean[] getIsChecked(){
				return ischecked;
			}
			@Override
			public int getCount() {
				return list==null?0:list.size();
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
				ViewHolder holder;
				if(convertView==null){
					holder=new ViewHolder();
					convertView=layoutInflater.inflate(R.layout.layout_authorzation_family_itemmodel,null);
					holder.tv_house = (TextView) convertView.findViewById(R.id.tv_house);
					holder.check_my_property = (ImageView) convertView.findViewById(R.id.check_my_property);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				holder.tv_house.setText(list.get(position).get("smallCommunityName").toString()+"  "+list.get(position).get("roomName").toString());
				// The icon is redrawn from the array on every bind, because a recycled row may
				// still show another position's state.
				if(ischecked[position]){
					holder.check_my_property.setBackgroundResource(R.drawable.check_down_blue);
				}else{
					holder.check_my_property.setBackgroundResource(R.drawable.check_up_blue);
				}
				final ViewHolder myholder=holder;
				// Listeners are replaced on every bind so that they capture the current position.
				// A recycled row then toggles the flag of the row it now shows.
				holder.check_my_property.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ischecked[position]){
							ischecked[position]=false;
							myholder.check_my_property.setBackgroundResource(R.drawable.check_up_blue);
						}else{
							ischecked[position]=true;
							myholder.check_my_property.setBackgroundResource(R.drawable.check_down_blue);
						}
					}
				});	
				// A tap on the whole row toggles the same flag as a tap on the check icon, so both
				// stay in step.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ischecked[position]){
							ischecked[position]=false;
							myholder.check_my_property.setBackgroundResource(R.drawable.check_up_blue);
						}else{
							ischecked[position]=true;
							myholder.check_my_property.setBackgroundResource(R.drawable.check_down_blue);
						}
					}
				});
				return convertView;
			}
			private class ViewHolder{
				TextView tv_house;
				ImageView check_my_property;
			}
		}
}
