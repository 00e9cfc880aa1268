/*
 * Lists the contacts from the ContactBean singleton as tappable rows and also offers an
 * autocomplete box over the same names. Either path opens SendContactAnthorizationActivity with
 * the chosen contact's name and phone number, plus the "type", "list_room_code" and
 * "list_room_name" extras this activity received. If the singleton yields no list, a toast is
 * shown and the activity finishes. An empty list hides the search and scroll areas and shows a
 * message instead. A progress dialog is shown in onCreate and dismissed at the end of showcontact.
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

public class AnthorizationContactActivity extends UserVolleyBaseActivity implements View.OnClickListener {

	/**
	 * Holds the reference returned by ContactBean.getInstance().getList_contact(). Each map is
	 * read through the "name" and "phonenum" keys with toString(), so both must be present and
	 * non-null for every entry.
	 */
	private List<Map<String, Object>> list_person;
	private LayoutInflater inflater;
	private LinearLayout ll_search;
	private ScrollView scroll;
	private TextView tx_message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_invitation_contact);
		showprocessdialog();
		inflater=getLayoutInflater();
		list_person=ContactBean.getInstance().getList_contact();
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		scroll = (ScrollView) findViewById(R.id.scroll);
		tx_message=(TextView)findViewById(R.id.tx_message);
		// On null, neither the back-button listener nor showcontact is set up before finish().
		if (list_person == null) {
			ToastUtils.showToast(mContext,getString(R.string.str_not_allow_read_contact));
			finish();
		} else {
			ImageView img_back=(ImageView)findViewById(R.id.img_back);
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
		default:
			break;
		}
	}
/**
 * 展示联系人
 * */
	private void showcontact() {
		int length = list_person.size();
		// Filled index for index alongside list_person, so the autocomplete adapter holds the same
		// names in the same order as the rows.
		String[] contacts = new String[length];
		LinearLayout ll_invitatin_contact_parent=(LinearLayout) findViewById(R.id.ll_invitatin_contact_parent);
		if (length > 0) {
			final int length1=length;
			for (int i = 0; i <length1; i++) {
				// The final copy lets each row's anonymous listener keep its own index; for
				// example, the third row captures pos 2.
				final int pos=i;
				// Inflated with no parent, then appended to ll_invitatin_contact_parent after its
				// click listener is attached.
				View itemview=inflater.inflate(R.layout.invitation_contact_whitebg, null);
				TextView tx_invitatin_contact_name=(TextView)itemview.findViewById(R.id.tx_invitatin_contact_name);
				tx_invitatin_contact_name.setText(list_person.get(pos).get("name").toString());
				contacts[i] = list_person.get(pos).get("name").toString();
				itemview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Name and phone come from the tapped contact, while type and both room
						// lists are copied unchanged from this activity's own intent.
						Intent intent=new Intent(mContext,SendContactAnthorizationActivity.class);
						intent.putExtra("name", list_person.get(pos).get("name").toString());
						intent.putExtra("type", getIntent().getStringExtra("type"));
						intent.putExtra("phonenum", list_person.get(pos).get("phonenum").toString());
						intent.putExtra("list_room_code", getIntent().getSerializableExtra("list_room_code"));
						intent.putExtra("list_room_name", getIntent().getSerializableExtra("list_room_name"));
						enterAtivityNotFinish(intent);
					}
				});
				ll_invitatin_contact_parent.addView(itemview);
			}	
			ContactArrayAdapter<String> adapter = new ContactArrayAdapter<String>(mContext,
					android.R.layout.simple_dropdown_item_1line, contacts);
			AutoCompleteTextView auto_contact = (AutoCompleteTextView) findViewById(R.id.auto_contact);
			auto_contact.setAdapter(adapter);
			// A threshold of 1 makes suggestions appear after the first typed character.
			auto_contact.setThreshold(1);
			auto_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Rows from simple_dropdown_item_1line are TextViews, so the cast yields the
					// displayed name used for matching below.
					TextView textview=(TextView) arg1;
					// The chosen row is matched back to a contact by its displayed name; the
					// first contact with that exact name starts the send screen.
					for (int i = 0; i < list_person.size(); i++) {
						if (list_person.get(i).get("name").toString().equals(textview.getText().toString())) {
							Intent intent=new Intent(mContext,SendContactAnthorizationActivity.class);
							intent.putExtra("name", list_person.get(i).get("name").toString());
							intent.putExtra("type", getIntent().getStringExtra("type"));
							intent.putExtra("phonenum", list_person.get(i).get("phonenum").toString());
							intent.putExtra("list_room_code", getIntent().getSerializableExtra("list_room_code"));
							intent.putExtra("list_room_name", getIntent().getSerializableExtra("list_room_name"));
							enterAtivityNotFinish(intent);
							break;
						}
					}
				}
			});
		} else {
			// No contacts: the search bar and list are hidden and tx_message is shown.
			ll_search.setVisibility(View.GONE);
			scroll.setVisibility(View.GONE);
			tx_message.setVisibility(View.VISIBLE);
		}
		// Reached on both branches of the length check, so the dialog from onCreate is closed
		// whether or not rows were built.
		dismissdialog();
	}
}
