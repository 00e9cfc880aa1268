/*
 * Stores one application in xUtils table my_apply_anthorization as plain strings, read and written
 * only through accessors with no checks.
 */
package com.beltario.user.invitation.vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 本地保存的授权申请 (按登录用户 userId 区分)
 */
@Table(name = "my_apply_anthorization")
public class MyApplyAnthorizationBean {

	/**
	 * Local primary key in column "_id", kept apart from the application id held in id.
	 */
	@Id(column = "_id")
	private int _id;

	private String id;// 申请ID
	private String userId;
	private String applyUserName;// 申请人
	private String applyUserPhone;// 申请人电话
	private String residentName;// 住户名称
	private String residentMobileNumber;// 住户电话
	private String authorizeAddress;// 授权区域
	private String applyDesc;// 申请信息
	/**
	 * Kept as text; no date parsing or ordering happens in this class.
	 */
	private String createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getApplyUserName() {
		return applyUserName;
	}

	public void setApplyUserName(String applyUserName) {
		this.applyUserName = applyUserName;
	}

	public String getApplyUserPhone() {
		return applyUserPhone;
	}

	public void setApplyUserPhone(String applyUserPhone) {
		this.applyUserPhone = applyUserPhone;
	}

	public String getResidentName() {
		return residentName;
	}

	public void setResidentName(String residentName) {
		this.residentName = residentName;
	}

	public String getResidentMobileNumber() {
		return residentMobileNumber;
	}

	public void setResidentMobileNumber(String residentMobileNumber) {
		this.residentMobileNumber = residentMobileNumber;
	}

	public String getAuthorizeAddress() {
		return authorizeAddress;
	}

	public void setAuthorizeAddress(String authorizeAddress) {
		this.authorizeAddress = authorizeAddress;
	}

	public String getApplyDesc() {
		return applyDesc;
	}

	public void setApplyDesc(String applyDesc) {
		this.applyDesc = applyDesc;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
