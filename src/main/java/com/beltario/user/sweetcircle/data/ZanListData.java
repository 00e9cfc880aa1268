/*
 * One like on a post. MyMainListAdapter compares praisedUserId with the current user's id to
 * choose the filled or grey heart icon.
 */
package com.beltario.user.sweetcircle.data;

/**
 * 点赞的人: 头像和用户 id
 */
public class ZanListData {

	private String picturePath;
	private String praisedUserId;
	private String createResource;

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getPraisedUserId() {
		return praisedUserId;
	}

	public void setPraisedUserId(String praisedUserId) {
		this.praisedUserId = praisedUserId;
	}

	public void setCreateResource(String createResource) {
		this.createResource = createResource;
	}
}
