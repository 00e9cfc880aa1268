/*
 * Shows voice-message entries as tappable rows, each either a play button for an existing entry
 * or, in editable mode, a trailing add button. getView picks the kind by whether the position
 * falls inside voiceList and records that choice in the row's tags. onClick reads the tags back
 * and calls playVoiceMsg with the stored entry or addVoiceMsg on the IVoiceManager given to
 * setVoiceManager. A click does nothing while no manager is set.
 */
package com.beltario.user.fastdelivery.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.user.R;

import java.util.List;

public class OrderVoiceMessageAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Callbacks fired from onClick; both receive this adapter, and playVoiceMsg also receives the
	 * voiceList element behind the tapped row.
	 */
	public interface IVoiceManager{
		public void addVoiceMsg(Adapter adapter);
		public void playVoiceMsg(Adapter adapter, Object obj);
	}
	
	public static final String VOICE_PLAY = "voicePlay";
	public static final String VOICE_ADD = "add";
	public static final int VOICE_INFO = 888888;
	IVoiceManager voiceManager;
	
	
	Context mContext;
	public boolean isEditable;
	List<Object> voiceList; 

	public OrderVoiceMessageAdapter(Context ctx,List<Object> objectList,
			boolean isEditable) {
		mContext = ctx;
		this.voiceList = objectList;
		this.isEditable = isEditable;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public List<Object> getVoiceList() {
		return voiceList;
	}

	public void setVoiceList(List<Object> voiceList) {
		this.voiceList = voiceList;
	}
	
	public IVoiceManager getVoiceManager() {
		return voiceManager;
	}

	public void setVoiceManager(IVoiceManager voiceManager) {
		this.voiceManager = voiceManager;
	}

	@Override
	public int getCount() {
		int length = 0;
		// Example: editable with two entries gives three rows; with MAX_PIC_NUM (4) entries it
		// gives four and no add row; with a null list it gives only the add row. Read-only mode
		// gives the list size, or zero for null.
		if (isEditable) {
			// one extra slot for the "add" button until the list is full
			length = voiceList == null ? 1 : (voiceList.size() == MAX_PIC_NUM ? voiceList.size() : voiceList.size() + 1);
		} else {
			length = (voiceList == null ? 0 : voiceList.size());
		}
		return length;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the list, such as the add row, yield an empty string instead of an
		// element.
		return voiceList.size() > position ? voiceList.get(position) : "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static final int MAX_PIC_NUM = 4;
	public static String updatePath = "";

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row; convertView is not reused, and the listener is attached
		// afresh each time.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_voice_message, null);
		LinearLayout ll_voice = (LinearLayout) view.findViewById(R.id.ll_voice);
		ImageView iv_voice_icon = (ImageView) view.findViewById(R.id.iv_voice_icon);
		TextView tv_voice = (TextView) view.findViewById(R.id.tv_voice);
		if(voiceList != null && position<voiceList.size()){
			Object object = voiceList.get(position);
			ll_voice.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.audio_bg));
			iv_voice_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.paly_icon));
			tv_voice.setText("播放");
			tv_voice.setTextColor(mContext.getResources().getColor(R.color.white));
			// The plain tag selects the action in onClick, while the R.id.voice_info tag carries
			// the entry later handed to playVoiceMsg.
			ll_voice.setTag(VOICE_PLAY);
			ll_voice.setTag(R.id.voice_info, object);
		}else{
			ll_voice.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_count_bg));
			iv_voice_icon.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.record_icon));
			tv_voice.setText("添加");
			tv_voice.setTextColor(mContext.getResources().getColor(R.color.font_dark_grey));
			ll_voice.setTag(VOICE_ADD);
			ll_voice.setTag(R.id.voice_info, "");
		}
		ll_voice.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Tags are compared with equals against the two constants, so a row whose tag is null or
		// anything else is ignored.
		if(v.getTag() != null && v.getTag().equals(VOICE_PLAY)){
			if(voiceManager != null)	voiceManager.playVoiceMsg(OrderVoiceMessageAdapter.this, v.getTag(R.id.voice_info));
		}else if(v.getTag() != null && v.getTag().equals(VOICE_ADD)){
			if(voiceManager != null)	voiceManager.addVoiceMsg(OrderVoiceMessageAdapter.this);
		}
	}

	class ViewHolder {
		ImageView iv_goods_picture;// 商品照片
	}
}
