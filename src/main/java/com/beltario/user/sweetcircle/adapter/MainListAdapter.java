package com.beltario.user.sweetcircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.beltario.user.R;
import com.beltario.user.image.ShowNetWorkImageActivity;
import com.beltario.user.sweetcircle.activity.NewSweetCircleMainActivity;
import com.beltario.user.sweetcircle.data.PicListData;
import com.beltario.user.sweetcircle.data.ReplyListData;
import com.beltario.user.sweetcircle.data.SweetCircleMainListData;
import com.beltario.user.sweetcircle.data.ZanListData;
import com.beltario.user.util.AbStrUtil;
import com.beltario.user.util.Tools;
import com.beltario.user.util.Until;
import com.beltario.user.util.UrlConstants;
import com.beltario.user.view.CircleImageView;
import com.beltario.user.view.ScrollViewIncludeListView;
import com.beltario.user.view.ScrollViewIncludeListView2;

import java.util.List;

public class MainListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;

	private List<SweetCircleMainListData> list;// 数据集合

	NewSweetCircleMainActivity activity;

	private String replyType = "";

	String showType = "";

	int uopdateposition = -1;



	boolean showAllReply = true;

	boolean showAllpic =  true;

	int picposion = -1;
	
	private boolean isallcontent = false;

	// 初始化适配器数据
	public MainListAdapter(Context mContext, List<SweetCircleMainListData> mainlist, PullToRefreshListView mainListView) {
		context = mContext;
		layoutInflater = LayoutInflater.from(context);
		list = mainlist;
		// The context must be a NewSweetCircleMainActivity, or this cast throws
		// ClassCastException.
		activity = (NewSweetCircleMainActivity) context;
		
		bitmapUtils = new BitmapUtils(mContext);
		// The last argument is 1024 * 1024 * 100 = 104,857,600 bytes, that is 100 MB, under the SD
		// path. Cache file names are MD5 hashes of the URL.
		bitmapUtils = new BitmapUtils(mContext,Until.getSDPath().getAbsolutePath(),30,1024 * 1024 * 100);
		bitmapUtils.configDefaultLoadingImage(mContext.getResources().getDrawable(R.drawable.headimage));
		bitmapUtils.configDefaultLoadFailedImage(mContext.getResources().getDrawable(R.drawable.headimage));
		bitmapUtils.configMemoryCacheEnabled(true);
		// At most three images load at the same time.
		bitmapUtils.configThreadPoolSize(3);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configDiskCacheFileNameGenerator(new MD5FileNameGenerator());
		this.mainListView = mainListView;

	}
	/**
	 * Only the reference is swapped. The list view shows the new data after notifyDataSetChanged.
	 */
	public void setlist(List<SweetCircleMainListData> mainlist) {

		list = mainlist;
	}

	BitmapUtils bitmapUtils;

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position, so it changes when items move.
		return position;
	}

	PullToRefreshListView mainListView;

	/**
	 * list_reply is looked up in updateView, not when the row is inflated.
	 */
	class ViewHolder{
		
		TextView author_name;
		CircleImageView img_headpic;
		ScrollViewIncludeListView gv_img;
		ScrollViewIncludeListView gv_shareman;
		TextView content;
		
		ImageView morepic;
		
		TextView loacation;
		TextView moreReply;

		TextView classify;
		TextView publishtime;
		ImageView img_comment;
		ImageView img_zan;
		ImageView img_delet;
		ImageView img_share;
		
		RelativeLayout rl_share;
		LinearLayout ll_share;
		
		ImageView location_img;
		
		TextView line;
		TextView lessReply;
		
		ImageView lesspic;
		TextView moreContent;
		LinearLayout ll_reply;
		ScrollViewIncludeListView2 list_reply;
		View bottomView;


	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_ttqlist_list, null);
			holder.author_name = (TextView) convertView.findViewById(R.id.author_name);
			holder.img_headpic = (CircleImageView) convertView.findViewById(R.id.img_headpic2);
			holder.gv_img = (ScrollViewIncludeListView) convertView.findViewById(R.id.gv_img);
			holder.gv_shareman = (ScrollViewIncludeListView) convertView.findViewById(R.id.gv_shareman);

			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.morepic = (ImageView) convertView.findViewById(R.id.morepic);
			holder.loacation = (TextView) convertView.findViewById(R.id.loacation);
			holder.moreReply = (TextView) convertView.findViewById(R.id.moreReply);
			holder.classify = (TextView) convertView.findViewById(R.id.classify);
			holder.publishtime = (TextView) convertView.findViewById(R.id.publishtime);
			holder.img_comment = (ImageView) convertView.findViewById(R.id.img_comment);
			holder.img_zan = (ImageView) convertView.findViewById(R.id.img_zan);
			holder.img_delet = (ImageView) convertView.findViewById(R.id.img_delet);
			holder.img_share = (ImageView) convertView.findViewById(R.id.img_share);
			holder.rl_share = (RelativeLayout) convertView.findViewById(R.id.rl_share);
			holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
			holder.location_img = (ImageView) convertView.findViewById(R.id.location_img);
			holder.line = (TextView) convertView.findViewById(R.id.line);
			holder.lessReply = (TextView) convertView.findViewById(R.id.lessReply);
			holder.lesspic = (ImageView) convertView.findViewById(R.id.lesspic);
			holder.moreContent = (TextView) convertView.findViewById(R.id.morecontent);
			holder.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// With an empty list the inflated row is returned without data.
		if(list.size()>0){
			// The delete button appears only on the current user's own posts.
			if(Tools.getValue("userId").equals(list.get(position).getUserId())){
				holder.img_delet.setVisibility(View.VISIBLE);
			}else{
				holder.img_delet.setVisibility(View.GONE);
			}
			holder.author_name.setText(list.get(position).getNickName());
			holder.content.setText(list.get(position).getContent());
			holder.classify.setText(list.get(position).getLabelName());
			// The location text and icon appear only when isShow is "0". Otherwise both are
			// cleared, so a recycled row drops the old location.
			if(list.get(position).getIsShow().equals("0")&&list.get(position).getIsShow().toString().length()>=1){
				
				holder.loacation.setText(list.get(position).getCurrentPosition());
				holder.location_img.setVisibility(View.VISIBLE);
			}else{
				holder.loacation.setText("");
				holder.location_img.setVisibility(View.GONE);
			}
			
			holder.publishtime.setText(list.get(position).getHowLong());


			if (!AbStrUtil.isEmpty(list.get(position).getUserPicturePath())) {
				bitmapUtils.display(holder.img_headpic,list.get(position).getUserPicturePath());
			} else {
				bitmapUtils.display(holder.img_headpic,"");
			}

			holder.img_comment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					activity.showReplyPopWindow(list.get(position).getForumNoteId(), "", "", list.get(position).getNoteSource(), position, 1);
				}
			});
			holder.img_zan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					activity.initZan(list.get(position).getForumNoteId(), list.get(position).getNoteSource(), position, 2);
				}
			});
			holder.img_delet.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					activity.showDeletDialog(list.get(position).getForumNoteId(), -1);
				}
			});

			holder.content.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					activity.showCopyDialog(holder.content.getText().toString());
					
					// Returning false leaves the long click unconsumed, so other long-click
					// handling still runs after the copy dialog.
					return false;
				}
			});
			// The expand button shows only when the content is longer than five lines, counted
			// once the text has been laid out.
			holder.content.post(new Runnable() {
				@Override
				public void run() {
					if(holder.content.getLineCount()>5){
						holder.moreContent.setVisibility(View.VISIBLE);
					}else{
						holder.moreContent.setVisibility(View.GONE);

					}
				}
			});
			holder.moreContent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isallcontent is one flag for all rows. Each click flips it, whichever row is
					// clicked: the first click sets 5 lines and "查看更多", the next sets 100 lines
					// and "收起".
					if(!isallcontent){
						holder.content.setMaxLines(5);
						holder.moreContent.setText("查看更多");
						isallcontent = true;
					}else{
						holder.content.setMaxLines(100);
						holder.moreContent.setText("收起");
						isallcontent = false;
					}
				}
			});
			final List<PicListData> plist = list.get(position).getPicList();

		

			holder.img_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// With at least one picture, the first one is shared with the text. Otherwise
					// the text and download URL are shared alone.
					if(plist!=null&&plist.size()>0){
					
						activity.showShare2(list.get(position).getContent(),"",UrlConstants.getDownLoadUrl(),plist.get(0).getPicturePath());
						
						Log.i("11111111", plist.get(0).getPicturePath()+"");
					}else{
						activity.showShare(list.get(position).getContent(),"",UrlConstants.getDownLoadUrl());
					}
					
					
				}
			});

			MyImageListAdapter mladapter = new MyImageListAdapter(context, plist);
			holder.gv_img.setAdapter(mladapter);

			holder.gv_img.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
					Intent it = new Intent(context, ShowNetWorkImageActivity.class);
					// Passes every picture path, plus the tapped one as nowImage, so the viewer
					// can page through them all.
					String[] strings = new String[plist.size()];
					int j = plist.size();
					for (int i = 0; i < j; i++) {
						strings[i] = plist.get(i).getPicturePath();
					}

					it.putExtra("urls", strings);
					it.putExtra("nowImage", plist.get(index).getPicturePath());
					context.startActivity(it);
				}
			});

			// replyType is one field shared by all rows and is overwritten on each bind.
			// updateView reads this field, not the row's data.
			replyType = list.get(position).getReplyType();
			showType = "";
			
			final List<ReplyListData> replyList = list.get(position).getReplyList();
			
			
			// Only an empty replyType limits the list: with 12 replies and "" the first 8 are
			// shown; with "all" all 12 are shown.
			final int size = replyType.equals("")&&replyList.size()>8?8:replyList.size();

			// A recycled row still holds the previous item's reply views, so they are cleared
			// before rebuilding.
			holder.ll_reply.removeAllViews();
			for (int i = 0; i < size; i++) {
				
					LayoutInflater inflater = LayoutInflater.from(context);
					final View view = inflater.inflate(R.layout.lv_item_item, null);
					TextView textView = (TextView)view.findViewById(R.id.textView1);
					StringBuilder builder = new StringBuilder();
					String text = "";
					String text2 = "";
					String text3 = "";
					String text4 = "";
					
					
					String creatName = replyList.get(i).getCreateNickName().toString();
					
					String replyUserId = replyList.get(i).getReplyUserId().toString();
					String replyUserNickName = replyList.get(i).getReplyNickName().toString();
					String reply = replyList.get(i).getContent();

					// A non-empty reply target adds "回复" and the target's nickname. Otherwise
					// those two parts stay empty and only author and content remain.
					if (!replyUserId.equals("")) {
						text = creatName;
						text2 = "回复";
						text3 = replyList.get(i).getReplyNickName().toString();
						text4 = reply;
					} else {
						text = creatName;
						text2 = "";
						text3 = "";
						text4 = reply;
					}
					
					
					// Each anchor's href ('username', 'text', 'singstar', 'star') is the tag
					// MyclickSpan gets back from getURL(). Nicknames and reply text go through
					// htmlEncode, so a '<' or '&' in them stays plain text.
					builder.append("<a style=\"text-decoration:none;\" href='username'>  "+ TextUtils.htmlEncode(text) + "   </a>");
					builder.append("<a style=\"text-decoration:none;\" href='text'>" + text2 + " </a>");
					builder.append("<a style=\text-decoration:none;\" href='singstar'>   " + TextUtils.htmlEncode(text3) + "  </a>");
					builder.append("<a style=\"text-decoration:none;\" href='star'>: " + TextUtils.htmlEncode(text4));
					
					// The ImageGetter returns null, so any img tag in a reply loads no picture.
					textView.setText(Html.fromHtml(builder.toString(), new ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							return null;
						}
					}, null));
					textView.setMovementMethod(LinkMovementMethod.getInstance());
					
					CharSequence text5 = textView.getText();
					int ends = text5.length();
					// This cast depends on setMovementMethod having run first. That call makes the
					// TextView hold its text as a Spannable, so the spans from fromHtml can be
					// read back here.
					Spannable sp = (Spannable) textView.getText();
					URLSpan[] urlspan = sp.getSpans(0, ends,URLSpan.class);
					// Copies the text, drops every span, then puts a MyclickSpan over each former
					// URLSpan range. Taps then reach MyclickSpan, which gets the href tag, the row
					// position and the reply index, instead of a URLSpan.
					SpannableStringBuilder spannalbe = new SpannableStringBuilder(text5);
					spannalbe.clearSpans();
					
					for (URLSpan url : urlspan){
						
						MyclickSpan myURLSpan = new MyclickSpan(url.getURL(),context,textView,position,i,replyList,list);
						spannalbe.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					
					
					textView.setText(spannalbe);
					
					holder.ll_reply.addView(view);
			}


			// 展开全部回复按钮
			holder.moreReply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The field and the row's data are both set before updateView runs, because
					// updateView takes the reply cap from the field.
					uopdateposition = position;
					replyType = "all";
					list.get(position).setReplyType("all");
					holder.moreReply.setVisibility(View.GONE);
					holder.lessReply.setVisibility(View.VISIBLE);
					updateView(position, list.get(position), mainListView);

				}
			});
			holder.lessReply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					uopdateposition = position;
					replyType = "";
					list.get(position).setReplyType("");
					holder.moreReply.setVisibility(View.VISIBLE);
					holder.lessReply.setVisibility(View.GONE);
					updateView(position, list.get(position), mainListView);

				}
			});

			// "More" appears only above 8 replies while not expanded. "Less" appears from 8
			// replies when expanded, so exactly 8 with "all" shows it.
			if (replyList.size() > 8&&!replyType.equals("all")) {
				holder.moreReply.setVisibility(View.VISIBLE);
			} else {
				holder.moreReply.setVisibility(View.GONE);
			}
			
			
			
			if (replyList.size() >= 8 && replyType.equals("all")) {
				holder.lessReply.setVisibility(View.VISIBLE);
				
			} else {
				holder.lessReply.setVisibility(View.GONE);
			}
			
			holder.morepic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stores which row to expand and asks the activity to refresh, so the change
					// shows on the next bind.
					showAllpic = true;
					picposion = position;
					activity.reflash();
				}
			});

			holder.lesspic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showAllpic = false;
					picposion = position;
					activity.reflash();
				}
			});

		
			final List<ZanListData> shareMenPicList = list.get(position).getZanList();


			// Likes from 1 to 7 show the row without the "more" arrow, 0 hides it, and 8 or more
			// show both. For example, 9 likes show the arrow.
			if(shareMenPicList.size()<=7&&shareMenPicList.size()>0){
				holder.morepic.setVisibility(View.GONE);
				holder.rl_share.setVisibility(View.VISIBLE);
			}else if(shareMenPicList.size()<=0){
				holder.rl_share.setVisibility(View.GONE);
				holder.morepic.setVisibility(View.GONE);
			}else{
				holder.rl_share.setVisibility(View.VISIBLE);
				holder.morepic.setVisibility(View.VISIBLE);
			}
			
			// The separator line appears only when there are likes. ll_share is hidden only when
			// likes and replies are both empty. With no likes the middle branch always applies,
			// since a size is never negative.
			if(shareMenPicList.size()<=0&&replyList.size()<=0){
				holder.ll_share.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
			}else if(shareMenPicList.size()<=0&&replyList.size()>=0){
				holder.line.setVisibility(View.GONE);
				holder.ll_share.setVisibility(View.VISIBLE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
				holder.ll_share.setVisibility(View.VISIBLE);
			}

			// Only the row in picposion can be expanded, and only while showAllpic is true.
			// showType "all" goes to ZanListAdapter.
			if(picposion==position&&showAllpic){
				showType = "all";
				holder.morepic.setVisibility(View.GONE);
				holder.lesspic.setVisibility(View.VISIBLE);
				
			}else{
				holder.lesspic.setVisibility(View.GONE);
				showType = "";
			}
			
			ZanListAdapter smAdapter = new ZanListAdapter(context,showType,shareMenPicList);
		
		
			holder.gv_shareman.setAdapter(smAdapter);

			String userId = Tools.getValue("userId");
			if(shareMenPicList.size()<=0){
				holder.img_zan.setImageResource(R.drawable.hearthui);
			}else{
				// Stops at the first like by the current user and shows the filled heart.
				// Otherwise the grey heart stays.
				for (int i = 0; i < shareMenPicList.size(); i++) {
					if (userId != null && shareMenPicList.get(i).getPraisedUserId().equals(userId)) {
						holder.img_zan.setImageResource(R.drawable.heart);
						break;
					} else {
						holder.img_zan.setImageResource(R.drawable.hearthui);
					}
				}
			}
		}

		return convertView;
	}
	
	
	/**
	 * Rebuilds the replies and the separator visibility of one on-screen row without redrawing the
	 * whole list. The reply and like lists from map are written back into the adapter's list
	 * first.
	 */
	public void updateView(int position,SweetCircleMainListData map, PullToRefreshListView mlistView){
		
		
		 // Maps the adapter position to a child of the inner list, offset by two from the first
		 // visible position. For example, if the first visible position is 4 and position is 5,
		 // this reads child 3. Rows before that window are left alone.
		 int visiblePosition = mlistView.getRefreshableView().getFirstVisiblePosition()-2;
		 
			 if(position - visiblePosition >=0){
			 
				View	convertView = mlistView.getRefreshableView().getChildAt(position - visiblePosition );
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.list_reply = (ScrollViewIncludeListView2) convertView.findViewById(R.id.list_reply);
				final List<ReplyListData> replyList = map.getReplyList();

				list.get(position).setReplyList(replyList);
				final int size = replyType.equals("")&&replyList.size()>8?8:replyList.size();
				holder.ll_reply.removeAllViews();
				for (int i = 0; i < size; i++) {
					
						LayoutInflater inflater = LayoutInflater.from(context);
						final View view = inflater.inflate(R.layout.lv_item_item, null);
						TextView textView = (TextView)view.findViewById(R.id.textView1);
						StringBuilder builder = new StringBuilder();
						String text = "";
						String text2 = "";
						String text3 = "";
						String text4 = "";
						
						
						String creatName = replyList.get(i).getCreateNickName().toString();
						
						String replyUserId = replyList.get(i).getReplyUserId().toString();
						String replyUserNickName = replyList.get(i).getReplyNickName().toString();
						String reply = replyList.get(i).getContent();

						if (!replyUserId.equals("")) {
							text = creatName;
							text2 = "回复";
							text3 = replyList.get(i).getReplyNickName().toString();
							text4 = reply;
						} else {
							text = creatName;
							text2 = "";
							text3 = "";
							text4 = reply;
						}
						
						
						builder.append("<a style=\"text-decoration:none;\" href='username'>  "+ TextUtils.htmlEncode(text) + "   </a>");
						builder.append("<a style=\"text-decoration:none;\" href='text'>" + text2 + " </a>");
						builder.append("<a style=\text-decoration:none;\" href='singstar'>   " + TextUtils.htmlEncode(text3) + "  </a>");
						builder.append("<a style=\"text-decoration:none;\" href='star'>: " + TextUtils.htmlEncode(text4));
						
						textView.setText(Html.fromHtml(builder.toString(), new ImageGetter() {
							@Override
							public Drawable getDrawable(String source) {
								return null;
							}
						}, null));
						textView.setMovementMethod(LinkMovementMethod.getInstance());
						
						CharSequence text5 = textView.getText();
						int ends = text5.length();
						Spannable sp = (Spannable) textView.getText();
						URLSpan[] urlspan = sp.getSpans(0, ends,URLSpan.class);
						SpannableStringBuilder spannalbe = new SpannableStringBuilder(text5);
						spannalbe.clearSpans();
						
						for (URLSpan url : urlspan){
							
							MyclickSpan myURLSpan = new MyclickSpan(url.getURL(),context,textView,position,i,replyList,list);
							spannalbe.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						
						
						textView.setText(spannalbe);
						
						holder.ll_reply.addView(view);
				}
		
				
				if (replyList.size() > 8&&!replyType.equals("all")) {
					holder.moreReply.setVisibility(View.VISIBLE);
				} else {
					holder.moreReply.setVisibility(View.GONE);
				}
				
				
				
				if (replyList.size() >= 8 && replyType.equals("all")) {
					holder.lessReply.setVisibility(View.VISIBLE);
					
				} else {
					holder.lessReply.setVisibility(View.GONE);
				}
			

				
				final List<ZanListData> shareMenPicList = map.getZanList();


				list.get(position).setZanList(shareMenPicList);
				
				if(shareMenPicList.size()<=0&&replyList.size()<=0){
					holder.ll_share.setVisibility(View.GONE);
					holder.line.setVisibility(View.GONE);
				}else if(shareMenPicList.size()<=0&&replyList.size()>=0){
					holder.line.setVisibility(View.GONE);
					holder.ll_share.setVisibility(View.VISIBLE);
				}else{
					holder.line.setVisibility(View.VISIBLE);
					holder.ll_share.setVisibility(View.VISIBLE);
				}
		
			 }
	}
	
	/**
	 * Refreshes one on-screen row's likes, arrows and heart icon. The reply count comes from the
	 * adapter's list, not from map.
	 */
	public void updateView2(int position,SweetCircleMainListData map, PullToRefreshListView mlistView){
		
		
		 int visiblePosition = mlistView.getRefreshableView().getFirstVisiblePosition()-2;
		 
			 if(position - visiblePosition >=0){
			 
				View	convertView = mlistView.getRefreshableView().getChildAt(position - visiblePosition );
				ViewHolder holder = (ViewHolder) convertView.getTag();
				
				// Replies are read only to decide the visibility of the separator and ll_share.
				final List<ReplyListData> replyList = list.get(position).getReplyList();
				
				
				final List<ZanListData> shareMenPicList = map.getZanList();


				list.get(position).setZanList(shareMenPicList);
				
				if(shareMenPicList.size()<=7&&shareMenPicList.size()>0){
					holder.morepic.setVisibility(View.GONE);
					holder.rl_share.setVisibility(View.VISIBLE);
				}else if(shareMenPicList.size()<=0){
					holder.rl_share.setVisibility(View.GONE);
					holder.morepic.setVisibility(View.GONE);
				}else{
					holder.rl_share.setVisibility(View.VISIBLE);
					holder.morepic.setVisibility(View.VISIBLE);
				}
				
				
				if(shareMenPicList.size()<=0&&replyList.size()<=0){
					holder.ll_share.setVisibility(View.GONE);
					holder.line.setVisibility(View.GONE);
				}else if(shareMenPicList.size()<=0&&replyList.size()>=0){
					holder.line.setVisibility(View.GONE);
					holder.ll_share.setVisibility(View.VISIBLE);
				}else{
					holder.line.setVisibility(View.VISIBLE);
					holder.ll_share.setVisibility(View.VISIBLE);
				}

				if(picposion==position&&showAllpic){
					showType = "all";
					holder.morepic.setVisibility(View.GONE);
					holder.lesspic.setVisibility(View.VISIBLE);
					
				}else{
					holder.lesspic.setVisibility(View.GONE);
					showType = "";
				}
				
				ZanListAdapter smAdapter = new ZanListAdapter(context,showType,shareMenPicList);
				holder.gv_shareman.setAdapter(smAdapter);
		
				String userId = Tools.getValue("userId");
				if(shareMenPicList.size()>0){
					for (int i = 0; i < shareMenPicList.size(); i++) {
						if (userId != null && shareMenPicList.get(i).getPraisedUserId().equals(userId)) {
							holder.img_zan.setImageResource(R.drawable.heart);
							break;
						} else {
							holder.img_zan.setImageResource(R.drawable.hearthui);
						}
					}
				}else{
					holder.img_zan.setImageResource(R.drawable.hearthui);
				}

			 }
	}


}
