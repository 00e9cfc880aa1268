/*
 * A clickable span for one part of a reply line under a circle post, coloured and routed by the
 * content tag it was built with. The tags "username" and "singstar" draw in blue, and any other
 * tag draws in the content colour; none is underlined. On click it reads the reply at position in
 * mslist and the post at gposition in sweetList. It then asks the hosting
 * MySweetCircleMainActivity either to offer deleting that reply, when the stored user id wrote it,
 * or to open a reply pop-up aimed at the relevant user.
 */
package com.beltario.user.sweetcircle.mysweetadapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.beltario.user.R;
import com.beltario.user.sweetcircle.activity.MySweetCircleMainActivity;
import com.beltario.user.sweetcircle.data.ReplyListData;
import com.beltario.user.sweetcircle.data.SweetCircleMainListData;
import com.beltario.user.util.Tools;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings("unused")
class MyclickSpan extends ClickableSpan {
	List<ReplyListData> mslist;
	List<SweetCircleMainListData> sweetList;
	Tools tools;
	private TextView textview;
	private String content;
	private Context context;
	/**
	 * Index of the post in sweetList; position is the index of the reply in mslist.
	 */
	private int gposition;
	private int position;
	/**
	 * A weak reference, so a span still held by a TextView's text does not keep the activity in
	 * memory.
	 */
	private WeakReference<Activity> weak;



    MyclickSpan(String str, Context context, TextView textView, int gposition, int position, List<ReplyListData> listPortions, List<SweetCircleMainListData> sweetList) {
        content = str;
        this.context = context;
        textview = textView;
        this.gposition = gposition;
        this.position = position;
        this.mslist = listPortions;
        this.sweetList = sweetList;
        // The context must be an Activity or this cast throws ClassCastException. onClick further
        // requires it to be a MySweetCircleMainActivity.
        weak = new WeakReference<>((Activity) context);
    }

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Turns off the underline that ClickableSpan draws by default.
		ds.setUnderlineText(false);
		
		if(content.equals("username")){
			ds.setColor(context.getResources().getColor(R.color.blue));
			
		}else if (content.equals("singstar")){
			ds.setColor(context.getResources().getColor(R.color.blue));
			
		}else{
			ds.setColor(context.getResources().getColor(R.color.content_ttq));
		}
		
	}

	@Override
	public void onClick(View widget) {

        // The cast only succeeds when the span was created inside MySweetCircleMainActivity.
        MySweetCircleMainActivity main = (MySweetCircleMainActivity) weak.get();
        if(content.equals("username")){


            // Compares the stored "userId" with the reply's creator. Your own reply opens the
            // delete prompt with its discussId, the post's id and its source; anyone else's opens
            // a reply pop-up addressed to the creator.
            if(Tools.getValue("userId").equals(mslist.get(position).getCreateUserId())){
                main.showDeletDissguss(mslist.get(position).getDiscussId(), gposition, sweetList.get(gposition).getForumNoteId(), sweetList.get(gposition).getNoteSource());
            }else{
                main.showReplyPopWindow(sweetList.get(gposition).getForumNoteId(),
                        mslist.get(position).getCreateUserType(),
                        mslist.get(position).getCreateUserId(),
                        sweetList.get(gposition).getNoteSource(), gposition,1);

            }

        }else if(content.equals("singstar")){

            // "singstar" targets the reply's recipient (getReplyUserType and getReplyUserId)
            // instead of its creator, and never offers a delete.
            main.showReplyPopWindow(sweetList.get(gposition).getForumNoteId(),
                    mslist.get(position).getReplyUserType(),
                    mslist.get(position).getReplyUserId(),
                    sweetList.get(gposition).getNoteSource(), gposition,1);

        }else{

            // Any other tag behaves exactly like "username".
            if(Tools.getValue("userId").equals(mslist.get(position).getCreateUserId())){
                main.showDeletDissguss(mslist.get(position).getDiscussId(), gposition, sweetList.get(gposition).getForumNoteId(), sweetList.get(gposition).getNoteSource());
            }else{


                main.showReplyPopWindow(sweetList.get(gposition).getForumNoteId(),
                        mslist.get(position).getCreateUserType(),
                        mslist.get(position).getCreateUserId(),
                        sweetList.get(gposition).getNoteSource(), gposition,1);

            }

        }

	}

}
