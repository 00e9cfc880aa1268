/*
 * Shows each entry's "summary" as a text row in a flipper that cycles every three seconds when
 * there are at least two rows. Tapping a row with a non-blank "link" starts the message center and
 * then a titled web view on that link, so the web view is launched last.
 */
package com.beltario.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.base.HasTitleWebViewActivity;
import com.beltario.user.newmessage.activity.MessageCenterActivity;

import java.util.List;
import java.util.Map;

public class SoftarticleViewFlipper extends CustomViewFlipper {
	private Context context;
	
	public SoftarticleViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setData(final List<Map<String, Object>> mlist ,LayoutInflater inflater){
		// Clears earlier rows so a repeated call replaces the list instead of appending to it.
		removeAllViews();
		for(int postition = 0; postition < mlist.size(); postition++){
			final int pos = postition;
			View convertView = inflater.inflate(R.layout.layout_softarticle_itemmodel, null);
			TextView tx_article_title = (TextView) convertView.findViewById(R.id.tx_article_title);
			tx_article_title.setText(mlist.get(pos).get("summary").toString());
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mlist.get(pos).get("link").toString().trim().length() > 0){
						Intent intent = new Intent(context, HasTitleWebViewActivity.class);
						intent.putExtra("url", mlist.get(pos).get("link").toString());
						intent.putExtra("type", " ");
						Intent intent_message = new Intent(context,MessageCenterActivity.class);
						// The context is cast to an Activity, so this view must be created with an
						// Activity context or the click throws ClassCastException.
						Activity activity = (Activity) context;
						activity.startActivity(intent_message);
						activity.startActivity(intent);
					}
				}
			});
			addView(convertView);
		}
		
		setFlipInterval(3000);
		if(mlist.size() > 1){
			startFlipping();
		}else{
			stopFlipping();
		}
		
	}
}
