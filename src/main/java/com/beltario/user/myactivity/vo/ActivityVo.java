/*
 * Holds one community activity for xUtils table activity_list, every value a plain string with no
 * parsing or checks, so a new instance has all fields null.
 */
package com.beltario.user.myactivity.vo;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 社区活动 (本地缓存一份, activityMode 区分列表)
 */
@Table(name = "activity_list")
public class ActivityVo {

	private String activityId;
	private String activityName;
	private String activityPic;
	private String activityContent;
	/**
	 * The date is kept as the text it was set with; no format is enforced here.
	 */
	private String activityDate;
	private String activityAddr;
	private String activityInitiator;
	/**
	 * activityIsJoin, activityJoinNum and activityTotalNum are text; comparing joined against
	 * total needs both parsed as numbers first, since as strings "9" sorts after "10".
	 */
	private String activityIsJoin;
	private String activityJoinNum;
	private String activityTotalNum;
	private String activityStatus;
	private String activityMode;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityPic() {
		return activityPic;
	}

	public void setActivityPic(String activityPic) {
		this.activityPic = activityPic;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}

	public String getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(String activityDate) {
		this.activityDate = activityDate;
	}

	public String getActivityAddr() {
		return activityAddr;
	}

	public void setActivityAddr(String activityAddr) {
		this.activityAddr = activityAddr;
	}

	public String getActivityInitiator() {
		return activityInitiator;
	}

	public void setActivityInitiator(String activityInitiator) {
		this.activityInitiator = activityInitiator;
	}

	public void setActivityIsJoin(String activityIsJoin) {
		this.activityIsJoin = activityIsJoin;
	}

	public String getActivityJoinNum() {
		return activityJoinNum;
	}

	public void setActivityJoinNum(String activityJoinNum) {
		this.activityJoinNum = activityJoinNum;
	}

	public String getActivityTotalNum() {
		return activityTotalNum;
	}

	public void setActivityTotalNum(String activityTotalNum) {
		this.activityTotalNum = activityTotalNum;
	}

	public String getActivityStatus() {
		return activityStatus;
	}

	public void setActivityStatus(String activityStatus) {
		this.activityStatus = activityStatus;
	}

	public void setActivityMode(String activityMode) {
		this.activityMode = activityMode;
	}
}
