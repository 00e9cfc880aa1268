/*
 * Adapter for a conversation list whose rows are maps of server fields. Rows whose "userId"
 * matches the stored "userId" use the own-message layout, the rest the other-side layout; which of
 * "replyContent", "replyPicture" and "replyAudio" are blank decides whether text, picture or audio
 * shows. One MediaPlayer, created in the constructor with this adapter as its prepared, completion
 * and error listener, plays audio rows. The fields img, anim and type remember the row now
 * animating, so the next tap or the completion callback can reset it. Tapped pictures open in a
 * full-screen dialog.
 */
package com.beltario.user.newmessage.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.user.R;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class LawMessageDetailAdapter extends BaseAdapter implements 
		OnErrorListener, OnPreparedListener, OnCompletionListener
{
	/**
	 * View-type ids; they must stay 0 and 1, because getViewTypeCount returns 2 and a list needs
	 * types from 0 to count minus one.
	 */
	private final int TYPE_1 = 0; 
	private final int TYPE_2 = 1;
	private List<Map<String, Object>> list;
	private LayoutInflater layoutInflater;
	private MediaPlayer mediaPlayer;  //音频
	private Context context;
	/**
	 * Audio icon of the row whose animation is running; stopAudioAnimation and onCompletion reset
	 * it.
	 */
	private ImageView img ;
	private AnimationDrawable anim ;//播放动画
	/**
	 * Layout kind of the row last played, which picks the idle icon (right_audio_3 or audio_3)
	 * when its animation stops; getItemViewType also writes this field.
	 */
	private int type =1;
	public LawMessageDetailAdapter(Context context, List<Map<String, Object>> list)
	{
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// Listeners are attached once here; each later playback only resets and re-prepares this
		// same player.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
	}
	public void setlist(List<Map<String, Object>> list) {
		// Swaps the backing list without notifying; the caller must call notifyDataSetChanged for
		// the list to redraw.
		this.list = list;
	}
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}
	@Override
	public int getItemViewType(int position) {
		// Compares the text of both values, so an Integer 42 in the map matches a stored "42".
		if(Tools.getValue("userId").equals(list.get(position).get("userId").toString())){
			type = TYPE_1;
			return TYPE_1;
		}else{
			type = TYPE_2;
			return TYPE_2;
		}
	}
	@Override
	public int getViewTypeCount() {
		return 2;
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
		
		viewHolder_own viewHolder1 = null;
		viewHolder_other viewHolder2 = null;
		// This local shadows the field; the switches below use this row's type.
		int type = getItemViewType(position);
		if (convertView == null)
		{
			switch (type)
			{
				case TYPE_1:
					convertView = layoutInflater.inflate(R.layout.list_law_message_own_model, null);
					viewHolder1 = new viewHolder_own();
					viewHolder1.img_audio = (ImageView) convertView.findViewById(R.id.img_audio);
					viewHolder1.tx_message = (TextView) convertView.findViewById(R.id.tx_message);
					viewHolder1.img_message = (ImageView) convertView.findViewById(R.id.img_message);
					viewHolder1.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
					viewHolder1.img_head = (ImageView) convertView.findViewById(R.id.img_head);
					viewHolder1.ll_own = (LinearLayout) convertView.findViewById(R.id.ll_own);
					viewHolder1.tx_nickname = (TextView) convertView.findViewById(R.id.tx_nickname);
					convertView.setTag(viewHolder1);
					break;
				case TYPE_2:
					convertView = layoutInflater.inflate(R.layout.list_law_message_the_other_side_model, null);
					viewHolder2 = new viewHolder_other();
					viewHolder2.img_audio = (ImageView) convertView.findViewById(R.id.img_audio);
					viewHolder2.tx_message = (TextView) convertView.findViewById(R.id.tx_message);
					viewHolder2.img_message = (ImageView) convertView.findViewById(R.id.img_message);
					viewHolder2.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
					viewHolder2.img_head = (ImageView) convertView.findViewById(R.id.img_head);
					viewHolder2.ll_other = (LinearLayout) convertView.findViewById(R.id.ll_other);
					viewHolder2.tx_nickname = (TextView) convertView.findViewById(R.id.tx_nickname);
					convertView.setTag(viewHolder2);
					break;
			}
		}
		else
		{
			// A recycled view passed in is always one of the same view type, so the tag cast
			// matches the holder kind.
			switch (type)
			{
				case TYPE_1:
					viewHolder1 = (viewHolder_own) convertView.getTag();
					break;
				case TYPE_2:
					viewHolder2 = (viewHolder_other) convertView.getTag();
					break;
			}
		}

		switch (type)
		{
			case TYPE_1:
				PictureHelper.showPictureWithCustom(viewHolder1.img_head,  list.get(position).get("userPicture").toString(), R.drawable.headimage);
				
				// The send time shows only when "outOfTime" is neither "0" nor empty: "1" shows
				// sendTime, while "0" hides the label.
				if( list.get(position).get("outOfTime").toString()!=null && !"0".equals(list.get(position).get("outOfTime").toString())  && !"".equals(list.get(position).get("outOfTime").toString())){
					viewHolder1.tx_time.setVisibility(TextView.VISIBLE);
					viewHolder1.tx_time.setText(list.get(position).get("sendTime").toString());
			 	}else{
			 		viewHolder1.tx_time.setVisibility(TextView.GONE);
			 	}
				// The nickname is set only when its text is not "null".
				if( list.get(position).get("nickName").toString() !=null  && !"null".equals(list.get(position).get("nickName").toString())){
					viewHolder1.tx_nickname.setText(list.get(position).get("nickName").toString());
				}
				// Text branch: audio and picture both blank. Clearing the container's click
				// listener stops a recycled audio row's handler from playing here.
				if(list.get(position).get("replyAudio").toString().trim().length() == 0 && list.get(position).get("replyPicture").toString().trim().length() == 0)
				{
					viewHolder1.tx_message.setVisibility(TextView.VISIBLE);
					viewHolder1.img_message.setVisibility(ImageView.GONE);
					viewHolder1.img_audio.setVisibility(ImageView.GONE);
					viewHolder1.tx_message.setText(list.get(position).get("replyContent").toString());
					viewHolder1.ll_own.setOnClickListener(null);
				} 
				else 
				if(list.get(position).get("replyAudio").toString().trim().length() == 0 && list.get(position).get("replyContent").toString().trim().length() == 0 && list.get(position).get("replyPicture").toString().trim().length() > 0)
				{
					// Picture branch: only replyPicture is non-blank. The holder is copied to a
					// final local so the click handler can reach it, and a tap opens the preview
					// for this position.
					final viewHolder_own viewHolder = viewHolder1;
					viewHolder1.tx_message.setVisibility(TextView.GONE);
					viewHolder1.img_message.setVisibility(ImageView.VISIBLE);
					viewHolder1.img_audio.setVisibility(ImageView.GONE);
					PictureHelper.showPictureWithSquare(viewHolder1.img_message,  list.get(position).get("replyPicture").toString());
					viewHolder1.ll_own.setOnClickListener(null);
					viewHolder1.img_message.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showpopupwindow(position,viewHolder.img_message);
						}
					});
				} else
				if(list.get(position).get("replyAudio").toString().trim().length() > 0   && list.get(position).get("replyContent").toString().trim().length() == 0 && list.get(position).get("replyPicture").toString().trim().length() == 0)
				{
					// Audio branch: only replyAudio is non-blank, and the whole bubble container
					// takes the tap.
					final viewHolder_own viewHolder = viewHolder1;
					viewHolder1.tx_message.setVisibility(TextView.GONE);
					viewHolder1.img_message.setVisibility(ImageView.GONE);
					viewHolder1.img_audio.setVisibility(ImageView.VISIBLE);
					viewHolder1.ll_own.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Resets the row that was playing before this row takes over img, anim
							// and type.
							stopAudioAnimation();
							// Setting the animation resource as the image makes getDrawable return
							// an AnimationDrawable for the cast below.
							viewHolder.img_audio.setImageResource(R.anim.right_audio_animation);
							img = viewHolder.img_audio;
							anim = (AnimationDrawable) viewHolder.img_audio.getDrawable();
							// Records the layout kind so onCompletion and the next
							// stopAudioAnimation pick the right-facing idle icon.
							LawMessageDetailAdapter.this.type = TYPE_1;
							anim.start();
							try {
								// reset returns the player to idle so a new source can be set even
								// while another clip plays; prepareAsync returns at once and
								// onPrepared starts playback.
								mediaPlayer.reset();
								mediaPlayer.setDataSource(list.get(position).get("replyAudio").toString());
								mediaPlayer.prepareAsync();
							} catch (IOException e) {
								// Reached when setDataSource throws an IOException.
								Toast.makeText(context, "LawMessageDetailAdapter 网络不给力，请稍候再试！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				break;
			case TYPE_2:
				// The other side mirrors the own-row logic, but labels the sender with
				// "officeName" and plays the left-facing audio_animation.
				PictureHelper.showPictureWithCustom(viewHolder2.img_head,  list.get(position).get("userPicture").toString(), R.drawable.headimage);
			 	if( list.get(position).get("outOfTime").toString()!=null && !"0".equals(list.get(position).get("outOfTime").toString())  && !"".equals(list.get(position).get("outOfTime").toString())){
					viewHolder2.tx_time.setVisibility(TextView.VISIBLE);
					viewHolder2.tx_time.setText(list.get(position).get("sendTime").toString());
			 	}else{
			 		viewHolder2.tx_time.setVisibility(TextView.GONE);
			 	}
				if(list.get(position).get("officeName").toString() !=null  && !"null".equals(list.get(position).get("officeName").toString()))
				{
					viewHolder2.tx_nickname.setText(list.get(position).get("officeName").toString());
				}
				if(list.get(position).get("replyAudio").toString().trim().length() == 0 && list.get(position).get("replyPicture").toString().trim().length() == 0)
				{
					viewHolder2.tx_message.setVisibility(TextView.VISIBLE);
					viewHolder2.img_message.setVisibility(ImageView.GONE);
					viewHolder2.img_audio.setVisibility(ImageView.GONE);
					viewHolder2.tx_message.setText(list.get(position).get("replyContent").toString());
					viewHolder2.ll_other.setOnClickListener(null);
				} else if(list.get(position).get("replyAudio").toString().trim().length() == 0 && list.get(position).get("replyContent").toString().trim().length() == 0 && list.get(position).get("replyPicture").toString().trim().length() > 0)
				{
					final viewHolder_other viewHolder = viewHolder2;
					viewHolder2.tx_message.setVisibility(TextView.GONE);
					viewHolder2.img_message.setVisibility(ImageView.VISIBLE);
					viewHolder2.img_audio.setVisibility(ImageView.GONE);
					PictureHelper.showPictureWithSquare(viewHolder2.img_message,  list.get(position).get("replyPicture").toString());
					viewHolder2.ll_other.setOnClickListener(null);
					viewHolder2.img_message.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showpopupwindow(position,viewHolder.img_message);
						}
					});
				}
				 else
				if(list.get(position).get("replyAudio").toString().trim().length() > 0   && list.get(position).get("replyContent").toString().trim().length() == 0 && list.get(position).get("replyPicture").toString().trim().length() == 0)
				{
					final viewHolder_other viewHolder = viewHolder2;
					viewHolder2.tx_message.setVisibility(TextView.GONE);
					viewHolder2.img_message.setVisibility(ImageView.GONE);
					viewHolder2.img_audio.setVisibility(ImageView.VISIBLE);
					viewHolder2.ll_other.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							stopAudioAnimation();
							viewHolder.img_audio.setImageResource(R.anim.audio_animation);
							img = viewHolder.img_audio;
							anim = (AnimationDrawable) viewHolder.img_audio.getDrawable();
							LawMessageDetailAdapter.this.type = TYPE_2;
							anim.start();
							try {
								mediaPlayer.reset();
								mediaPlayer.setDataSource(list.get(position).get("replyAudio").toString());
								mediaPlayer.prepareAsync();
							} catch (IOException e) {
								Toast.makeText(context, "LawMessageDetailAdapter 网络不给力，请稍后再试！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				break;
		}
		return convertView;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Called once prepareAsync finishes, so playback starts only when the source is ready.
		mediaPlayer.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		try 
		{
			// Puts the finished row's icon back to its idle frame and stops the animation; the
			// catch covers img or anim being unset.
			switch (type)
			{
				case TYPE_1:
					img.setImageResource(R.drawable.right_audio_3);
					break;
				case TYPE_2:
					img.setImageResource(R.drawable.audio_3);
					break;
			}
			anim.stop();
		} catch (Exception e) 
		{
				e.printStackTrace();
		}
	}

	private void stopAudioAnimation()
	{
		// Does nothing before the first playback, while anim is still null; otherwise stops it and
		// restores the idle icon chosen by type.
		if (anim != null)
		{
			anim.stop();
			img.setImageResource(type == TYPE_1 ? R.drawable.right_audio_3 : R.drawable.audio_3);
		}
	}

	/**
	 * Releases the shared player. The owning screen calls it when it is destroyed.
	 */
	public void release()
	{
		mediaPlayer.release();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)  //出错处理
	{
		// Only MEDIA_ERROR_UNKNOWN shows a toast; other error codes pass silently.
		switch (what)
		{
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
				break;
		}
		// Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion,
		// which resets the animating icon.
		return false;
	}
	// 图片预览
	private void showpopupwindow(int pos,	View view) {
		// The translucent no-title theme lets the preview cover the screen over the activity,
		// which dimAmount 0.5 with FLAG_DIM_BEHIND dims by half.
		final Dialog dialog = new Dialog(context , android.R.style.Theme_Translucent_NoTitleBar);
		// A new ImageView local to the preview; it shadows the field img, so the audio state is
		// left alone.
		ImageView img = new ImageView(context);
		PictureHelper.showPictureWithSquare(img, list.get(pos).get("replyPicture").toString());
		img.setPadding(20, 0, 20, 0);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(img);
        dialog.setCanceledOnTouchOutside(true); //  点击外部隐藏对话框
        dialog.getWindow().setWindowAnimations(R.style.image_PopupAnimation);
        dialog.show();
        // Tapping the picture, or anywhere outside it, closes the preview.
        img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if (dialog != null && dialog.isShowing()) {  
                     dialog.dismiss();  
                 }  
			}
		});
		
	}
	
}
