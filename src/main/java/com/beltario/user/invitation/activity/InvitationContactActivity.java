/*
 * Shows the contacts held by the ContactBean singleton as tappable rows, plus an auto-complete box
 * over their names. Choosing a row or a suggestion opens SendContactInvitationActivity with that
 * contact's "name" and "phonenum" extras. A null list shows a not-allowed toast and closes the
 * screen. An empty list hides the search box and the list and shows tx_message instead. The
 * progress dialog opened in onCreate is closed at the end of showcontact.
 */
package com.beltario.user.invitation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.contact.bean.ContactBean;
import com.beltario.user.invitation.adapter.ContactArrayAdapter;
import com.beltario.user.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class InvitationContactActivity extends UserVolleyBaseActivity implements View.OnClickListener{
	/**
	 * Each map is read through its "name" and "phonenum" keys with toString, so every entry needs
	 * both.
	 */
	private List<Map<String, Object>> list_person;

	private LinearLayout ll_search;
	private ScrollView scroll;
	private TextView tx_message;
	private LayoutInflater inflater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_invitation_contact);
		showprocessdialog();
		inflater = getLayoutInflater();
		
		// A null list leads to the toast and finish below, and showcontact is then never reached.
		list_person = ContactBean.getInstance().getList_contact();
		
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		scroll = (ScrollView) findViewById(R.id.scroll);
		tx_message = (TextView) findViewById(R.id.tx_message);
		
		if(list_person == null){
			ToastUtils.showToast(mContext,getString(R.string.str_not_allow_read_contact));
			finish();
		}else{
			ImageView img_back = (ImageView) findViewById(R.id.img_back);
			img_back.setOnClickListener(this);
			showcontact();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			exitActivity();
			break;
		}
	}

	private void showcontact() {
		// The size is read from the same singleton list that onCreate stored in list_person.
		int length = ContactBean.getInstance().getList_contact().size();
		String[] contacts = new String[length];
		LinearLayout ll_invitatin_contact_parent = (LinearLayout) findViewById(R.id.ll_invitatin_contact_parent);
		if(length > 0){
			for (int i = 0; i < length; i++) {
				// The final copy lets each row's click listener keep its own index; the loop
				// variable i cannot be captured.
				final int pos = i;
				// Rows are inflated without a parent and then attached to
				// ll_invitatin_contact_parent in list order.
				View itemview = inflater.inflate(R.layout.invitation_contact_whitebg, null);
				TextView tx_invitatin_contact_name = (TextView) itemview.findViewById(R.id.tx_invitatin_contact_name);
				tx_invitatin_contact_name.setText(list_person.get(pos).get("name").toString());
				// The contacts array has the same order as the rows, and it supplies the
				// suggestion strings for the adapter.
				contacts[i] = list_person.get(pos).get("name").toString();  // 给数组赋值
				itemview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,SendContactInvitationActivity.class);
						intent.putExtra("name", list_person.get(pos).get("name").toString());
						intent.putExtra("phonenum", list_person.get(pos).get("phonenum").toString());
						enterAtivityNotFinish(intent);
					}
				});
				ll_invitatin_contact_parent.addView(itemview);
			}
			ContactArrayAdapter<String> adapter = new ContactArrayAdapter<String>(mContext,
					android.R.layout.simple_dropdown_item_1line, contacts);  
	        AutoCompleteTextView auto_contact = (AutoCompleteTextView) findViewById(R.id.auto_contact);
	        auto_contact.setAdapter(adapter);  
	        auto_contact.setThreshold(1);//至少输入一个字符才能提示
	        auto_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView textview = (TextView) view;
					// The chosen suggestion is matched back to a contact by its displayed name.
					// The first contact with that exact name starts the invitation screen.
					for (int i = 0; i < list_person.size(); i++) {
						if(list_person.get(i).get("name").toString().equals(textview.getText().toString())){
							Intent intent = new Intent(mContext,SendContactInvitationActivity.class);
							intent.putExtra("name", list_person.get(i).get("name").toString());
							intent.putExtra("phonenum", list_person.get(i).get("phonenum").toString());
							enterAtivityNotFinish(intent);
							break;
						}
					}
				}
			});
		}else{
			// An empty contact list leaves nothing to search or show, so only the message view
			// stays visible.
			ll_search.setVisibility(View.GONE);
			scroll.setVisibility(View.GONE);
			tx_message.setVisibility(View.VISIBLE);
		}
		dismissdialog();
	}
}
