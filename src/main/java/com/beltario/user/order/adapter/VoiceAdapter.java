/*
 * Lists audio URLs held in a JSONArray and gives each row its own play/stop button and seek bar.
 * Every getView inflates a new row and creates a separate MediaPlayer, Handler and Holder, so
 * playback state lives only in that row's listeners. A tap prepares the row's URL asynchronously.
 * Once prepared, playback starts and a Timer posts a message every 10 ms that moves the seek bar
 * to the current position, until completion, an error or a second tap stops and resets the player.
 */
package com.beltario.user.order.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltario.user.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class VoiceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private JSONArray radioList;
	private Context mContext;
	private Handler deleteRadioHandler;

	public VoiceAdapter(Context context, JSONArray radioList, Handler deleteRadioHandler) {

		this.mContext = context;
		this.radioList = radioList;
		this.deleteRadioHandler = deleteRadioHandler;
		inflater = LayoutInflater.from(context);

	}

	public JSONArray getRadioIdList() {
		return radioList;
	}

	public void setRadioList(JSONArray radioList) {
		this.radioList = radioList;
	}

	@Override
	public int getCount() {
		return radioList == null ? 0 : radioList.length();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns no item; the URLs are read straight from radioList by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.item_property_radioview, null);

		final ImageView imgPlay = (ImageView) view.findViewById(R.id.play_voice_img);
		final SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbar);
		final MediaPlayer mediaPlayer = new MediaPlayer();
		final Holder holder = new Holder();
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Message code 1 comes from the timer task, which sends the seek bar as obj.
				// Progress is set in milliseconds to match setMax(duration).
				if (msg.what == 1) {
					try {
						SeekBar seekbar = (SeekBar) msg.obj;

						int pp = mediaPlayer.getCurrentPosition();
						seekbar.setProgress(pp);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		};



		// The timer is created and cancelled at once so that holder.mTimer is never null when a
		// stop tap or completion cancels it before any playback has started.
		holder.mTimer = new Timer();
		holder.mTimer.cancel();

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

				imgPlay.setImageResource(R.drawable.play_ico);

				switch (what) {
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					String messages = mContext.getResources().getString(R.string.unknower_error);
					Log.i("NetworkAudioPlayerDialog", messages);

					break;
				default:
					break;
				}
				// Returning false makes MediaPlayer also call the completion listener, which
				// cancels the timer and resets the player and the seek bar.
				return false;
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				holder.mTimer.cancel(); // 定时器停止
				arg0.stop();
				// reset returns the player to the idle state so the next tap can call
				// setDataSource again.
				arg0.reset();
				seekbar.setProgress(0);
				imgPlay.setImageResource(R.drawable.play_ico);
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer player) {
				player.start();
				seekbar.setMax(player.getDuration());

				holder.mTimer = new Timer();

				holder.mTimerTask = new TimerTask() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage(1, seekbar);
						handler.sendMessage(msg);
					}
				};
				// Runs with no delay and then every 10 ms. The Timer thread does not touch views;
				// it only posts to handler, whose messages run on the thread that created it in
				// getView.
				holder.mTimer.schedule(holder.mTimerTask, 0, 10);
			}
		});
		imgPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					holder.mTimer.cancel(); // 定时器停止
					mediaPlayer.stop();
					mediaPlayer.reset();

					seekbar.setProgress(0);
					imgPlay.setImageResource(R.drawable.play_ico);
				} else {
					String content = null;
					try {
						content = (String) radioList.get(position);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						mediaPlayer.setDataSource(content);
						mediaPlayer.prepareAsync();
						imgPlay.setImageResource(R.drawable.stop_ico);
					} catch (IOException e) {
						String radioUrlError = mContext.getResources().getString(R.string.radio_url_error);
						Log.i("NetworkAudioPlayerDialog", radioUrlError);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}

			}
		});

		return view;
	}

	/**
	 * 获取音频时长（分:秒）
	 */
	private String getMusicTime(MediaPlayer mediaPlayer) {
		String cache;
		// Example: 125000 ms gives 125 s, and the 5 remaining seconds are padded to 05, so the
		// result is 2:05. Durations under a minute give 0:ss.
		int musicTime = mediaPlayer.getDuration() / 1000;
		if (musicTime % 60 < 10) {
			cache = "0" + musicTime % 60;
		} else {
			cache = String.valueOf(musicTime % 60);
		}
		return musicTime / 60 + ":" + cache;
	}

	/**
	 * Holds the row's timer and task in an object so the final-captured listeners can swap in a
	 * new Timer after the old one is cancelled.
	 */
	class Holder {
		Timer mTimer;
		TextView showTimeTv;
		TimerTask mTimerTask;
	}

}
