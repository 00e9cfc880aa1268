/*
 * Caches the views of a row in the user's own layout, kept in the row's tag.
 */
package com.beltario.user.newmessage.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class Service_viewHolder_own{
	ImageView img_audio;
	TextView tx_message;
	ImageView img_message;
	TextView tx_time;
	ImageView img_head;
	LinearLayout ll_own;
}
