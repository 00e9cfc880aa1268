/*
 * Holds one post picture; MyMainListAdapter reads picturePath for display, sharing and the
 * full-screen viewer.
 */
package com.beltario.user.sweetcircle.data;

/**
 * 帖子图片
 */
public class PicListData {

	private String picturePath;
	private String createResource;

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public void setCreateResource(String createResource) {
		this.createResource = createResource;
	}
}
