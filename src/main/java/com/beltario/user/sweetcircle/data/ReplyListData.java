/*
 * One comment or reply on a post, as plain String fields. MyMainListAdapter shows "nickname reply
 * nickname: content" only when replyUserId is not exactly "". A null replyUserId is also treated
 * as a reply, because null does not equal "".
 */
package com.beltario.user.sweetcircle.data;

/**
 * 帖子的一条评论或回复: replyUserId 为空时是评论帖子, 否则是回复该用户
 */
public class ReplyListData {

	private String content;
	private String createTime;
	/**
	 * createUserId and replyUserId identify the author and the addressee; createNickName and
	 * replyNickName are the names that are shown.
	 */
	private String createUserId;
	private String replyUserId;
	private String createNoteUserId;
	private String createNickName;
	private String replyNickName;
	/**
	 * discussId has a getter and setter only; nothing in this class ties it to the other fields.
	 */
	private String discussId;
	private String createUserType;
	private String replyUserType;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * createTime can be set but has no getter here.
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getCreateNoteUserId() {
		return createNoteUserId;
	}

	public void setCreateNoteUserId(String createNoteUserId) {
		this.createNoteUserId = createNoteUserId;
	}

	public String getCreateNickName() {
		return createNickName;
	}

	public void setCreateNickName(String createNickName) {
		this.createNickName = createNickName;
	}

	public String getReplyNickName() {
		return replyNickName;
	}

	public void setReplyNickName(String replyNickName) {
		this.replyNickName = replyNickName;
	}

	public String getDiscussId() {
		return discussId;
	}

	public void setDiscussId(String discussId) {
		this.discussId = discussId;
	}

	public String getCreateUserType() {
		return createUserType;
	}

	public void setCreateUserType(String createUserType) {
		this.createUserType = createUserType;
	}

	public String getReplyUserType() {
		return replyUserType;
	}

	public void setReplyUserType(String replyUserType) {
		this.replyUserType = replyUserType;
	}
}
