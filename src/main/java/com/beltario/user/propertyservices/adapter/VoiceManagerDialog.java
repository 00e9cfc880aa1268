/*
 * Shows a dialog of audio clips, one row per URL, each with a play/stop icon, a seek bar and an
 * optional delete icon, plus a button that records a new clip of at most 60 seconds. One shared
 * MediaPlayer serves every row, and curPlayerIndex records which row it last loaded so the
 * listeners can find that row's views. Recording results and deletions are reported to the
 * caller's Handler. onCreate must run before refreshVoiceUI or createItemVoice, because it sets
 * voiceLayout and recorderUtil.
 */
package com.beltario.user.propertyservices.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.beltario.user.R;
import com.beltario.user.audio.MediaRecorderUtil;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.view.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceManagerDialog extends Dialog implements View.OnClickListener {

    LinearLayout voiceLayout;
    Button radioBtn;
    NumberProgressBar radioProgressBar;

    /**
     * Read only when a row is built, so setDelete affects rows created after the call and leaves
     * existing rows as they are.
     */
    private boolean isDelete = true;

    private MediaPlayer mediaPlayer;
    /**
     * Position in voiceLayout of the row whose clip was last loaded; starts at 0 and is shifted
     * down when an earlier row is deleted.
     */
    private int curPlayerIndex;
    /**
     * Recording timer, created by startRadio and cancelled by stopRadio.
     */
    private Timer timer;
    private String NewAudioName = "";
    /**
     * Seconds elapsed in the current recording; reaching 60 stops it.
     */
    private int counter = 0;
    private MediaRecorderUtil recorderUtil;
    private String s = "";
    private boolean canClean = false;
    private Handler voiceManagerHandler;
    private Context mContext;

    private List<String> audioList;
    private List<String> audioIdList;
    private LayoutInflater inflater;

    /**
     * The what value sent to the caller's handler after a row is deleted.
     */
    public static final int WHAT_VOICE = 8008;

    /**
     * Leaves the player, the lists and the handler unset.
     */
    public VoiceManagerDialog(Context context) {
        super(context);
    }

    /**
     * A null handler is replaced with a plain Handler so later obtainMessage and sendMessage calls
     * have a target. The lists are held by reference, so deletions made here also change the
     * caller's lists.
     */
    public VoiceManagerDialog(Context context, List<String> audioList, List<String> audioIdList, Handler filesManagerHandler, boolean isDelete) {
        super(context);
        mediaPlayer = new MediaPlayer();

        this.mContext = context;
        this.audioList = audioList;
        this.audioIdList = audioIdList;
        this.voiceManagerHandler = filesManagerHandler;
        if (filesManagerHandler == null) {
            this.voiceManagerHandler = new Handler();
        }
        this.isDelete = isDelete;
        inflater = LayoutInflater.from(context);

    }

    /**
     * Clears every row and rebuilds them, tagging each with its position.
     */
    public void refreshVoiceUI(List<String> audioList) {
        voiceLayout.removeAllViews();
        if (null != audioList) {
            for (int i = 0; i < audioList.size(); i++) {
                voiceLayout.addView(createItemVoice(this.audioList.get(i), i));
            }
        }
    }

    public List<String> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<String> audioList) {
        this.audioList = audioList;
    }

    public List<String> getAudioIdList() {
        return audioIdList;
    }

    public void setAudioIdList(List<String> audioIdList) {
        this.audioIdList = audioIdList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_layout_voice);

        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice_list);

        radioBtn = (Button) findViewById(R.id.radio_btn);
        radioBtn.setOnClickListener(this);

        radioProgressBar = (NumberProgressBar) findViewById(R.id.numberbar_record);

        // Sets the window width to the first value from getDeviceWH less 48dp in pixels, e.g. 1080
        // and a dip2px result of 144 give 936.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = AbViewUtil.getDeviceWH(mContext)[0] - AbViewUtil.dip2px(mContext, 48);
        getWindow().setAttributes(params);

        // Registers the same listener on the same button again; the second call replaces the
        // first.
        findViewById(R.id.radio_btn).setOnClickListener(this);
        if (null != audioList) {
            for (int i = 0; i < audioList.size(); i++) {
                voiceLayout.addView(createItemVoice(this.audioList.get(i), i));
            }
        }

        recorderUtil = new MediaRecorderUtil();

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            View view = voiceLayout.getChildAt(curPlayerIndex);
            if (view != null) {
                ((ImageView) view.findViewById(R.id.play_voice_img)).setImageResource(R.drawable.play_ico);
                ((SeekBar) view.findViewById(R.id.seekbar)).setProgress(0);
            }
        }
    }


    /**
     * 创建Item
     */
    public View createItemVoice(String audioUrl, int index) {
        View convertView = inflater.inflate(R.layout.item_property_radioview, null);
        // The tag holds the row's index. The click handlers read it back through
        // getParent().getParent(), so both icons must sit two levels below the row's root view.
        convertView.setTag(index);

        final ImageView imgPlay = (ImageView) convertView.findViewById(R.id.play_voice_img);
        final ImageView delete = (ImageView) convertView.findViewById(R.id.img_delete);
        final SeekBar seekbar = (SeekBar) convertView.findViewById(R.id.seekbar);
        delete.setVisibility(isDelete ? View.VISIBLE : View.GONE);

        final Holder holder = new Holder();
        // A no-argument Handler binds to the calling thread's Looper, so the timer thread's
        // messages update the seek bar on that thread. Message 1 sets the current row's bar to the
        // player position in milliseconds; the message object is not used.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:

                        try {
                            SeekBar seekbar = (SeekBar) voiceLayout.getChildAt(curPlayerIndex).findViewById(R.id.seekbar);

                            int pp = mediaPlayer.getCurrentPosition();
                            seekbar.setProgress(pp);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        break;
                    default:
                        break;
                }
            }
        };

        // Created up front so that cancel calls made before any playback have a timer to act on.
        holder.mTimer = new Timer();
        // Every row re-registers these listeners on the one shared player, so the listeners in
        // effect are those of the last row created, including its imgPlay and holder. The
        // completion and prepared listeners look up views through curPlayerIndex so that they act
        // on whichever row is loaded.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
                imgPlay.setImageResource(R.drawable.play_ico);
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        String errorUnknown = mContext.getResources().getString(R.string.unknower_error);
                        Log.i("NetworkAudioPlayerDialog", errorUnknown);
                        break;
                    default:
                        break;
                }
                // Returning false makes MediaPlayer go on to call the completion listener.
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                System.out.println("========播放完成=====");
                holder.mTimer.cancel();
                View view = voiceLayout.getChildAt(curPlayerIndex);
                ImageView imgPlay = (ImageView) view.findViewById(R.id.play_voice_img);
                SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbar);
                // The maximum is set before stopMediaplayer resets the progress to 0.
                seekbar.setMax(mp.getDuration());
                imgPlay.setImageResource(R.drawable.play_ico);
                stopMediaplayer(mp, seekbar, imgPlay);
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                mp.start();

                // The row may have been deleted while the clip was preparing.
                if (curPlayerIndex < voiceLayout.getChildCount()) {
                    final SeekBar seekbar = (SeekBar) voiceLayout.getChildAt(curPlayerIndex).findViewById(R.id.seekbar);
                    seekbar.setMax(mp.getDuration());
                    holder.mTimer = new Timer();
                    holder.mTimerTask = new TimerTask() {

                        @Override
                        public void run() {
                            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                                Message msg = handler.obtainMessage(1, seekbar);
                                handler.sendMessage(msg);
                            } else {
                                holder.mTimer.cancel();
                            }
                        }
                    };
                    // Ticks every 10 ms with no initial delay; once the player stops, the task
                    // cancels its own timer.
                    holder.mTimer.schedule(holder.mTimerTask, 0, 10);
                }

                System.out.println("index:" + curPlayerIndex);
            }
        });


        imgPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Play and stop are ignored while a recording is in progress.
                if (!recorderUtil.isRecorder()) {
                    // Reads the index from the tag rather than the captured one, because deletions
                    // renumber the rows.
                    int index = Integer.parseInt(((View) imgPlay.getParent().getParent()).getTag().toString());
                    // Tapping the loaded row stops it if it is playing, otherwise reloads it;
                    // since stop resets the player, playback always restarts from the beginning.
                    if (index == curPlayerIndex) {

                        View view = voiceLayout.getChildAt(curPlayerIndex);
                        ImageView imgPlay = (ImageView) view.findViewById(R.id.play_voice_img);
                        SeekBar seekbar = (SeekBar) view.findViewById(R.id.seekbar);

                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            holder.mTimer.cancel();
                            stopMediaplayer(mediaPlayer, seekbar, imgPlay);
                        } else {
                            stopMediaplayer(mediaPlayer, seekbar, imgPlay);
                            loadMediaplayerData(mediaPlayer, audioUrl, imgPlay, index);
                        }

                    } else {
                        // Tapping another row first stops the playing row and restores its icon
                        // and bar, then loads the new clip.
                        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                            holder.mTimer.cancel();
                            ImageView plImgPlay = (ImageView) voiceLayout.getChildAt(curPlayerIndex).findViewById(R.id.play_voice_img);
                            SeekBar plseekbar = (SeekBar) voiceLayout.getChildAt(curPlayerIndex).findViewById(R.id.seekbar);
                            stopMediaplayer(mediaPlayer, plseekbar, plImgPlay);
                        }
                        loadMediaplayerData(mediaPlayer, audioUrl, imgPlay, index);
                    }
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!recorderUtil.isRecorder()) {
                    int index = Integer.parseInt(((View) delete.getParent().getParent()).getTag().toString());

                    if (index == curPlayerIndex) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            holder.mTimer.cancel();
                            stopMediaplayer(mediaPlayer, seekbar, imgPlay);
                            seekbar.setProgress(0);
                            imgPlay.setImageResource(R.drawable.play_ico);
                        }
                    }

                    Message msg = voiceManagerHandler.obtainMessage();

                    // Keeps curPlayerIndex on the same clip; e.g. with clip 2 loaded, deleting row
                    // 0 makes it 1. Deleting the loaded row itself leaves the index pointing at
                    // the row that moves into its place.
                    if (index < curPlayerIndex) {
                        curPlayerIndex--;
                    }

                    audioList.remove(index);
                    voiceLayout.removeViewAt(index);
                    // The id list is trimmed only when it has an entry at this index, so it may be
                    // shorter than the audio list.
                    if (audioIdList != null && audioIdList.size() > index) {
                        audioIdList.remove(index);
                    }
                    // Renumbers the remaining rows so that each tag equals the row's position
                    // again.
                    for (int i = 0; i < voiceLayout.getChildCount(); i++) {
                        voiceLayout.getChildAt(i).setTag(i);
                    }
                    msg.what = WHAT_VOICE;
                    // Calls handleMessage directly, so the caller's handler runs immediately on
                    // this thread instead of through its queue.
                    voiceManagerHandler.handleMessage(msg);
                }
            }
        });

        return convertView;
    }


    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.radio_btn:// 录音按钮
                // While recording, the button stops it and reports type 1. Otherwise recording
                // starts only when the player is idle and fewer than four clips are listed.
                if (recorderUtil.isRecorder()) {
                    stopRadio(1);
                } else {
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        if (null != audioList && audioList.size() >= 4) {
                            String the_max_radio = mContext.getResources().getString(R.string.the_max_radio);
                            Toast.makeText(mContext, the_max_radio, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startRadio();
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Resets the button text, the progress bar and the timer. A message is sent only while
     * recorderUtil reports a recording, with what set to type and obj set to the recorder's path.
     */
    public void stopRadio(int type) {


        String record = mContext.getResources().getString(R.string.radio);
        radioBtn.setText(record);
        radioProgressBar.setProgress(0);
        if (timer != null) {
            timer.cancel();
        }
        if (recorderUtil.isRecorder()) {
            recorderUtil.stopRecorder();
            Message message = new Message();
            message.what = type;
            message.obj = recorderUtil.getAppRecoderPath();
            voiceManagerHandler.sendMessage(message);
        }


    }

    /**
     * The progress bar counts seconds out of 60. The timer first fires after 1 s and then every
     * second, and each tick moves to the UI thread, which requires mContext to be an Activity. The
     * 60th tick, at about 60 s, calls stopRadio(1).
     */
    private void startRadio() {
        recorderUtil.initRecorder();

        String stop = mContext.getResources().getString(R.string.stop);

        radioBtn.setText(stop);
        radioProgressBar.setMax(60);
        counter = 0;
        timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {

                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        radioProgressBar.incrementProgressBy(1);
                        counter = counter + 1;
                        if (counter == 60) {
                            stopRadio(1);
                        }
                    }

                });
            }

        }, 1000, 1000);
    }

    /**
     * 返回vicityCache目录，无SD卡时返回null
     */
    protected File getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = new File(Environment.getExternalStorageDirectory() + "/" + "vicityCache" + "/");
        }

        return sdDir;

    }


    /**
     * curPlayerIndex is set first so that the prepared listener finds this row. prepareAsync
     * returns at once and playback begins in onPrepared. On IOException the error is logged and
     * the icon stays unchanged; other exceptions propagate to the caller.
     */
    private void loadMediaplayerData(final MediaPlayer mediaPlayer, String url, final ImageView imgPlay, int index) {
        curPlayerIndex = index;

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            imgPlay.setImageResource(R.drawable.stop_ico);
        } catch (IOException e) {
            String radio = mContext.getResources().getString(R.string.radio_url_error);
            Log.i("NetworkAudioPlayerDialog", radio);
        }

    }

    /**
     * stop followed by reset returns the player to the idle state, where setDataSource can be
     * called again. A null player leaves the views unchanged.
     */
    private void stopMediaplayer(MediaPlayer mediaPlayer, SeekBar seekbar, ImageView imgPlay) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            seekbar.setProgress(0);
            imgPlay.setImageResource(R.drawable.play_ico);
        }
    }

    /**
     * Per-row holder for the progress timer and its task, so the listeners and click handlers can
     * cancel them.
     */
    class Holder {
        Timer mTimer; // 计时器
        TimerTask mTimerTask;
    }
}
