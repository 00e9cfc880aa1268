/*
 * Makes one piece of a reply line clickable: it colours its text by its content tag and, when
 * tapped, asks the owning activity either to offer deleting the reply or to open a reply popup.
 * gposition picks the post in sweetList and position picks the reply in mslist. Both lists are
 * read at click time, so these indexes must still match the shown rows when the tap happens. The
 * activity is held weakly and cast to NewSweetCircleMainActivity on click.
 */
package com.beltario.user.sweetcircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.sweetcircle.activity.NewSweetCircleMainActivity;
import com.beltario.user.sweetcircle.data.ReplyListData;
import com.beltario.user.sweetcircle.data.SweetCircleMainListData;
import com.beltario.user.util.Tools;

import java.lang.ref.WeakReference;
import java.util.List;

//自定义可点击的字符串
class MyclickSpan extends ClickableSpan {
	private Context context;
	private String content;
	private TextView textview;
	private int gposition;
	private int position;
	List<ReplyListData> mslist;
	List<SweetCircleMainListData> sweetList;
	/**
	 * The constructor casts the context to Activity, so the span must be built with an Activity
	 * context.
	 */
	private WeakReference<Activity> weak;
	MyclickSpan(String content , Context context,
			TextView textview, int gposition,
			int position, List<ReplyListData> list,
			List<SweetCircleMainListData> sweetList) {
		this.content =  content;
		this.context = context;
		this.textview = textview;
		this.gposition = gposition;
		this.position = position;
		this.mslist = list;
		this.sweetList = sweetList;
		this.weak = new WeakReference<Activity>((Activity)context);
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Removes the underline; the "username" and "singstar" tags get the blue colour, and any
		// other tag gets the content colour.
		ds.setUnderlineText(false);
		//超链接颜色设置
		if(content.equals("username")){
			ds.setColor(context.getResources().getColor(R.color.blue));
		}else if(content.equals("singstar")){
			ds.setColor(context.getResources().getColor(R.color.blue));
		}else{
			ds.setColor(context.getResources().getColor(R.color.content_ttq));
		}
	}

	@Override
	public void onClick(View widget) {
		NewSweetCircleMainActivity amineAct = (NewSweetCircleMainActivity)weak.get();

		 if(content.equals("username")){
			 // Comparing the stored "userId" value with the reply's author decides what a tap
			 // does: on the user's own reply it shows the delete prompt, otherwise the reply popup
			 // aimed at that reply's author.
			 if(Tools.getValue("userId").equals(mslist.get(position).getCreateUserId())){
					amineAct.showDeletDissguss(mslist.get(position).getDiscussId(),gposition,sweetList.get(gposition).getForumNoteId(),sweetList.get(gposition).getNoteSource());
					}else{
						amineAct.showReplyPopWindow(sweetList.get(gposition).getForumNoteId(),mslist.get(position).getCreateUserType(),mslist.get(position).getCreateUserId(),sweetList.get(gposition).getNoteSource(),gposition,1);

					}
		 }else if(content.equals("singstar")){
		 }else{
			 // Text that is not a name uses the same ownership check, but its popup is aimed at
			 // getCreateNoteUserId instead of getCreateUserId.
			 if(Tools.getValue("userId").equals(mslist.get(position).getCreateUserId())){
				 amineAct.showDeletDissguss(mslist.get(position).getDiscussId(),gposition,sweetList.get(gposition).getForumNoteId(),sweetList.get(gposition).getNoteSource());
					}else{
				 amineAct.showReplyPopWindow(sweetList.get(gposition).getForumNoteId(),mslist.get(position).getCreateUserType(),mslist.get(position).getCreateNoteUserId(),sweetList.get(gposition).getNoteSource(),gposition,1);
					}
		 }
	}

}
