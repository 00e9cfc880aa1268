/*
 * Shows the detail of one note: it requests the note by the forumNoteId and noteSource taken from
 * the starting Intent, then fills the author header, picture grid, praise avatar row and comment
 * list from the JSON reply. Every user action is a Volley POST to the server address built from
 * UrlConstants: praise, comment or reply, delete note, and delete own comment. The success
 * listeners for praise, reply and comment deletion all call initSweetCircleDetail again, so the
 * screen is rebuilt from fresh server data instead of being patched locally. The reply target is
 * held in the shared beReplyer field. The comment icon clears it, tapping another user's comment
 * sets it, and getreplyData reads it when the send button fires. The comment list and the praise
 * row show a capped count until replyType or showType becomes "all".
 */
package com.beltario.user.sweetcircle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltario.user.R;
import com.beltario.user.base.UserVolleyBaseActivity;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.util.AbViewUtil;
import com.beltario.user.util.JSONObjectUtil;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CircleImageView;
import com.beltario.user.view.ScrollViewIncludeListView;
import com.beltario.user.view.ScrollViewIncludeListView2;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, executeRequest, errorListener and showShareContent are not defined here; they are
 * inherited through UserVolleyBaseActivity.
 */
public class ReplyListDetailActivity  extends UserVolleyBaseActivity implements View.OnClickListener {
    ImageView morepic, img_comment, img_zan, img_delet, img_share;
    TextView author_name, content, loacation, publishtime, moreReply, line;
    CircleImageView img_headpic;

    String forumNoteId = "";
    /**
     * User id of the person a reply is addressed to; an empty value means a top-level comment on
     * the note. getreplyData sends it as commentsReplyUser, and ReplyLisenler resets it to empty
     * after a successful send.
     */
    String beReplyer = "";
    ScrollViewIncludeListView gv_img;
    ScrollViewIncludeListView gv_shareman;
    ScrollViewIncludeListView2 list_reply;
    ShareMenAdapter smAdapter;
    Dialog dialog;
    FrameLayout parentView;
    MsgAdapter msgadapter;
    LinearLayout ll_edit, ll_aboveview, ll_share;
    RelativeLayout rl_parent, rl_user, rl_share;
    EditText reply_edt;
    String noteSource = "";
    /**
     * Either empty or "all"; passed to MsgAdapter, where "all" lifts the eight-row cap. Once the
     * moreReply tap sets it, it stays "all" for later reloads, because setView reads this field.
     */
    private String replyType = "";
    /**
     * Either empty or "all"; passed to ShareMenAdapter, where an empty value caps the praise row
     * at seven avatars.
     */
    private String showType = "";
    /**
     * Filled by the detail listener; the share icon sends shareContent and shareImage.
     */
    String shareTitle = "";
    String shareContent = "";
    String shareImage = "";
    String shareUrl = "";
    /**
     * Pictures of the note, one map per picture holding only a picturePath key; the detail
     * listener replaces it with a new list on each load.
     */
    List<Map<String, Object>> plist = new ArrayList<Map<String, Object>>();
    /**
     * Praise entries, each map holding picturePath and praisedUserId; they drive the avatar row
     * and the heart icon.
     */
    List<Map<String, Object>> eulogizeList = new ArrayList<Map<String, Object>>();
    /**
     * Comments from discussList, with every JSON field copied as a string under its own key.
     * MsgAdapter and MyclickSpan read createNickName, replyNickName, replyUserId, content,
     * createUserId and discussId from these maps.
     */
    List<Map<String, Object>> replyList = new ArrayList<Map<String, Object>>();
    List<Map<String, Object>> imglist;

