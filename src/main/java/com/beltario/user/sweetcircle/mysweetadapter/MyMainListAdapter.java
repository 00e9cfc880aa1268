/*
 * Builds each row of the user's own post list: author, text, location, pictures, likes and
 * comments. Replies over eight and like avatars over seven are collapsed. For replies the expanded
 * state is kept on the post itself as replyType "all"; for likes it is kept in picposion, which
 * allows only one expanded row at a time. Every action calls back into MySweetCircleMainActivity,
 * and reflash repaints the list. updateView and updateView2 swap in fresh reply or like lists and
 * rebind just the visible row.
 */
package com.beltario.user.sweetcircle.mysweetadapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltario.user.R;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.sweetcircle.activity.MySweetCircleMainActivity;
import com.beltario.user.sweetcircle.data.PicListData;
import com.beltario.user.sweetcircle.data.ReplyListData;
import com.beltario.user.sweetcircle.data.SweetCircleMainListData;
import com.beltario.user.sweetcircle.data.ZanListData;
import com.beltario.user.util.PictureHelper;
import com.beltario.user.util.Tools;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.ScrollViewIncludeListView;

import java.util.List;

/**
 * 我的甜甜圈列表: 每行一条帖子, 带图片, 点赞头像 (收起时 7 个) 和评论 (收起时 8 条);
 * 评论, 点赞, 删除, 分享和复制交给 MySweetCircleMainActivity
 */
public class MyMainListAdapter extends BaseAdapter {

	private Context context;
	private MySweetCircleMainActivity activity;
	private List<SweetCircleMainListData> list;
	// 展开全部点赞头像的行, -1 为没有
	private int picposion = -1;

	public MyMainListAdapter(Context context, List<SweetCircleMainListData> list, PullToRefreshListView mainListView) {
		this.context = context;
		// The context must be a MySweetCircleMainActivity; any other context throws
		// ClassCastException here.
		this.activity = (MySweetCircleMainActivity) context;
		this.list = list;
	}

	public void setlist(List<SweetCircleMainListData> list) {
		// Only swaps the reference; the caller must refresh the list itself.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ttqlist_list, null);
		}
		// getReplyList and getZanList are read below without null checks, so every post must carry
		// lists, even empty ones.
		final SweetCircleMainListData data = list.get(position);
		final List<PicListData> plist = data.getPicList();
		final TextView content = (TextView) convertView.findViewById(R.id.content);
		((TextView) convertView.findViewById(R.id.author_name)).setText(data.getNickName());
		content.setText(data.getContent());
		((TextView) convertView.findViewById(R.id.classify)).setText(data.getLabelName());
		((TextView) convertView.findViewById(R.id.publishtime)).setText(data.getHowLong());
		// isShow 为 "0" 时显示位置
		boolean located = "0".equals(data.getIsShow());
		((TextView) convertView.findViewById(R.id.loacation)).setText(located ? data.getCurrentPosition() : "");
		convertView.findViewById(R.id.location_img).setVisibility(located ? View.VISIBLE : View.GONE);
		// The delete icon appears only when the post's userId equals the stored current userId.
		convertView.findViewById(R.id.img_delet).setVisibility(
				Tools.getValue("userId").equals(data.getUserId()) ? View.VISIBLE : View.GONE);
		PictureHelper.showPictureWithCustom((ImageView) convertView.findViewById(R.id.img_headpic2),
				data.getUserPicturePath(), R.drawable.headimage);

