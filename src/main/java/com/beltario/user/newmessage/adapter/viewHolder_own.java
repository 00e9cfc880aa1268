/*
 * Keeps the views of one outgoing row together, so the adapter finds them once and reuses them via
 * tag.
 */
package com.beltario.user.newmessage.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 法律咨询会话中自己发的一行 (LawMessageDetailAdapter 的 tag)
 */
class viewHolder_own {
	ImageView img_audio;
	TextView tx_message;
	ImageView img_message;
	TextView tx_time;
	ImageView img_head;
	LinearLayout ll_own;
	TextView tx_nickname;
}
