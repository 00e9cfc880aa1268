/*
 * Holds one group-buy goods detail result: a result code and message plus a single item, whose
 * fields are almost all strings.
 */
package com.beltario.user.shop.fragment.now.bean;

import java.util.List;

public class GroupBuyGoodsDetailData {
	
	public String result, message;
	public GoodsItemData list;

	public class GoodsItemData {
		public List<String> picture;
		public String subhead, group_price, market_price, sell_amount, remark;
		public String comment_nums, name, status_name, phone, content;
		public String id, share, goodbad, start_time, end_time, nowtime, service_cell;
		public String pic_more, graphicUrl;
		/**
		 * These two are ints, unlike the rest, so an unset value reads as 0 rather than null.
		 */
		public int remaining_time, groupBuyStatus;
	}
}