		ScrollViewIncludeListView gv_img = (ScrollViewIncludeListView) convertView.findViewById(R.id.gv_img);
		gv_img.setAdapter(new MySweetImageListAdapter(context, plist));
		gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The full path array goes to the viewer along with the tapped path, so it can
				// page through all pictures starting from the one tapped.
				String[] urls = new String[plist.size()];
				for (int i = 0; i < urls.length; i++) {
					urls[i] = plist.get(i).getPicturePath();
				}
				Intent it = new Intent(context, ShowNetWorkImageActivity.class);
				it.putExtra("urls", urls);
				it.putExtra("nowImage", urls[index]);
				context.startActivity(it);
			}
		});
		convertView.findViewById(R.id.img_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty strings and the trailing 1 are passed through unchanged to the
				// activity, which decides what they mean.
				activity.showReplyPopWindow(data.getForumNoteId(), "", "", data.getNoteSource(), position, 1);
			}
		});
		convertView.findViewById(R.id.img_zan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.initZan(data.getForumNoteId(), data.getNoteSource(), position, 2);
			}
		});
		convertView.findViewById(R.id.img_delet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The -1 is passed through unchanged to showDeletDialog.
				activity.showDeletDialog(data.getForumNoteId(), -1);
			}
		});
		convertView.findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 有图片时带第一张图片分享
				if (plist != null && plist.size() > 0) {
					activity.showShare2(data.getContent(), "", UrlConstants.getDownLoadUrl(), plist.get(0).getPicturePath());
				} else {
					activity.showShare(data.getContent(), "", UrlConstants.getDownLoadUrl());
				}
			}
		});
		content.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				activity.showCopyDialog(content.getText().toString());
				// Returning false leaves the long click unconsumed, so other handlers can still
				// receive it.
				return false;
			}
		});

		// 评论: 多于 8 条时先显示 8 条, 可展开和收起
		List<ReplyListData> replyList = data.getReplyList();
		boolean allReply = "all".equals(data.getReplyType());
		LinearLayout ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
		// Rows are recycled, so old reply views must be removed before new ones are added.
		ll_reply.removeAllViews();
		// With 10 replies collapsed the loop adds 8 rows and shows moreReply; after the tap
		// replyType becomes "all", so 10 rows are added and lessReply is shown.
		for (int i = 0; i < (allReply ? replyList.size() : Math.min(8, replyList.size())); i++) {
			ll_reply.addView(replyView(position, i, replyList));
		}
		View moreReply = convertView.findViewById(R.id.moreReply);
		View lessReply = convertView.findViewById(R.id.lessReply);
		moreReply.setVisibility(replyList.size() > 8 && !allReply ? View.VISIBLE : View.GONE);
		lessReply.setVisibility(replyList.size() > 8 && allReply ? View.VISIBLE : View.GONE);
		View.OnClickListener toggleReply = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is stored on the data item, so it survives row recycling; reflash then
				// redraws every row.
				data.setReplyType(v.getId() == R.id.moreReply ? "all" : "");
				activity.reflash();
			}
		};
		moreReply.setOnClickListener(toggleReply);
		lessReply.setOnClickListener(toggleReply);

		// 点赞头像: 多于 7 个时先显示 7 个, 可展开和收起
		List<ZanListData> zanList = data.getZanList();
		// Only one row can be expanded: tapping morepic on row 4 sets picposion to 4, which
		// collapses any row expanded before.
		boolean allPic = picposion == position;
		((ScrollViewIncludeListView) convertView.findViewById(R.id.gv_shareman))
				.setAdapter(new MySweetZanListAdapter(context, allPic ? "all" : "", zanList));
		convertView.findViewById(R.id.rl_share).setVisibility(zanList.size() > 0 ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.line).setVisibility(zanList.size() > 0 ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.ll_share).setVisibility(
				zanList.size() > 0 || replyList.size() > 0 ? View.VISIBLE : View.GONE);
		View morepic = convertView.findViewById(R.id.morepic);
		View lesspic = convertView.findViewById(R.id.lesspic);
		morepic.setVisibility(zanList.size() > 7 && !allPic ? View.VISIBLE : View.GONE);
		// lesspic depends only on the expanded flag, so it can show even when there are 7 or fewer
		// likes.
		lesspic.setVisibility(allPic ? View.VISIBLE : View.GONE);
		View.OnClickListener togglePic = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picposion = v.getId() == R.id.morepic ? position : -1;
				activity.reflash();
			}
		};
		morepic.setOnClickListener(togglePic);
		lesspic.setOnClickListener(togglePic);

		boolean praised = false;
		for (ZanListData zan : zanList) {
			// OR-ing over every like leaves praised true if any entry belongs to the current user.
			praised |= Tools.getValue("userId").equals(zan.getPraisedUserId());
		}
		((ImageView) convertView.findViewById(R.id.img_zan)).setImageResource(praised ? R.drawable.heart : R.drawable.hearthui);
		return convertView;
	}

	/**
	 * 一条评论: "昵称 [回复 昵称]: 内容", 各段点击交给 MyclickSpan
	 */
	private View replyView(int position, int index, List<ReplyListData> replyList) {
		View view = LayoutInflater.from(context).inflate(R.layout.lv_item_item, null);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		ReplyListData reply = replyList.get(index);
		SpannableStringBuilder text = new SpannableStringBuilder();
		// For "Ann reply Bob: hi" the spans are "Ann " as username, "reply " as text, "Bob" as
		// singstar and ": hi" as star, each handed to its own MyclickSpan.
		append(text, reply.getCreateNickName() + " ", "username", textView, position, index, replyList);
		if (!"".equals(reply.getReplyUserId())) {
			append(text, context.getString(R.string.ttq_reply) + " ", "text", textView, position, index, replyList);
			append(text, reply.getReplyNickName(), "singstar", textView, position, index, replyList);
		}
		append(text, ": " + reply.getContent(), "star", textView, position, index, replyList);
		textView.setText(text);
		// LinkMovementMethod is what routes taps inside the text to the click spans.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		return view;
	}

	private void append(SpannableStringBuilder text, String part, String type, TextView textView, int position,
			int index, List<ReplyListData> replyList) {
		// start is the length before the append, so the span covers exactly the new part;
		// EXCLUSIVE_EXCLUSIVE keeps text later inserted at its edges outside the span.
		int start = text.length();
		text.append(part);
		text.setSpan(new MyclickSpan(type, context, textView, position, index, replyList, list), start, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * 评论或删除评论后: 换上这条帖子新的评论和点赞, 重画这一行
	 */
	public void updateView(int position, SweetCircleMainListData map, PullToRefreshListView mlistView) {
		// Replaces only the reply list, then delegates so that the like list is replaced and the
		// row redrawn as well.
		list.get(position).setReplyList(map.getReplyList());
		updateView2(position, map, mlistView);
	}

	/**
	 * 点赞后: 换上这条帖子新的点赞, 重画这一行
	 */
	public void updateView2(int position, SweetCircleMainListData map, PullToRefreshListView mlistView) {
		list.get(position).setZanList(map.getZanList());
		ListView listView = mlistView.getRefreshableView();
		// Maps the list position to a child index: position 5 with 1 header and first visible
		// position 3 gives child 3.
		View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
		// An off-screen row gives null and is skipped; it picks up the new data from list the next
		// time getView binds it.
		if (row != null) {
			// Rebinding the existing row view updates it in place without notifying the whole
			// adapter.
			getView(position, row, listView);
		}
	}
}
