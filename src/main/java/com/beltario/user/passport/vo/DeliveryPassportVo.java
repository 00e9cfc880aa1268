/*
 * Plain data holder for one delivery pass, keeping every business field as a string with a getter
 * and setter. The xUtils database annotations map it to a table and name _id as the id column.
 */
package com.beltario.user.passport.vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="delivery_pssport")
public class DeliveryPassportVo {

	@Id(column = "_id")
	private int _id;
	
	/**
	 * Delivery identifier kept as text; the class places no format or uniqueness rule on it.
	 */
	private String deliveryId;//送货ID
	
	private String deliveryState;//状态
	
	/**
	 * The four share fields hold the URL, icon, title and text used to share a pass; nothing here
	 * checks that they are set together.
	 */
	private String deliverySharePath;//分享URL
	private String deliveryShareIcon;//分享icon
	private String deliveryShareTitle;//分享标题
	private String deliveryShareContent;//分享内容
	
	/**
	 * Counterpart of the field of the same name in VisitorPassportVo, whose adapter loads that
	 * value as the pass's code image.
	 */
	private String twodimensionCode;//access url

	private String deliveryReason;//送货原因
	
	private String deliveryNumber;//送货编号

	private String deliveryGoods;//送货物品

	/**
	 * Status is kept as a string, so code that reads it compares text such as "0" rather than
	 * numbers; this class does not limit it to the two noted values.
	 */
	private String passportStatus;//通行证状态:0生效,1失效

    /**
     * Validity time is free-form text; nothing in this class parses it or checks its format.
     */
    private String deliveryValidTime;//有效时间		
	
    private String deliveryHouse;//所在楼盘
    
	/**
	 * None of the accessors copy, trim or validate, so null and empty values pass through
	 * unchanged.
	 */
	public String getDeliveryId() {
		return deliveryId;
	}

	public void setDeliveryId(String deliveryId) {
		this.deliveryId = deliveryId;
	}

	public String getDeliveryState() {
		return deliveryState;
	}

	public void setDeliveryState(String deliveryState) {
		this.deliveryState = deliveryState;
	}

	public String getDeliverySharePath() {
		return deliverySharePath;
	}

	public void setDeliverySharePath(String deliverySharePath) {
		this.deliverySharePath = deliverySharePath;
	}

	public String getDeliveryShareIcon() {
		return deliveryShareIcon;
	}

	public void setDeliveryShareIcon(String deliveryShareIcon) {
		this.deliveryShareIcon = deliveryShareIcon;
	}

	public String getDeliveryShareTitle() {
		return deliveryShareTitle;
	}

	public void setDeliveryShareTitle(String deliveryShareTitle) {
		this.deliveryShareTitle = deliveryShareTitle;
	}

	public String getDeliveryShareContent() {
		return deliveryShareContent;
	}

	public void setDeliveryShareContent(String deliveryShareContent) {
		this.deliveryShareContent = deliveryShareContent;
	}

	public String getTwodimensionCode() {
		return twodimensionCode;
	}

	public void setTwodimensionCode(String twodimensionCode) {
		this.twodimensionCode = twodimensionCode;
	}

	public String getDeliveryReason() {
		return deliveryReason;
	}

	public void setDeliveryReason(String deliveryReason) {
		this.deliveryReason = deliveryReason;
	}

	public String getDeliveryNumber() {
		return deliveryNumber;
	}

	public void setDeliveryNumber(String deliveryNumber) {
		this.deliveryNumber = deliveryNumber;
	}

	public String getDeliveryGoods() {
		return deliveryGoods;
	}

	public void setDeliveryGoods(String deliveryGoods) {
		this.deliveryGoods = deliveryGoods;
	}

	public String getPassportStatus() {
		return passportStatus;
	}

	public void setPassportStatus(String passportStatus) {
		this.passportStatus = passportStatus;
	}

	public String getDeliveryValidTime() {
		return deliveryValidTime;
	}

	public void setDeliveryValidTime(String deliveryValidTime) {
		this.deliveryValidTime = deliveryValidTime;
	}

	public String getDeliveryHouse() {
		return deliveryHouse;
	}

	public void setDeliveryHouse(String deliveryHouse) {
		this.deliveryHouse = deliveryHouse;
	}

	
	
}
