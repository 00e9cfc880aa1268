/*
 * Holds an order page's result: status text and a reminder, the goods being ordered, and an
 * address record with its province, city and area ids.
 */
package com.beltario.user.shop.fragment.now.bean;

public class GroupBuyGoodsOrderlData {
	public String result, message, remind;
	public GoodsInfo groupinfo;
	public AddressInfo address;

	public class GoodsInfo {
		public String name, id, catid, subhead;
		public String market_price, group_price, pic;
	}

	public class AddressInfo {
		public String address, mobile, area, id;
		public String community_code , houseNo;
		public String name , provinceid , cityid , areaid , userid;
		
	}
}
