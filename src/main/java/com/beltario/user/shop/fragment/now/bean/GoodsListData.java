/*
 * Data for one group-buy goods item. Most fields have only getters, so they can be filled only by
 * direct field population such as reflection. nowtime, groupBuyStatus, smallComCode and sort can
 * also be set after loading.
 */
package com.beltario.user.shop.fragment.now.bean;

/**
 * 团购商品列表的一项 (时间以秒计)
 */
public class GoodsListData {

	private String id;
	private String name;
	private String pic;
	private String subhead;
	private String group_price;
	private String market_price;
	private String sell_amount;
	private String is_new;
	private String start_time;
	private String nowtime;
	private String end_time;
	/**
	 * groupBuyStatus and sort are ints, so they read 0 until set; the other fields read null.
	 */
	private int groupBuyStatus;
	private String smallComCode;
	private int sort;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getSubhead() {
		return subhead;
	}

	public String getGroup_price() {
		return group_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public String getSell_amount() {
		return sell_amount;
	}

	public String getIs_new() {
		return is_new;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getNowtime() {
		return nowtime;
	}

	/**
	 * The only writable time field, so a caller can replace the current time while start_time and
	 * end_time stay as loaded.
	 */
	public void setNowtime(String nowtime) {
		this.nowtime = nowtime;
	}

	public String getEnd_time() {
		return end_time;
	}

	public int getGroupBuyStatus() {
		return groupBuyStatus;
	}

	public void setGroupBuyStatus(int groupBuyStatus) {
		this.groupBuyStatus = groupBuyStatus;
	}

	public String getSmallComCode() {
		return smallComCode;
	}

	public void setSmallComCode(String smallComCode) {
		this.smallComCode = smallComCode;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