    /**
     * Binds the views and starts the detail request at once; no note data is shown until that
     * request's listener calls setView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ttq_detail);
        initView();
    }

    /**
     * Looks up the views, routes their clicks to this activity's onClick, then reads the note id
     * and source from the starting Intent and fires the first detail load.
     */
    private void initView() {
        parentView = (FrameLayout) findViewById(R.id.parentview);
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        LinearLayout btn_send_reply = (LinearLayout) findViewById(R.id.btn_send_reply);
        btn_send_reply.setOnClickListener(this);
        ll_aboveview = (LinearLayout) findViewById(R.id.ll_aboveview);
        ll_aboveview.setOnClickListener(this);
        reply_edt = (EditText) findViewById(R.id.reply_edt);
        ImageView back = (ImageView) findViewById(R.id.tv_top_back);
        back.setOnClickListener(this);
        author_name = (TextView) findViewById(R.id.author_name);
        img_headpic = (CircleImageView) findViewById(R.id.img_headpic);
        gv_img = (ScrollViewIncludeListView) findViewById(R.id.gv_img);
        gv_shareman = (ScrollViewIncludeListView) findViewById(R.id.gv_shareman);
        content = (TextView) findViewById(R.id.content);
        morepic = (ImageView) findViewById(R.id.morepic);
        loacation = (TextView) findViewById(R.id.loacation);
        img_headpic = (CircleImageView) findViewById(R.id.img_headpic);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        line = (TextView) findViewById(R.id.line);
        list_reply = (ScrollViewIncludeListView2) findViewById(R.id.list_reply);
        moreReply = (TextView) findViewById(R.id.moreReply);
        moreReply.setOnClickListener(this);
        publishtime = (TextView) findViewById(R.id.publishtime);
        img_comment = (ImageView) findViewById(R.id.img_comment);
        img_zan = (ImageView) findViewById(R.id.img_zan);
        img_delet = (ImageView) findViewById(R.id.img_delet);
        img_share = (ImageView) findViewById(R.id.img_share);

        img_comment.setOnClickListener(this);
        img_zan.setOnClickListener(this);
        img_delet.setOnClickListener(this);
        img_share.setOnClickListener(this);
        // Opens the image viewer with every picture path of the note, starting at the tapped one.
        // arg2 indexes plist directly because MyImageAdapter shows plist in order.
        gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent it = new Intent(mContext, ShowNetWorkImageActivity.class);
                String[] strings = new String[plist.size()];
                for (int i = 0, j = plist.size(); i < j; i++) {
                    strings[i] = plist.get(i).get("picturePath").toString();
                }
                it.putExtra("urls", strings);
                it.putExtra("nowImage",
                        plist.get(arg2).get("picturePath").toString());
                startActivity(it);
            }
        });
        // Hides any soft keyboard still open when the screen starts.
        colseVirtualKeyboard(this);
        // getStringExtra gives null when an extra is missing; the request builders then append ""
        // to the id, which sends it as the text null.
        forumNoteId = getIntent().getStringExtra("forumNoteId");
        noteSource = getIntent().getStringExtra("noteSource");
        initSweetCircleDetail(forumNoteId);
    }

    /**
     * Rebuilds all three adapters over the freshly loaded lists, then sets the visibility of the
     * "more" controls and the heart icon. It must run after the detail listener has replaced
     * plist, eulogizeList and replyList, because each adapter keeps the list reference it is
     * given.
     */
    private void setView() {
        msgadapter = new MsgAdapter(0, mContext, replyList, replyType);
        smAdapter = new ShareMenAdapter(mContext, showType, eulogizeList);
        gv_shareman.setAdapter(smAdapter);
        list_reply.setAdapter(msgadapter);
        gv_img.setAdapter(new MyImageAdapter(mContext, plist));
        // More than eight comments shows the expand control, matching the eight-row cap in
        // MsgAdapter.getCount: 9 comments show it, 8 hide it.
        if (replyList.size() <= 8) {
            moreReply.setVisibility(View.GONE);
        } else {
            moreReply.setVisibility(View.VISIBLE);
        }
        // Praise row: 1 to 7 praises show the row without the more icon, none hides the row, and 8
        // or more show both. This matches ShareMenAdapter's seven-item cap.
        if (eulogizeList.size() <= 7 && eulogizeList.size() > 0) {
            morepic.setVisibility(View.GONE);
            rl_share.setVisibility(View.VISIBLE);
        } else {
            if (eulogizeList.size() <= 0) {
                rl_share.setVisibility(View.GONE);
            } else {
                rl_share.setVisibility(View.VISIBLE);
                morepic.setVisibility(View.VISIBLE);
            }
        }
        // Both lists empty hides the whole praise and comment block. A size is never below zero,
        // so the second branch takes every other case with no praises, showing the block without
        // the divider. The divider shows only when there are praises.
        if (eulogizeList.size() <= 0 && replyList.size() <= 0) {
            ll_share.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else if (eulogizeList.size() <= 0 && replyList.size() >= 0) {
            line.setVisibility(View.GONE);
            ll_share.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
            ll_share.setVisibility(View.VISIBLE);
        }
        // The heart is filled when any praise belongs to the stored user id, and grey otherwise.
        // The loop sets grey on each non-matching entry and returns on the first match. For
        // example, praises by users 5 and 9 with current user 9 end with the filled heart. A null
        // userId leaves it grey.
        String userId = Tools.getValue("userId");
        if (eulogizeList.size() > 0) {
            for (int i = 0; i < eulogizeList.size(); i++) {
                if (userId != null && eulogizeList.get(i).get("praisedUserId").toString().equals(userId)) {
                    img_zan.setImageResource(R.drawable.heart);
                    return;
                } else
                    img_zan.setImageResource(R.drawable.hearthui);
            }
        } else {
            img_zan.setImageResource(R.drawable.hearthui);
        }

    }

    /**
     * Single dispatcher for every view that registered this activity as its click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_back:
                this.finish();
                break;
            // The note text goes into the title parameter, with empty content and the download URL
            // as target. When the note has pictures, the first one (shareImage) is attached as
            // well.
            case R.id.img_share:
                if (plist != null && plist.size() > 0) {
                    showShare2(shareContent, "", UrlConstants.getDownLoadUrl(), shareImage);
                } else {
                    showShare(shareContent, "", UrlConstants.getDownLoadUrl());

                }
                break;
            // The detail listener shows this icon only when the note's userId equals the stored
            // user id. A tap opens the reply panel and keyboard, then shows the confirm dialog for
            // deleting this note.
            case R.id.img_delet:
                reply_edt.requestFocus();
                rl_parent.setVisibility(View.VISIBLE);
                openKeboard(reply_edt);
                dialog = new MyDeletDialog(mContext, forumNoteId);
                dialog.show();
                break;
            case R.id.img_zan:
                initZan(forumNoteId);
                break;
            // Opens the reply panel for a top-level comment, so any earlier reply target is
            // cleared.
            case R.id.img_comment:
                reply_edt.requestFocus();
                rl_parent.setVisibility(View.VISIBLE);
                openKeboard(reply_edt);
                beReplyer = "";
                break;
            // Expands the praise row by building a new adapter with type "all". showType keeps
            // that value, so later setView calls keep the row expanded.
            case R.id.morepic:
                showType = "all";
                smAdapter = new ShareMenAdapter(mContext, showType, eulogizeList);
                gv_shareman.setAdapter(smAdapter);
                list_reply.setAdapter(msgadapter);
                smAdapter.notifyDataSetChanged();
                break;
            // Expands the comments the same way: a new MsgAdapter built with "all" lifts the
            // eight-row cap.
            case R.id.moreReply:
                replyType = "all";
                msgadapter = new MsgAdapter(0, mContext, replyList, replyType);
                list_reply.setAdapter(msgadapter);
                msgadapter.notifyDataSetChanged();
                break;
            // Tapping the area above the input hides the keyboard and the reply panel.
            case R.id.ll_aboveview:
                colseVirtualKeyboard(this);
                if (rl_parent.getVisibility() == View.VISIBLE) {
                    rl_parent.setVisibility(View.GONE);
                }
                break;
            // Sends the typed text, addressed to whatever beReplyer holds at this moment.
            case R.id.btn_send_reply:
                initReply(forumNoteId, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Avatar row of praises. The inflater comes from the activity's mContext. An empty type limits
     * the row to seven entries.
     */
    public class ShareMenAdapter extends BaseAdapter {
        String type = "";

        public ShareMenAdapter(Context context, String type, List<Map<String, Object>> list) {
            this.type = type;
            this.list = list;
        }

        List<Map<String, Object>> list;
        private LayoutInflater inflater = LayoutInflater.from(mContext);

        /**
         * Caps at seven only when type is empty; any other type, or a list of seven or fewer,
         * shows the full list. For example, 10 praises give 7 rows with type "" and 10 with "all".
         */
        @Override
        public int getCount() {
            if (list.size() > 7 && type.equals(""))
                return 7;
            else if (list.size() > 7 && !type.equals(""))
                return list.size();
            else
                return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Reuses row views through the tag holder and loads each entry's picturePath, with the
         * headimage drawable as the fallback.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder2 mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.item_sharemen, null);
                mViewHolder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
                convertView.setTag(mViewHolder); // 为view设置标签
            } else {
                mViewHolder = (ViewHolder2) convertView.getTag(); // 取出holder
            }
            PictureHelper.showPictureWithCustom(mViewHolder.img_pic, list.get(position).get("picturePath").toString(), R.drawable.headimage);
            return convertView;
        }

        class ViewHolder2 {
            ImageView img_pic;
        }
    }

    /**
     * Comment list rendered as one rich line per comment, with tappable segments. gposition is
     * only passed on to the spans; this screen always passes 0.
     */
    class MsgAdapter extends BaseAdapter {

        private List<Map<String, Object>> msgList;
        Context context;
        int gposition;
        String type;

        public MsgAdapter(int gposition, Context c,
                          List<Map<String, Object>> mlist, String type) {
            context = c;
            this.gposition = gposition;
            msgList = mlist;
            this.type = type;
        }

        /**
         * Starts at eight and drops to the list size when there are fewer. More than eight rows
         * appear only when type is "all". For example, 3 comments give 3, exactly 8 give 8, and 12
         * give 8, or 12 with "all".
         */
        @Override
        public int getCount() {
            int i = 8;
            if (msgList.size() > 8 && type.equals("all"))
                i = msgList.size();
            else if (msgList.size() < 8)
                i = msgList.size();
            return i;
        }

        @Override
        public Object getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds an HTML string with four anchors whose href values name the segment: username,
         * text, singstar and star. Html.fromHtml turns them into URLSpans. Each URLSpan is then
         * swapped for a MyclickSpan over the same range, so a tap is handled in the app by segment
         * name instead of opening a URL.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ImgTextWrapper wrapper;
            if (view == null) {
                wrapper = new ImgTextWrapper();
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.lv_item_item, null);
                wrapper.textView = (TextView) view.findViewById(R.id.textView1);
                view.setTag(wrapper);
            } else {
                wrapper = (ImgTextWrapper) view.getTag();
            }
            StringBuilder actionText = new StringBuilder();
            String creatName = msgList.get(position).get("createNickName").toString();
            String beReplyer = msgList.get(position).get("replyNickName").toString();
            String content = msgList.get(position).get("content").toString();
            String action = "";
            // An empty replyUserId marks a top-level comment, so the verb and target name are
            // blanked and only the author and content show. Otherwise the line reads author, the
            // reply verb, the target nickname, then the content.
            if (msgList.get(position).get("replyUserId").toString().equals("")) {
                beReplyer = "";
                action = "";
            } else {
                beReplyer = msgList.get(position).get("replyNickName").toString();
                action = "回复";
            }
            // Names and content are HTML-escaped before insertion, so characters such as < or & in
            // user text stay literal instead of becoming markup or extra links.
            actionText
                    .append("<a style=\"text-decoration:none;\" href='username'>"
                            + TextUtils.htmlEncode(creatName) + " </a>");
            actionText
                    .append("<a style=\"text-decoration:none;\" href='text'>"
                            + action + " </a>");
            actionText
                    .append("<a style=\text-decoration:none;\" href='singstar'> "
                            + TextUtils.htmlEncode(beReplyer) + "</a>");
            actionText.append("<a style=\"text-decoration:none;\" href='star'>"
                    + ": " + TextUtils.htmlEncode(content));
            // The image getter returns null, so any img tag resolves to no drawable.
            wrapper.textView.setText(Html.fromHtml(actionText.toString(),
                    new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            return null;
                        }
                    }, null));

            // This is set before the text is read back. A TextView with a movement method stores
            // its text as a Spannable, which the cast below relies on. LinkMovementMethod is also
            // what delivers taps to the clickable spans.
            wrapper.textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = wrapper.textView.getText();
            int ends = text.length();
            Spannable spannable = (Spannable) wrapper.textView.getText();
            URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
            // Copies the text and drops all of its spans, so only the MyclickSpans added in the
            // loop remain. Start and end offsets are read from the original spannable, whose text
            // matches the copy.
            SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(
                    text);
            stylesBuilder.clearSpans();
            // Each href string becomes the span's content, which MyclickSpan uses to choose its
            // color and action.
            for (URLSpan url : urlspan) {
                MyclickSpan myURLSpan = new MyclickSpan(url.getURL(), context,
                        wrapper.textView, gposition, position, msgList);
                stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
                        spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            wrapper.textView.setText(stylesBuilder);
            return view;
        }

        class ImgTextWrapper {
            TextView textView;
        }
    }

    /**
     * Clickable segment of one comment line, identified by the href value it was built from; it
     * also keeps the row position to look up that comment in mslist.
     */
    class MyclickSpan extends ClickableSpan {

        private String content;
        private Context context;
        private TextView textview;
        private int gposition, position;
        List<Map<String, Object>> mslist;

        MyclickSpan(String content, Context context, TextView textview,
                    int gposition, int position, List<Map<String, Object>> list) {
            this.content = content;
            this.context = context;
            this.textview = textview;
            this.gposition = gposition;
            this.position = position;
            mslist = list;
        }

        /**
         * Removes the underline. Author and target name segments are drawn in blue; the verb and
         * content segments use the content_ttq color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            if (content.equals("username")) {
                ds.setColor(getResources().getColor(
                        R.color.blue));
            } else if (content.equals("singstar")) {
                ds.setColor(getResources().getColor(
                        R.color.blue));
            } else
                ds.setColor(getResources().getColor(
                        R.color.content_ttq));
        }

        /**
         * Every segment acts the same way. If the comment's createUserId equals the stored user
         * id, the delete-comment dialog opens for its discussId. Otherwise the reply panel opens
         * addressed to that comment's author.
         */
        @Override
        public void onClick(View widget) {
            if (content.equals("username")) {
                if (Tools.getValue("userId").equals(mslist.get(position).get("createUserId").toString())) {
                    dialog = new DeletDisgussDialog(mContext, mslist.get(position).get("discussId").toString());
                    dialog.show();
                } else {
                    rl_parent.setVisibility(View.VISIBLE);
                    // beReplyer gets the author's user id, not the nickname, because getreplyData
                    // sends it unchanged as commentsReplyUser.
                    beReplyer = mslist.get(position).get("createUserId").toString();
                    reply_edt.requestFocus();
                    openKeboard(reply_edt);
                }
            } else if (content.equals("singstar")) {
                if (Tools.getValue("userId").equals(mslist.get(position).get("createUserId").toString())) {
                    dialog = new DeletDisgussDialog(mContext, mslist.get(position).get("discussId").toString());
                    dialog.show();
                } else {
                    rl_parent.setVisibility(View.VISIBLE);
                    beReplyer = mslist.get(position).get("createUserId").toString();
                    reply_edt.requestFocus();
                    openKeboard(reply_edt);
                }
            } else {
                if (Tools.getValue("userId").equals(mslist.get(position).get("createUserId").toString())) {
                    dialog = new DeletDisgussDialog(mContext, mslist.get(position).get("discussId").toString());
                    dialog.show();
                } else {
                    rl_parent.setVisibility(View.VISIBLE);
                    beReplyer = mslist.get(position).get("createUserId").toString();
                    reply_edt.requestFocus();
                    openKeboard(reply_edt);
                }
            }
        }
    }

    /**
     * Converts dp to pixels with the display density. Adding 0.0f does not round, so the cast
     * truncates: 83 dp at density 1.5 is 124.5, giving 124.
     */
    public int Dp2Px(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.0f);
    }

    /**
     * Grid of the note's own pictures, each drawn in a square cell.
     */
    public class MyImageAdapter extends BaseAdapter {
        List<Map<String, Object>> list;

        @Override
        public int getCount() {
            // Null-safe count; a missing or empty list shows no cells.
            return list == null ? 0 : list.size();
        }

        private LayoutInflater inflater = LayoutInflater.from(mContext);

        public MyImageAdapter(Context context, List<Map<String, Object>> list) {
            this.list = list;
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
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder2 mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder2();
                convertView = inflater.inflate(R.layout.item_ttqimgview, null);
                mViewHolder.img_pic = (ImageView) convertView
                        .findViewById(R.id.img_pic);
                convertView.setTag(mViewHolder); // 为view设置标签
            } else {
                mViewHolder = (ViewHolder2) convertView.getTag(); // 取出holder
            }
            // Height and width are both set to a third of wh[0] after subtracting 83 dp, so each
            // cell is square. For example, wh[0] = 1080 at density 3.0 gives (1080 - 249) / 3 =
            // 277 px.
            ViewGroup.LayoutParams para = (mViewHolder.img_pic).getLayoutParams();
            int[] wh = AbViewUtil.getDeviceWH(mContext);
            para.height = (wh[0] - Dp2Px(mContext, 83)) / 3;
            para.width = (wh[0] - Dp2Px(mContext, 83)) / 3;
            mViewHolder.img_pic.setLayoutParams(para);
            PictureHelper.showPictureWithSquare(mViewHolder.img_pic, list.get(position).get("picturePath").toString());
            return convertView;
        }

        class ViewHolder2 {
            LinearLayout ly;
            LinearLayout ll_picparent;
            ImageView img_pic;
        }
    }

    /**
     * Uses toggleSoftInput, which flips the keyboard state rather than forcing it open, so a call
     * while the keyboard already shows hides it. The EditText only supplies the context for the
     * system service.
     */
    private void openKeboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Static, so any Activity can be passed. It hides the soft keyboard through the window token
     * of that activity's content root.
     */
    public static void colseVirtualKeyboard(Activity activity) {
        View view = activity.getWindow().findViewById(android.R.id.content);
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Posts the praise request for the note. Like the other requests here, the URL is the server
     * address, a colon, the port, then the endpoint path.
     */
    public void initZan(String orumNoteId) {// 甜圈点赞
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl())
                .append(":").append(UrlConstants.getBcpServerPort())
                .append("/mobileInterface/donuts/updatePraiseStatu");
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, sbf.toString(),
                getZanData(orumNoteId), Zantener(), errorListener());
        executeRequest(request);
        Log.i("111111111", sbf.toString());
    }

    /**
     * Body holds the note id and the stored user id. If filling it throws, the method returns null
     * and the request is built with that null body.
     */
    private JSONObject getZanData(String forumNoteId) {// 甜圈点赞请求
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("forumNoteId", forumNoteId + "");
            jsonObject.put("userId", Tools.getValue("userId"));
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Results 0 and 2 are both handled the same way: the server message is shown and the detail
     * reloads, which is how the heart and praise row pick up the new state. Other results are
     * ignored. A reply missing result or message only reaches the catch.
     */
    private Response.Listener<JSONObject> Zantener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    if (jsonobject.getString("result").equals("0") || jsonobject.getString("result").equals("2")) {
                        Toast.makeText(mContext, jsonobject.getString("message").toString(),
                                Toast.LENGTH_SHORT).show();
                        initSweetCircleDetail(forumNoteId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts the comment or reply typed into reply_edt.
     */
    public void initReply(String orumNoteId, int type) {// 甜圈评论
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl())
                .append(":").append(UrlConstants.getBcpServerPort())
                .append("/mobileInterface/donuts/commentsReply");
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, sbf.toString(),
                getreplyData(orumNoteId), ReplyLisenler(), errorListener());
        executeRequest(request);
        Log.i("111111111", sbf.toString());
    }

    /**
     * Reads the input text and beReplyer at the moment the request is built, so the target must
     * already be set when send is tapped. replyUserType is always "0". For a top-level comment,
     * commentsReplyUser is sent as an empty string.
     */
    private JSONObject getreplyData(String forumNoteId) {// 评论请求
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("noteId", forumNoteId + "");
            jsonObject.put("replyUserType", "0");
            jsonObject.put("commentsReplyContent", reply_edt.getText().toString() + "");
            jsonObject.put("commentsReplyUser", beReplyer);
            jsonObject.put("userId", Tools.getValue("userId"));
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Only result 0 clears the panel: it hides it, empties the input and reply target, closes the
     * keyboard and reloads the detail. Any other result leaves the typed text in place. A response
     * without a result key is ignored.
     */
    private Response.Listener<JSONObject> ReplyLisenler() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                if (jsonobject.has("result")) {
                    try {
                        if (jsonobject.getString("result").toString().equals("0")) {
                            rl_parent.setVisibility(View.GONE);
                            reply_edt.setText("");
                            beReplyer = "";
                            colseVirtualKeyboard(ReplyListDetailActivity.this);
                            initSweetCircleDetail(forumNoteId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Loads the note detail. It runs on start and after a successful praise, reply or comment
     * deletion, so every change is shown from server data.
     */
    public void initSweetCircleDetail(String forumNoteId) {// 甜圈详情
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl())
                .append(":").append(UrlConstants.getBcpServerPort())
                .append("/mobileInterface/donuts/forumNoteView");
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, sbf.toString(),
                putSweetCircleData(forumNoteId), SweetCircleDataLisenler(),
                errorListener());
        executeRequest(request);
        Log.i("111111111", sbf.toString());
    }

    /**
     * Body carries the note id, the noteSource from the Intent and the stored user id; a failure
     * while filling it returns null.
     */
    private JSONObject putSweetCircleData(String forumNoteId) {// 甜圈详情请求
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("forumNoteId", forumNoteId + "");
            jsonObject.put("noteSource", noteSource);
            jsonObject.put("userId", Tools.getValue("userId"));
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Parses the detail reply into the three lists, fills the header and share values, then calls
     * setView.
     */
    private Response.Listener<JSONObject> SweetCircleDataLisenler() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject res) {
                // The lists are replaced, not cleared. Adapters already attached keep showing the
                // previous data until setView attaches new adapters over these lists.
                plist = new ArrayList<Map<String, Object>>();
                eulogizeList = new ArrayList<Map<String, Object>>();
                replyList = new ArrayList<Map<String, Object>>();
                try {
                    // Result 2, or a data value equal to the text null, hides the whole content
                    // frame. data is read whenever result is not 2, so a response lacking data
                    // ends the handler in the catch.
                    if (res.getString("result").toString().equals("2") || res.getString("data").toString().equals("null")) {
                        parentView.setVisibility(View.GONE);
                    }
                    if (res.getString("result").toString().equals("0")) {
                        JSONObject jsonobject = res.getJSONObject("data");
                        // Only pictures whose path is longer than one character are kept. A
                        // missing notePictureList throws and stops the whole update.
                        JSONArray pictureArray = jsonobject.getJSONArray("notePictureList");
                        for (int j = 0; j < pictureArray.length(); j++) {
                            Map<String, Object> picture = new HashMap<String, Object>();
                            JSONObject pictureObj = pictureArray.getJSONObject(j);
                            if (pictureObj.has("picturePath")) {
                                if (pictureObj.getString("picturePath").length() > 1) {
                                    picture.put("picturePath", pictureObj.getString("picturePath"));
                                    plist.add(picture);
                                }
                            }
                        }
                        // Each comment object is flattened into a map, with every value read
                        // through getString, so numbers and nested values arrive in string form.
                        if (jsonobject.has("discussList")) {
                            JSONArray ja = jsonobject.getJSONArray("discussList");
                            for (int k = 0; k < ja.length(); k++) {
                                JSONObject jo = ja.getJSONObject(k);
                                Map<String, Object> map = new HashMap<String, Object>();
                                Iterator<String> keys = jo.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    String value = jo.getString(key);
                                    map.put(key, value);
                                }
                                replyList.add(map);
                            }
                        }
                        // Praise entries follow the same path length rule; praisedUserId is read
                        // only for the entries that are kept.
                        if (jsonobject.has("praiseList")) {
                            JSONArray praiseArray = jsonobject.getJSONArray("praiseList");
                            for (int j = 0; j < praiseArray.length(); j++) {
                                Map<String, Object> praise = new HashMap<String, Object>();
                                JSONObject praiseObj = praiseArray.getJSONObject(j);
                                if (praiseObj.has("picturePath")) {
                                    if (praiseObj.getString("picturePath").length() > 1) {
                                        praise.put("picturePath", praiseObj.getString("picturePath"));
                                        praise.put("praisedUserId", praiseObj.getString("praisedUserId"));
                                        eulogizeList.add(praise);
                                    }
                                }
                            }
                            // The header, share values and setView all run inside the praiseList
                            // check, so they update only when the data contains praiseList. The
                            // delete icon shows only when the note's userId equals the stored user
                            // id.
                            if (Tools.getValue("userId").equals(jsonobject.get("userId").toString())) {
                                img_delet.setVisibility(View.VISIBLE);
                            } else {
                                img_delet.setVisibility(View.GONE);
                            }
                            author_name.setText(jsonobject.getString("nickName").toString());
                            content.setText(jsonobject.getString("content").toString());
                            loacation.setText(jsonobject.getString("currentPosition").toString());
                            publishtime.setText(jsonobject.getString("howLong").toString());
                            PictureHelper.showPictureWithCustom(img_headpic,
                                    jsonobject.get("userPicturePath").toString(), R.drawable.headimage);
                            shareTitle = jsonobject.getString("nickName").toString();
                            shareContent = jsonobject.getString("content").toString();
                            // The first kept picture becomes the share image. With no pictures,
                            // plist is empty and the share icon uses showShare, which sends no
                            // image.
                            if (plist.size() > 0) {
                                shareImage = plist.get(0).get("picturePath").toString();
                            } else {
                                shareImage = "";
                            }
                            shareUrl = "";
                            setView();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Hides the reply panel when it is in the activated state; otherwise normal back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        if (rl_parent.isActivated()) {
            rl_parent.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * While the reply panel is visible, any key press only hides it and returns false without
     * calling the superclass; otherwise the superclass decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (rl_parent.getVisibility() == View.VISIBLE) {
            this.rl_parent.setVisibility(View.GONE);
            flag = false;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Confirm dialog without a title for deleting the note with the given id. Its buttons dismiss
     * the activity's dialog field, which onClick sets to this instance just before showing it.
     */
    public class MyDeletDialog extends Dialog {
        String id = "";

        public MyDeletDialog(Context context, String id) {
            super(context);
            this.id = id;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_delet);
            TextView tv_yes = (TextView) findViewById(R.id.yes);
            TextView tv_no = (TextView) findViewById(R.id.no);
            tv_yes.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Sends the delete request before dismissing; DeletLisener closes the activity
                    // on success.
                    initDelet(id);
                    dialog.dismiss();

                }
            });
            tv_no.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });
        }
    }

    /**
     * Posts the note deletion request.
     */
    public void initDelet(String orumNoteId) {// 删除甜圈
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl())
                .append(":").append(UrlConstants.getBcpServerPort())
                .append("/mobileInterface/donuts/deleteNote");
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, sbf.toString(), getDelet(orumNoteId),
                DeletLisener(), errorListener());
        executeRequest(request);
        Log.i("111111111", sbf.toString());
    }

    /**
     * Body holds the note id and the stored user id; it is null if filling it throws.
     */
    private JSONObject getDelet(String forumNoteId) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("forumNoteId", forumNoteId + "");
            jsonObject.put("userId", Tools.getValue("userId"));
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Only result 0 finishes the activity; other results leave the screen as it is.
     */
    private Response.Listener<JSONObject> DeletLisener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    if (jsonobject.getString("result").equals("0")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Passes the three SHARE_MEDIA targets listed here to the base activity's showShareContent,
     * without an image.
     */
    public void showShare(String shareTitle, String shareContent, String targetUrl) {
        SHARE_MEDIA[] shareMedia = new SHARE_MEDIA[]{SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
        showShareContent(shareMedia, shareTitle, shareContent, targetUrl);
    }

    /**
     * Same targets as showShare, with an image URL added.
     */
    public void showShare2(String shareTitle, String shareContent, String targetUrl, String imgUrl) {
        SHARE_MEDIA[] shareMedia = new SHARE_MEDIA[]{SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
        showShareContent(shareMedia, shareTitle, shareContent, targetUrl, imgUrl);
    }

    /**
     * Confirm dialog for deleting one comment by discussId. It reuses the note delete layout and
     * replaces its content text. This screen calls only the two-argument constructor.
     */
    public class DeletDisgussDialog extends Dialog {
        String id = "";
        String noteId;
        String noteSource;
        int type = -1;
        int position;

        public DeletDisgussDialog(Context context, String id) {
            super(context);
            this.id = id;
        }

        public DeletDisgussDialog(Context context, String id, int type) {
            super(context);
            this.id = id;
            this.type = type;
        }

        public DeletDisgussDialog(Context context, String id, int type, int position, String noteId, String noteSource) {
            super(context);
            this.id = id;
            this.type = type;
            this.noteId = noteId;
            this.position = position;
            this.noteSource = noteSource;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_delet);
            TextView tv_yes = (TextView) findViewById(R.id.yes);
            TextView tv_no = (TextView) findViewById(R.id.no);
            TextView tv_content = (TextView) findViewById(R.id.content);
            tv_content.setText("确认删除这条评论？");
            tv_yes.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Sends the delete request with the stored discussId; on success
                    // DeletDisgussLisener reloads the detail.
                    initDeletDisguss(id);
                    dialog.dismiss();
                }
            });
            tv_no.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });
        }
    }

    /**
     * Posts the comment deletion request for one discussId.
     */
    public void initDeletDisguss(String disgussId) {// 删除评论
        StringBuffer sbf = new StringBuffer();
        sbf.append(UrlConstants.getBcpServerUrl())
                .append(":").append(UrlConstants.getBcpServerPort())
                .append("/mobileInterface/donuts/deleteDiscuss");
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, sbf.toString(), getDeletDisguss(disgussId),
                DeletDisgussLisener(), errorListener());
        executeRequest(request);
        Log.i("111111111", sbf.toString());
    }

    /**
     * Body carries only the discussId, with no user id, unlike the other request bodies here.
     */
    private JSONObject getDeletDisguss(String disgussId) {
        JSONObjectUtil jsonObject = new JSONObjectUtil();
        try {
            jsonObject.put("discussId", disgussId);
            Log.i("1111", jsonObject + "");
        } catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Result 0 reloads the detail so the deleted comment leaves the list; other results change
     * nothing.
     */
    private Response.Listener<JSONObject> DeletDisgussLisener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonobject) {
                try {
                    if (jsonobject.getString("result").equals("0")) {
                        initSweetCircleDetail(forumNoteId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
