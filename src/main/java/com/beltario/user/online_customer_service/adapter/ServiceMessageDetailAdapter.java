/*
 * Fills a chat list from maps with the keys userType, headPicPath, replyTime, replyType and
 * replyContent. userType "0" picks the own-side row layout and any other value the other-side one;
 * replyType "0" shows replyContent as text, "1" loads it as an image that opens a dimmed dialog on
 * tap, and "2" treats it as an audio source that plays on tap. One MediaPlayer is shared by all
 * rows, and the adapter is its listener: a tap resets it, sets the source and prepares
 * asynchronously, onPrepared starts it, and onCompletion restores the row icon. The fields anim
 * and img point at the row currently animating, so a new tap can stop the old one.
 */
package com.beltario.user.online_customer_service.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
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

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ServiceMessageDetailAdapter extends BaseAdapter implements
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener {

    /**
     * View type ids must run from 0 to getViewTypeCount() - 1, so these two match the count of 2.
     */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private LayoutInflater layoutInflater;
    /**
     * Shared by every audio row; each tap resets it, so at most one clip plays at a time.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Animation of the row last tapped for audio, set together with img in the tap handler; both
     * stay null until the first tap.
     */
    private AnimationDrawable anim;
    private List<Map<String, Object>> list;
    private ImageView img;
    private Context context;

    /**
     * Registers this adapter as the player's error, completion and prepared listener; list may be
     * null, which getCount reports as 0 rows.
     */
    public ServiceMessageDetailAdapter(Context context,
                                       List<Map<String, Object>> list) {
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    /**
     * Only swaps the reference; the list redraws after the caller calls notifyDataSetChanged.
     */
    public void setlist(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Only the exact string "0" gives TYPE_1; e.g. "1" or "00" gives TYPE_2. A row without
     * userType throws, since toString is called on the missing value.
     */
    public int getItemViewType(int position) {
        return "0".equals(list.get(position).get("userType").toString()) ? TYPE_1
                : TYPE_2;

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
        // The row id is its position, so ids shift when rows are inserted or removed.
        return position;
    }

    /**
     * Builds or reuses a row view, then fills it first by view type and then by reply type.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder_own holder1 = null;
        viewHolder_other holder2 = null;
        int type = getItemViewType(position);
        // The list view only passes back a convertView built for the same view type, so the tag
        // cast in the else branch matches the holder class.
        if (convertView == null) {
            // 6.有可能是第一次初始化，按照model布局获得不同的实体
            switch (type) {
                case TYPE_1:
                    // Inflating without a parent drops the layout params that the XML sets on the
                    // row root.
                    convertView = layoutInflater.inflate(
                            R.layout.list_law_message_own_model, null);
                    holder1 = new viewHolder_own();
                    holder1.img_audio = (ImageView) convertView
                            .findViewById(R.id.img_audio);
                    holder1.tx_message = (TextView) convertView
                            .findViewById(R.id.tx_message);
                    holder1.img_message = (ImageView) convertView
                            .findViewById(R.id.img_message);
                    holder1.tx_time = (TextView) convertView
                            .findViewById(R.id.tx_time);
                    holder1.img_head = (ImageView) convertView
                            .findViewById(R.id.img_head);
                    holder1.ll_own = (LinearLayout) convertView
                            .findViewById(R.id.ll_own);
                    // Keeps the layout's own background in its tag, because audio rows replace it
                    // with audio_bg and text or image rows restore it from here when the view is
                    // reused.
                    holder1.ll_own.setTag(holder1.ll_own.getBackground());
                    convertView.setTag(holder1);
                    break;
                case TYPE_2:
                    convertView = layoutInflater.inflate(
                            R.layout.list_law_message_the_other_side_model, null);
                    holder2 = new viewHolder_other();
                    holder2.img_audio = (ImageView) convertView
                            .findViewById(R.id.img_audio);
                    holder2.tx_message = (TextView) convertView
                            .findViewById(R.id.tx_message);
                    holder2.img_message = (ImageView) convertView
                            .findViewById(R.id.img_message);
                    holder2.tx_time = (TextView) convertView
                            .findViewById(R.id.tx_time);
                    holder2.img_head = (ImageView) convertView
                            .findViewById(R.id.img_head);
                    holder2.ll_other = (LinearLayout) convertView
                            .findViewById(R.id.ll_other);
                    holder2.ll_other.setTag(holder2.ll_other.getBackground());
                    convertView.setTag(holder2);
                    break;
            }
        } else {
            // 7.已经初始化过convertView，用其ViewHolder来获得不同model的整体实体
            switch (type) {
                case TYPE_1:
                    holder1 = (ServiceMessageDetailAdapter.viewHolder_own) convertView
                            .getTag();
                    break;
                case TYPE_2:
                    holder2 = (ServiceMessageDetailAdapter.viewHolder_other) convertView
                            .getTag();
                    break;
            }
        }

        // 8.根据不同类型显示不同内容
        switch (type) {
            case TYPE_1:

                PictureHelper.showPictureWithCustom(
                        holder1.img_head,
                        list.get(position).get("headPicPath").toString(),
                        R.drawable.headimage);

                // The time shows only when the text is not "null", empty or blank; e.g. "  " trims
                // to length 0 and hides the time view.
                if (!(list.get(position).get("replyTime").toString() == null
                        || "null".equals(list.get(position).get("replyTime")
                        .toString())
                        || "".equals(list.get(position).get("replyTime")
                        .toString()) || list.get(position).get("replyTime")
                        .toString().trim().length() == 0)) {
                    holder1.tx_time.setVisibility(View.VISIBLE);
                    holder1.tx_time.setText(list.get(position)
                            .get("replyTime").toString());
                } else {
                    holder1.tx_time.setVisibility(View.GONE);
                }

                // Each branch sets all three content views plus the container background and click
                // listener, since a reused view may still carry state from another reply type.
                if ("0".equals(list.get(position).get("replyType").toString())) {
                    holder1.tx_message.setVisibility(View.VISIBLE);
                    holder1.img_message.setVisibility(View.GONE);
                    holder1.img_audio.setVisibility(View.GONE);
                    holder1.ll_own.setBackgroundDrawable((Drawable) holder1.ll_own.getTag());
                    // Clears a play-on-tap listener left from an audio row that reused this view.
                    holder1.ll_own.setOnClickListener(null);
                    holder1.tx_message
                            .setText(list.get(position).get("replyContent")
                                    .toString());
                } else if ("1".equals(list.get(position).get("replyType")
                        .toString())) {
                    // A final copy lets the click handler reach this holder.
                    final viewHolder_own ownHolder = holder1;
                    ownHolder.tx_message.setVisibility(View.GONE);
                    ownHolder.img_message.setVisibility(View.VISIBLE);
                    ownHolder.img_audio.setVisibility(View.GONE);
                    ownHolder.ll_own.setBackgroundDrawable((Drawable) ownHolder.ll_own.getTag());
                    ownHolder.ll_own.setOnClickListener(null);
                    PictureHelper.showPictureWithSquare(
                            ownHolder.img_message,
                            list.get(position).get("replyContent")
                                    .toString());
                    // An image tap opens the dialog for this position; the listener stays on
                    // img_message, but text and audio rows hide that view, so it gets no taps
                    // there.
                    ownHolder.img_message
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showpopupwindow(position,
                                            ownHolder.img_message);
                                }
                            });
                } else if ("2".equals(list.get(position).get("replyType")
                        .toString())) {
                    final viewHolder_own ownHolder = holder1;
                    // The audio background replaces the one saved in the tag until a text or image
                    // branch restores it.
                    holder1.ll_own
                            .setBackgroundResource(R.drawable.audio_bg);
                    holder1.tx_message.setVisibility(View.GONE);
                    holder1.img_message.setVisibility(View.GONE);
                    holder1.img_audio.setVisibility(View.VISIBLE);

                    holder1.ll_own.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Stops the previously playing row's animation first, so only the
                            // tapped row animates.
                            stopAudioAnimation();
                            ownHolder.img_audio
                                    .setImageResource(R.anim.audio_animation);
                            img = ownHolder.img_audio;
                            anim = (AnimationDrawable) ownHolder.img_audio
                                    .getDrawable();
                            anim.start();
                            try {
                                // reset returns the player to its idle state, which setDataSource
                                // needs after a previous clip; prepareAsync then leads to
                                // onPrepared, where playback starts.
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(list.get(position)
                                        .get("replyContent").toString());
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                Toast.makeText(context,
                                        "ServiceMessageDetailAdapter 网络不给力，请稍后再试！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            // Same steps as TYPE_1, on the other-side layout and its ll_other container.
            case TYPE_2:

                PictureHelper.showPictureWithCustom(
                        holder2.img_head,
                        list.get(position).get("headPicPath").toString(),
                        R.drawable.headimage);

                if (!(list.get(position).get("replyTime").toString() == null
                        || "null".equals(list.get(position).get("replyTime")
                        .toString())
                        || "".equals(list.get(position).get("replyTime")
                        .toString()) || list.get(position).get("replyTime")
                        .toString().trim().length() == 0)) {
                    holder2.tx_time.setVisibility(View.VISIBLE);
                    holder2.tx_time.setText(list.get(position)
                            .get("replyTime").toString());
                } else {
                    holder2.tx_time.setVisibility(View.GONE);
                }

                if ("0".equals(list.get(position).get("replyType").toString())) {
                    holder2.tx_message.setVisibility(View.VISIBLE);
                    holder2.img_message.setVisibility(View.GONE);
                    holder2.img_audio.setVisibility(View.GONE);
                    holder2.ll_other.setBackgroundDrawable((Drawable) holder2.ll_other.getTag());
                    holder2.ll_other.setOnClickListener(null);
                    holder2.tx_message
                            .setText(list.get(position).get("replyContent")
                                    .toString());
                } else if ("1".equals(list.get(position).get("replyType")
                        .toString())) {
                    final viewHolder_other otherHolder = holder2;
                    otherHolder.tx_message.setVisibility(View.GONE);
                    otherHolder.img_message.setVisibility(View.VISIBLE);
                    otherHolder.img_audio.setVisibility(View.GONE);
                    otherHolder.ll_other.setBackgroundDrawable((Drawable) otherHolder.ll_other.getTag());
                    otherHolder.ll_other.setOnClickListener(null);
                    PictureHelper.showPictureWithSquare(
                            otherHolder.img_message,
                            list.get(position).get("replyContent")
                                    .toString());
                    otherHolder.img_message
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showpopupwindow(position,
                                            otherHolder.img_message);
                                }
                            });
                } else if ("2".equals(list.get(position).get("replyType")
                        .toString())) {
                    final viewHolder_other otherHolder = holder2;
                    holder2.ll_other
                            .setBackgroundResource(R.drawable.audio_bg);
                    holder2.tx_message.setVisibility(View.GONE);
                    holder2.img_message.setVisibility(View.GONE);
                    holder2.img_audio.setVisibility(View.VISIBLE);
                    holder2.ll_other.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopAudioAnimation();
                            otherHolder.img_audio
                                    .setImageResource(R.anim.audio_animation);
                            img = otherHolder.img_audio;
                            anim = (AnimationDrawable) otherHolder.img_audio
                                    .getDrawable();
                            anim.start();
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(list.get(position)
                                        .get("replyContent").toString());
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                Toast.makeText(context,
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
     * Holds the views of one own-side row so getView finds them without repeated lookups.
     */
    static class viewHolder_own {
        public TextView tx_message, tx_time;
        public ImageView img_head, img_message, img_audio;
        public LinearLayout ll_own;

    }

    static class viewHolder_other {
        /**
         * Same views as the own-side holder, with ll_other as the tappable container.
         */
        public TextView tx_message, tx_time;
        public ImageView img_head, img_message, img_audio;
        public LinearLayout ll_other;
    }

    /**
     * Called once prepareAsync finishes, so start only runs on a prepared source.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // 开启播放器
        mediaPlayer.start();
    }

    /**
     * Restores the still icon on the row that was playing and stops its animation; img and anim
     * are the ones set by the last tap.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            img.setImageResource(R.drawable.audio_3);
            anim.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returning false makes the player call onCompletion too, so the row animation stops on any
     * error; only MEDIA_ERROR_UNKNOWN also shows a toast.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                // 未知错误
                Toast.makeText(context, "未知错误", Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    /**
     * Releases the shared player. The owning screen calls it when it replaces this adapter and
     * when it is destroyed.
     */
    public void release() {
        mediaPlayer.release();
    }

    /**
     * anim and img are set together in the tap handler, so checking anim covers both.
     */
    private void stopAudioAnimation() {
        if (anim != null) {
            anim.stop();
            img.setImageResource(R.drawable.audio_3);
        }
    }

    /**
     * Shows the image of row pos again, full screen in a translucent dialog, loaded from the same
     * replyContent path.
     */
    private void showpopupwindow(final int pos, View view) {
        // 加载弹出框
        final Dialog dialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);
        ImageView img = new ImageView(context);

        PictureHelper.showPictureWithSquare(
                img,
                list.get(pos).get("replyContent").toString());
        // Padding is in pixels: 20 on the left and 20 on the right.
        img.setPadding(20, 0, 20, 0);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // With FLAG_DIM_BEHIND, a dimAmount of 0.5 darkens the screen behind the dialog halfway.
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(img);
        // The dialog closes on a tap outside it or, through the listener below, on a tap on the
        // image itself.
        dialog.setCanceledOnTouchOutside(true);
        // 带有动画效果
        dialog.getWindow().setWindowAnimations(R.style.image_PopupAnimation);
        // 显示对话框
        dialog.show();
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }
}
