/*
 * Plain data holder for one visitor pass, with string fields and accessors. It is mapped to a
 * table by the xUtils annotations, and VisitorPassportAdapter reads it field by field to fill each
 * row.
 */
package com.beltario.user.passport.vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="visitor_passport")
public class VisitorPassportVo {

	@Id(column = "_id")
	private int _id;
	
	private String visitorId;//访客ID

	private String visitorSharePath;//分享URL
	private String visitorShareIcon;//分享icon
	private String visitorShareTitle;//分享标题
	private String visitorShareContent;//分享内容
	
	/**
	 * VisitorPassportAdapter hands this value to PictureHelper.showPictureWithSquare as the source
	 * of the square code image.
	 */
	private String twodimensionCode;//access url
	
	private String visitorName;//访客姓名
	
	/**
	 * Head count is stored as text; the adapter puts a label in front of it, so a null value is
	 * shown as the word "null".
	 */
	private String visitorNumber;//访客人数

	private String visitorTenement;//来访房产

	/**
	 * In the adapter, "0" shows the effective label and the share button; any other value,
	 * including null, counts as expired.
	 */
	private String passportStatus;//通行证状态:0生效,1失效

    /**
     * Shown as-is in the list row; no date parsing happens in this class.
     */
    private String visitorValidTime;//有效时间	
	
	public String getVisitorSharePath() {
		return visitorSharePath;
	}

	public void setVisitorSharePath(String visitorSharePath) {
		this.visitorSharePath = visitorSharePath;
	}

	public String getVisitorShareIcon() {
		return visitorShareIcon;
	}

	public void setVisitorShareIcon(String visitorShareIcon) {
		this.visitorShareIcon = visitorShareIcon;
	}

	public String getVisitorShareTitle() {
		return visitorShareTitle;
	}

	public void setVisitorShareTitle(String visitorShareTitle) {
		this.visitorShareTitle = visitorShareTitle;
	}

	public String getVisitorShareContent() {
		return visitorShareContent;
	}

	public void setVisitorShareContent(String visitorShareContent) {
		this.visitorShareContent = visitorShareContent;
	}

	public String getTwodimensionCode() {
		return twodimensionCode;
	}

	public void setTwodimensionCode(String twodimensionCode) {
		this.twodimensionCode = twodimensionCode;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public String getVisitorNumber() {
		return visitorNumber;
	}

	public void setVisitorNumber(String visitorNumber) {
		this.visitorNumber = visitorNumber;
	}

	public String getVisitorTenement() {
		return visitorTenement;
	}

	public void setVisitorTenement(String visitorTenement) {
		this.visitorTenement = visitorTenement;
	}

	public String getPassportStatus() {
		return passportStatus;
	}

	public void setPassportStatus(String passportStatus) {
		this.passportStatus = passportStatus;
	}

	public String getVisitorValidTime() {
		return visitorValidTime;
	}

	public void setVisitorValidTime(String visitorValidTime) {
		this.visitorValidTime = visitorValidTime;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	
	
}
