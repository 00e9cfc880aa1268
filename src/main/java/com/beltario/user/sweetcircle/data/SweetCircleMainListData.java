/*
 * Holds one circle post as a plain bean: its text and metadata as strings, plus lists of replies,
 * likes and pictures of the same element types that the picture and like adapters take. Getters
 * and setters pass values through unchanged. MyclickSpan reads getForumNoteId and getNoteSource
 * from the entry at its post index when a reply is tapped.
 */
package com.beltario.user.sweetcircle.data;

import java.util.List;

public class SweetCircleMainListData {
	/**
	 * Post identifier, passed to the activity's delete and reply calls from MyclickSpan.
	 */
	String forumNoteId;
	
	String content;
	String noteSource;
	String createTime;
	String userId ;
	String nickName ;
	String howLong;
	/**
	 * Counts are stored as strings, not numbers.
	 */
	String priaiseNum;
	String discussNum ;
	String isShow;
	String labelName;
	String userPicturePath;
	String currentPosition ;
	/**
	 * Unlike the other fields, replyType starts as an empty string rather than null, so calling
	 * equals on it needs no null check until a setter stores null.
	 */
	String replyType ="";
	/**
	 * The lists stay null until they are set; no getter creates an empty list.
	 */
	List<ReplyListData> replyList;
	List<ZanListData> zanList;
	List<PicListData> picList;
	public String getReplyType() {
		return replyType;
	}
	public void setReplyType(String replyType) {
		this.replyType = replyType;
	}
	public String getForumNoteId() {
		return forumNoteId;
	}
	public void setForumNoteId(String forumNoteId) {
		this.forumNoteId = forumNoteId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getNoteSource() {
		return noteSource;
	}
	public void setNoteSource(String noteSource) {
		this.noteSource = noteSource;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHowLong() {
		return howLong;
	}
	public void setHowLong(String howLong) {
		this.howLong = howLong;
	}
	public String getPriaiseNum() {
		return priaiseNum;
	}
	public void setPriaiseNum(String priaiseNum) {
		this.priaiseNum = priaiseNum;
	}
	public String getDiscussNum() {
		return discussNum;
	}
	public void setDiscussNum(String discussNum) {
		this.discussNum = discussNum;
	}
	public String getIsShow() {
		return isShow;
	}
	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}
	public String getLabelName() {
		return labelName;
	}
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
	public String getUserPicturePath() {
		return userPicturePath;
	}
	public void setUserPicturePath(String userPicturePath) {
		this.userPicturePath = userPicturePath;
	}
	public String getCurrentPosition() {
		return currentPosition;
	}
	public void setCurrentPosition(String currentPosition) {
		this.currentPosition = currentPosition;
	}

	public List<ReplyListData> getReplyList() {
		return replyList;
	}
	public void setReplyList(List<ReplyListData> replyList) {
		this.replyList = replyList;
	}
	public List<ZanListData> getZanList() {
		return zanList;
	}
	public void setZanList(List<ZanListData> zanList) {
		this.zanList = zanList;
	}
	public List<PicListData> getPicList() {
		return picList;
	}
	public void setPicList(List<PicListData> picList) {
		this.picList = picList;
	}
	
}
