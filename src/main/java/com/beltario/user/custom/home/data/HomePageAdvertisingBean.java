/*
 * Plain holder for one cached home-page ad: three strings set and read through accessors with no
 * checks, so any of them may be null.
 */
package com.beltario.user.custom.home.data;

/**
 * 首页广告 (本地缓存): 标题, 图片地址, 点击打开的链接
 */
public class HomePageAdvertisingBean {

	private String title;
	private String titlePicPath;
	private String link;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitlePicPath() {
		return titlePicPath;
	}

	public void setTitlePicPath(String titlePicPath) {
		this.titlePicPath = titlePicPath;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
