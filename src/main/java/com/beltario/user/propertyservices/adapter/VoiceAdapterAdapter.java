/*
 * Builds one row per audio URL in radioList, each with its own MediaPlayer, a SeekBar that tracks
 * playback, a play/stop button and an optional delete button. Pressing play sets the URL as the
 * data source and prepares it asynchronously. onPrepared starts playback, sets the bar's maximum
 * to the duration and schedules a Timer that posts to the row's Handler every 10 ms; the Handler
 * copies the current position into the bar. Stop, completion and delete each cancel that timer,
 * stop and reset the player, and rewind the bar.
 */
package com.beltario.user.propertyservices.adapter;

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

import com.beltario.user.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 物业服务音频适配器
 *
 */
public class VoiceAdapterAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> radioList;
	private LayoutInflater inflater;
	/**
	 * Receives a message whose what field is the row position when that row's delete button is
	 * pressed.
	 */
	private Handler deleteRadioHandler;
	/**
	 * Grows by one MediaPlayer on every getView call. release() releases them all.
	 */
	private List<MediaPlayer> playList;
	/**
	 * Grows by one Holder on every getView call, so release() can cancel a progress timer that
	 * is still running.
	 */
	private List<Holder> holderList;
	/**
	 * Read in getView, so a change only affects rows built afterwards.
	 */
	private boolean isDelete = true;
	
	public VoiceAdapterAdapter(Context mContext,List<String> radioList,Handler deleteRadioHandler){
		this.mContext = mContext;
		this.radioList = radioList;
		this.deleteRadioHandler = deleteRadioHandler;
		playList = new ArrayList<MediaPlayer>();
		holderList = new ArrayList<Holder>();
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Returns the list held in the field itself, not a copy.
	 */
	public List<String> getRadioIdList() {
		return radioList;
	}

	/**
	 * Row click listeners read URLs from this field when clicked, so rows already built use the
	 * new list.
	 */
	public void setRadioList(List<String> pictureList) {
		this.radioList = pictureList;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return radioList == null ? 0 : radioList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// convertView is not reused, so each call inflates a row and creates a new player, and
		// every rebuild adds more players to playList.
		View itemView  = inflater.inflate(R.layout.item_property_radioview, null);
		final ImageView imgPlay = (ImageView)itemView.findViewById(R.id.play_voice_img);
		ImageView delete = (ImageView)itemView.findViewById(R.id.img_delete);
		if (isDelete()) {
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
		}
		final SeekBar seekbar = (SeekBar) itemView.findViewById(R.id.seekbar);
		final MediaPlayer mediaPlayer = new MediaPlayer();
		playList.add(mediaPlayer);
		final Holder holder = new Holder();
		holderList.add(holder);
		// Bound to the thread that runs getView, so the timer thread never touches the SeekBar
		// itself; message 1 is the only one handled.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					try {
						SeekBar seekbar = (SeekBar) msg.obj;
						int pp = mediaPlayer.getCurrentPosition();
						System.out.println(seekbar.getMax() + "===" + pp);
						seekbar.setProgress(pp);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		};
		// A placeholder timer, cancelled at once so its thread ends, so the cancel() calls below
		// have a Timer even before the first onPrepared.
		holder.mTimer = new Timer();
		holder.mTimer.cancel();
		
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				imgPlay.setImageResource(R.drawable.play_ico);
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					String MSG_ERROR_UNKNOWN = mContext
							.getResources().getString(
									R.string.unknower_error);
					Log.i("NetworkAudioPlayerDialog",
							MSG_ERROR_UNKNOWN);
					break;
				default:
					break;
				}
				// Returning false lets MediaPlayer also call the completion listener, which resets
				// this row.
				return false;
			}
		});
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						System.out.println("========播放完成=====");
						// The timer is cancelled first so that no tick reads the position of a
						// player that is being reset.
						holder.mTimer.cancel();
						mp.stop();
						// reset returns the player to the idle state, so the next click can set a
						// data source again.
						mp.reset();
						seekbar.setProgress(0);
						imgPlay.setImageResource(R.drawable.play_ico);
					}
				});
		mediaPlayer
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(final MediaPlayer mp) {
						mp.start();
						// Both the maximum and getCurrentPosition are in milliseconds, so a 30000
						// ms clip fills the bar when the position reaches 30000.
						seekbar.setMax(mp.getDuration());
						System.out.println(seekbar + "-----" + mp.getDuration());
						holder.mTimer = new Timer();
						holder.mTimerTask = new TimerTask() {
							@Override
							public void run() {
								Message msg = handler.obtainMessage(1, seekbar);
								handler.sendMessage(msg);
							}
						};
						// A delay of 0 and a period of 10 ms give about 100 progress updates per
						// second.
						holder.mTimer.schedule(holder.mTimerTask, 0, 10);
					}
				});
		imgPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// isPlaying is false while the player is still preparing, so a second press during
				// prepareAsync takes the else branch, where setDataSource throws
				// IllegalStateException and that exception is logged.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					holder.mTimer.cancel();
					mediaPlayer.stop();
					mediaPlayer.reset();
					seekbar.setProgress(0);
					imgPlay.setImageResource(R.drawable.play_ico);
				} else {
					// The URL is read at click time from the current radioList, using the position
					// fixed when the row was built.
					String url = radioList.get(position);
					try {
						mediaPlayer.setDataSource(url);
						mediaPlayer.prepareAsync();
						imgPlay.setImageResource(R.drawable.stop_ico);
					} catch (IOException e) {
						String MSG_RADIO_URL_ERROR = mContext
								.getResources().getString(
										R.string.radio_url_error);
						Log.i("NetworkAudioPlayerDialog",
								MSG_RADIO_URL_ERROR);
					} catch (IllegalStateException e) {
						Log.i("NetworkAudioPlayerDialog", "player is still preparing");
					}
				}
			}
		});
		// Playback is stopped first so a deleted row's player is not left running.
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					holder.mTimer.cancel();
					mediaPlayer.stop();
					mediaPlayer.reset();
					seekbar.setProgress(0);
					imgPlay.setImageResource(R.drawable.play_ico);
				}
				Message msg = deleteRadioHandler.obtainMessage();
				msg.what = position;
				// handleMessage is called directly, so the delete runs right away on this thread
				// instead of being queued.
				deleteRadioHandler.handleMessage(msg);
			}
		});
		return itemView;
	}

	/**
	 * Cancels every row's progress timer and releases every player made by getView. The owning
	 * screen calls it when it replaces this adapter and when it is destroyed.
	 */
	public void release() {
		for (Holder holder : holderList) {
			// getView gives every holder a Timer, at first the cancelled placeholder, so this loop
			// meets no null.
			holder.mTimer.cancel();
		}
		for (MediaPlayer mediaPlayer : playList) {
			mediaPlayer.release();
		}
	}

	/**
	 * Keeps one row's timer state; onPrepared replaces both fields on each start, so a later
	 * cancel acts on the latest timer.
	 */
	class Holder {
		Timer mTimer;
		TimerTask mTimerTask;
	}
	public boolean isDelete() {
		return isDelete;
	}
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
}
