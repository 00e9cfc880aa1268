/*
 * Carries the same result and goods fields as GroupBuyGoodsOrderlData, but has no address record.
 */
package com.beltario.user.shop.fragment.now.bean;

public class YoukeGoodsOrderlData {
	public String result, message, remind;
	public GoodsInfo groupinfo;

	public class GoodsInfo {
		public String name, id, catid, subhead;
		public String market_price, group_price, pic;
	}

}
