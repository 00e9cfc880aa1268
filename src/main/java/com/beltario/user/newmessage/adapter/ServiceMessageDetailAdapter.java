/*
 * Shows a conversation as a list with two row layouts, chosen by whether a message's sendUserId
 * equals the stored userId. Each row shows a head picture and an optional send time. By
 * messageType it then shows text, an image that opens enlarged in a dialog when tapped, or a voice
 * clip that plays when tapped. All clips share one MediaPlayer, and the adapter is its prepared,
 * completion and error listener. The img and anim fields point at the icon now animating, so a new
 * tap or the end of playback can reset it.
 */
package com.beltario.user.newmessage.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ServiceMessageDetailAdapter extends BaseAdapter implements
		OnErrorListener, OnPreparedListener, OnCompletionListener {
	/**
	 * View types must lie in 0..getViewTypeCount()-1, so they are 0 and 1 to match the count of 2.
	 */
	private final int TYPE_1 = 0, TYPE_2 = 1;
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> list;
	private Context context;
	/**
	 * One player per adapter, reused for every clip and reset before each new source.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * The audio icon of the clip tapped last, with its animation in anim; both stay null until the
	 * first audio tap.
	 */
	private ImageView img;
	private AnimationDrawable anim;
	
	public ServiceMessageDetailAdapter(Context context,
			List<Map<String, Object>> list) {
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		// The listeners are set once here, so every clip tapped later reports to this adapter's
		// onPrepared, onCompletion and onError.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
	}
	
	public void setlist(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getItemViewType(int position) {
	    // Equal ids give TYPE_1, the own layout; any other sender gives TYPE_2. The list view
	    // hands back only a convertView of the same type, which keeps the tag casts below matched.
	    if(Tools.getValue("userId").equals(list.get(position).get("sendUserId").toString())){
			return TYPE_1;
		}else {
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
		Service_viewHolder_own viewHolder = null;
		Service_viewHolder_other viewHolder_other = null;
		int type = getItemViewType(position);
		// A fresh row is inflated for its type and its views are cached in a holder in the tag; a
		// recycled row yields the holder of that same type.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = layoutInflater.inflate(
						R.layout.list_law_message_own_model, null);
				viewHolder = new Service_viewHolder_own();
				viewHolder.img_audio = (ImageView) convertView
						.findViewById(R.id.img_audio);
				viewHolder.tx_message = (TextView) convertView
						.findViewById(R.id.tx_message);
				viewHolder.img_message = (ImageView) convertView
						.findViewById(R.id.img_message);
				viewHolder.tx_time = (TextView) convertView
						.findViewById(R.id.tx_time);
				viewHolder.img_head = (ImageView) convertView
						.findViewById(R.id.img_head);
				viewHolder.ll_own = (LinearLayout) convertView
						.findViewById(R.id.ll_own);
				// Saves the bubble's original background under a keyed tag, apart from the holder
				// in the plain tag, so each bind can restore it after an audio row has swapped in
				// audio_bg.
				viewHolder.ll_own.setTag(R.id.ll_own, viewHolder.ll_own.getBackground());
				convertView.setTag(viewHolder);
				break;
			case TYPE_2:
				convertView = layoutInflater.inflate(
						R.layout.list_law_message_the_other_side_model, null);
				viewHolder_other = new Service_viewHolder_other();
				viewHolder_other.img_audio = (ImageView) convertView
						.findViewById(R.id.img_audio);
				viewHolder_other.tx_message = (TextView) convertView
						.findViewById(R.id.tx_message);
				viewHolder_other.img_message = (ImageView) convertView
						.findViewById(R.id.img_message);
				viewHolder_other.tx_time = (TextView) convertView
						.findViewById(R.id.tx_time);
				viewHolder_other.img_head = (ImageView) convertView
						.findViewById(R.id.img_head);
				viewHolder_other.ll_other = (LinearLayout) convertView
						.findViewById(R.id.ll_other);
				viewHolder_other.ll_other.setTag(R.id.ll_other, viewHolder_other.ll_other.getBackground());
				convertView.setTag(viewHolder_other);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				viewHolder = (Service_viewHolder_own) convertView.getTag();
				break;
			case TYPE_2:
				viewHolder_other = (Service_viewHolder_other) convertView
						.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_1:
			// 设置头像
			PictureHelper.showPictureWithCustom(viewHolder.img_head, list
					.get(position).get("headPicPath").toString(),
					R.drawable.headimage);
			// The time shows only when the text is not the literal "null" and is not empty or
			// blank; for example, "  " trims to length 0 and hides the view.
			if (list.get(position).get("sendTime").toString() != null
					&& !"null".equals(list.get(position).get("sendTime")
							.toString())
					&& !"".equals(list.get(position).get("sendTime").toString())
					&& list.get(position).get("sendTime").toString().trim()
							.length() != 0) {
				viewHolder.tx_time.setVisibility(View.VISIBLE);
				viewHolder.tx_time.setText(list.get(position).get("sendTime")
						.toString());
			} else {
				viewHolder.tx_time.setVisibility(View.GONE);
			}
			// The background is restored and any click listener dropped before binding, since only
			// audio rows set them; a recycled row would otherwise keep the last audio look and tap
			// action.
			viewHolder.ll_own.setBackgroundDrawable((Drawable) viewHolder.ll_own.getTag(R.id.ll_own));
			viewHolder.ll_own.setOnClickListener(null);
			// messageType "0" is text, "1" is an image source in content, and "2" is an audio
			// source in content; any other value leaves the three content views as they were.
			if ("0".equals(list.get(position).get("messageType").toString())) {
				viewHolder.tx_message.setVisibility(View.VISIBLE);
				viewHolder.img_message.setVisibility(View.GONE);
				viewHolder.img_audio.setVisibility(View.GONE);
				viewHolder.tx_message.setText(list.get(position).get("content")
						.toString());
			} else if ("1".equals(list.get(position).get("messageType")
					.toString())) {
				// The anonymous listener needs a final copy to capture; position is final for the
				// same reason.
				final Service_viewHolder_own ownHolder = viewHolder;
				ownHolder.tx_message.setVisibility(View.GONE);
				ownHolder.img_message.setVisibility(View.VISIBLE);
				ownHolder.img_audio.setVisibility(View.GONE);
				PictureHelper.showPictureWithSquare(ownHolder.img_message,
						list.get(position).get("content").toString());
				// 点击图片，放大显示图片
				ownHolder.img_message.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showpopupwindow(position, ownHolder.img_message);
					}
				});
			} else if ("2".equals(list.get(position).get("messageType")
					.toString())) {
				final Service_viewHolder_own ownHolder = viewHolder;
				viewHolder.ll_own.setBackgroundResource(R.drawable.audio_bg);
				viewHolder.tx_message.setVisibility(View.GONE);
				viewHolder.img_message.setVisibility(View.GONE);
				viewHolder.img_audio.setVisibility(View.VISIBLE);
				viewHolder.ll_own.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Stops the icon of any clip played before, then animates this row's icon
						// and keeps it in img and anim so that onCompletion can reset it.
						stopAudioAnimation();
						ownHolder.img_audio
								.setImageResource(R.anim.audio_animation);
						img = ownHolder.img_audio;
						anim = (AnimationDrawable) ownHolder.img_audio
								.getDrawable();
						anim.start();
						try {
							// reset returns the player to its idle state, which setDataSource
							// requires; prepareAsync returns at once, and playback starts in
							// onPrepared.
							mediaPlayer.reset();
							mediaPlayer.setDataSource(list.get(position)
									.get("content").toString());
							mediaPlayer.prepareAsync();
						} catch (IOException e) {
							// A source that setDataSource rejects with IOException only shows a
							// short toast.
							Toast.makeText(
									context,
									"ServiceMessageDetailAdapter 网络不给力，请稍后再试！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		case TYPE_2:
			PictureHelper.showPictureWithCustom(viewHolder_other.img_head,
					list.get(position).get("headPicPath").toString(),
					R.drawable.headimage);
			if (list.get(position).get("sendTime").toString() != null
					&& !"null".equals(list.get(position).get("sendTime")
							.toString())
					&& !"".equals(list.get(position).get("sendTime").toString())
					&& list.get(position).get("sendTime").toString().trim()
							.length() != 0) {
				viewHolder_other.tx_time.setVisibility(View.VISIBLE);
				viewHolder_other.tx_time.setText(list.get(position)
						.get("sendTime").toString());
			} else {
				viewHolder_other.tx_time.setVisibility(View.GONE);
			}
			// This is the same restore as for own rows, so a recycled other-side row drops an
			// earlier audio background and click action.
			viewHolder_other.ll_other.setBackgroundDrawable((Drawable) viewHolder_other.ll_other.getTag(R.id.ll_other));
			viewHolder_other.ll_other.setOnClickListener(null);
			if ("0".equals(list.get(position).get("messageType").toString())) {
				viewHolder_other.tx_message.setVisibility(View.VISIBLE);
				viewHolder_other.img_message.setVisibility(View.GONE);
				viewHolder_other.img_audio.setVisibility(View.GONE);
				viewHolder_other.tx_message.setText(list.get(position)
						.get("content").toString());
			} else if ("1".equals(list.get(position).get("messageType")
					.toString())) {
				final Service_viewHolder_other otherHolder = viewHolder_other;
				otherHolder.tx_message.setVisibility(View.GONE);
				otherHolder.img_message.setVisibility(View.VISIBLE);
				otherHolder.img_audio.setVisibility(View.GONE);
				PictureHelper.showPictureWithSquare(
						otherHolder.img_message, list.get(position)
								.get("content").toString());
				otherHolder.img_message
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								showpopupwindow(position,
										otherHolder.img_message);
							}
						});
			} else if ("2".equals(list.get(position).get("messageType")
					.toString())) {
				final Service_viewHolder_other otherHolder = viewHolder_other;
				viewHolder_other.ll_other
						.setBackgroundResource(R.drawable.audio_bg);
				viewHolder_other.tx_message.setVisibility(View.GONE);
				viewHolder_other.img_message.setVisibility(View.GONE);
				viewHolder_other.img_audio.setVisibility(View.VISIBLE);
				viewHolder_other.ll_other.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// This is the same sequence as for own rows: reset the previous icon,
						// animate this one, then reset the player and prepare the new source
						// asynchronously.
						stopAudioAnimation();
						otherHolder.img_audio
								.setImageResource(R.anim.audio_animation);
						img = otherHolder.img_audio;
						anim = (AnimationDrawable) otherHolder.img_audio
								.getDrawable();
						anim.start();
						// 启动MediaPlayer这个播放器
						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(list.get(position)
									.get("content").toString());
							mediaPlayer.prepareAsync();
						} catch (IOException e) {
							Toast.makeText(
									context,
									"ServiceMessageDetailAdapter 网络不给力，请稍后再试！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		}
		return convertView;
	}

	/**
	 * 实现MediaPlayer.OnPreparedListener接口，对播放的音频进行处理
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// mp and mediaPlayer are the same object, since this adapter listens only to its own
		// player.
		mediaPlayer.start();
	}

	/**
	 * 实现MediaPlayer.OnCompletionListener接口，对播放的音频进行处理
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			// Puts back the static audio_3 icon and stops the animation of the row tapped last;
			// any exception is only logged.
			img.setImageResource(R.drawable.audio_3);
			anim.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 实现MediaPlayer.OnErrorListener接口，对播放的音频进行处理
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only MEDIA_ERROR_UNKNOWN shows a toast. Returning false tells MediaPlayer the error was
		// not handled, so it then calls onCompletion, which resets the icon.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return false;
	}

	private void stopAudioAnimation() {
		// anim is null until the first audio tap, so nothing is reset before that.
		if (anim != null) {
			anim.stop();
			img.setImageResource(R.drawable.audio_3);
		}
	}

	/**
	 * 图片的放大
	 */
	private void showpopupwindow(int pos, View image) {
		// A translucent dialog with no title shows a new ImageView loaded from the same content;
		// this local img shadows the audio icon field, which stays untouched.
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		ImageView img = new ImageView(context);
		PictureHelper.showPictureWithSquare(img, list.get(pos).get("content")
				.toString());
		// Padding is in pixels: 20 on the left and 20 on the right.
		img.setPadding(20, 0, 20, 0);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// With FLAG_DIM_BEHIND set, a dimAmount of 0.5 darkens the screen behind the image
		// halfway.
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(img);
		// The dialog closes on a touch outside it or, through the listener below, on a tap on the
		// image itself.
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setWindowAnimations(R.style.image_PopupAnimation);
		dialog.show();
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}
