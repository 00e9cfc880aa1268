/*
 * Carries one reply as four strings: the note id, the reply content, the replying user and that
 * user's type, each with a plain getter and setter.
 */
package com.beltario.user.sweetcircle.activity;

/**
 * 回复数据存储类
 * 
 */
public class ReplyData {
	String noteId;
	String commentsReplyContent;
	String commentsReplyUser;
	/**
	 * Values are stored as given; nothing here checks or defines them.
	 */
	String replyUserType;

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getCommentsReplyContent() {
		return commentsReplyContent;
	}

	public void setCommentsReplyContent(String commentsReplyContent) {
		this.commentsReplyContent = commentsReplyContent;
	}

	public String getCommentsReplyUser() {
		return commentsReplyUser;
	}

	public void setCommentsReplyUser(String commentsReplyUser) {
		this.commentsReplyUser = commentsReplyUser;
	}

	public String getReplyUserType() {
		return replyUserType;
	}

	public void setReplyUserType(String replyUserType) {
		this.replyUserType = replyUserType;
	}
}
