/*
 * Shows a dialog that plays audio from a local path or network address, with a seek bar and an
 * "elapsed/total" time label. The constructor sets the data source and starts asynchronous
 * preparation. onPrepared then starts playback, sizes the seek bar to the duration and schedules a
 * Timer that posts message 1 to the Handler every 10 ms, and the Handler updates the views on the
 * UI thread. The single button stays disabled until preparation, completion or an error, and a
 * click dismisses the dialog; onStop then cancels the timer and releases the player.
 */
package com.beltario.user.audio;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltario.user.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkAudioPlayerDialog extends Dialog implements
		View.OnClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {

	private Button btn_play;
	private SeekBar seekbar;
	private MediaPlayer mediaPlayer;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private TextView tx_time;
	/**
	 * Total duration as "m:ss", computed once in onPrepared and reused by every label update.
	 */
	private String TotalTime;

	private Context context;

	public NetworkAudioPlayerDialog(Context context, String navigatepath) {
		super(context, R.style.dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_network_audio_player);
		this.context = context;
		btn_play = (Button) findViewById(R.id.btn_play);
		// Disabled until onPrepared, onCompletion or onError enables it, so the user cannot close
		// the dialog while the stream is still loading.
		btn_play.setEnabled(false);
		btn_play.setText(context.getString(R.string.play_close));
		btn_play.setBackgroundResource(R.drawable.button_commit_cancle_down);
		btn_play.setOnClickListener(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setEnabled(false);
		tx_time = (TextView) findViewById(R.id.tx_time);

		// An IOException is only logged, and prepareAsync is not reached in that case.
		try {
			// 参数可以是本地文件，也可是网络地址
			mediaPlayer.setDataSource(navigatepath);
			// 切换后进入准备状态
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.i("NetworkAudioPlayerDialog", "返回音频路径有误");
		}
	}

	/**
	 * 监听事件
	 */
	Handler handler = new Handler() {
		// The Timer runs on its own thread and cannot touch views, so it posts here; the catch
		// also absorbs calls that arrive after onStop has nulled mediaPlayer.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					seekbar.setProgress(mediaPlayer.getCurrentPosition());
					tx_time.setText(getPlayingTime() + "/" + TotalTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 开始异步加载网络语音完成时回掉
	 */
	public void onPrepared(MediaPlayer mp) {
		mp.start();

		// The seek bar's maximum is the duration in milliseconds, matching the units of
		// getCurrentPosition used for progress.
		seekbar.setMax(mp.getDuration());
		TotalTime = getMusicTime();
		tx_time.setText("0:00" + "/" + TotalTime);

		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		// No delay, then every 10 ms; each tick queues one UI update.
		mTimer.schedule(mTimerTask, 0, 10);

		btn_play.setEnabled(true);
		btn_play.setText(context.getString(R.string.play_close));
		btn_play.setBackgroundResource(R.drawable.button_commit_style);
	}

	/**
	 * 播放完成时回掉
	 */
	public void onCompletion(MediaPlayer mp) {
		// Stops progress updates before the player is reset, because getCurrentPosition is not
		// meaningful once the player has been reset.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mp.stop();// 停止
		// After reset the player needs a new data source before it can play again; the button only
		// dismisses the dialog.
		mp.reset();// 恢复到未初始化状态
		seekbar.setProgress(0);
		tx_time.setText("0:00" + "/" + TotalTime);

		btn_play.setEnabled(true);
		btn_play.setBackgroundResource(R.drawable.button_commit_style);
	}

	/**
	 * 出现错误
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		btn_play.setEnabled(true);
		btn_play.setText(context.getString(R.string.play_close));
		btn_play.setBackgroundResource(R.drawable.button_commit_style);
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:// 服务器端错误
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN: // 未知错误
			Log.i("NetworkAudioPlayerDialog", "未知错误!");
			break;
		default:
			break;
		}
		// Returning false makes MediaPlayer also call onCompletion, which cancels the timer and
		// resets the player and the views.
		return false;
	}

	/**
	 * 监听器
	 */
	public void onClick(View v) {
		if (v == btn_play) {
			// A player that is not playing is left for onStop to release.
			if (mediaPlayer.isPlaying()) {
				mTimer.cancel();

				mediaPlayer.release();
				mediaPlayer = null;

			}
			dismiss();
		}
	}

	/**
	 * Called when the dialog is dismissed by any means; stops the timer and frees the player.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Example: a duration of 125000 ms gives 125 s, and 125/60 = 2 with remainder 5, padded to
	 * "2:05".
	 */
	private String getMusicTime() {
		String second = "", time = "";
		int new_second = mediaPlayer.getDuration() / 1000;
		if (new_second % 60 < 10) {
			second = "0" + new_second % 60;
		} else {
			second = String.valueOf(new_second % 60);
		}
		time = new_second / 60 + ":" + second;
		return time;
	}

	/**
	 * Same formatting as getMusicTime, using the current position instead of the duration.
	 */
	private String getPlayingTime() {
		String second = "", time = "";
		int new_second = mediaPlayer.getCurrentPosition() / 1000;
		if (new_second % 60 < 10) {
			second = "0" + new_second % 60;
		} else {
			second = String.valueOf(new_second % 60);
		}
		time = new_second / 60 + ":" + second;
		return time;
	}
}
