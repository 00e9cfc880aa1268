/*
 * Public-field holder for a group-buy goods list result: a result code and message, the page's
 * items and categories, the page count and the next URL.
 */
package com.beltario.user.shop.fragment.now.bean;

import java.util.List;

public class GroupBuyGoodsData {
	public String result, message;
	public NextData next_data;
	public List<GoodsListData> list;
	public List<CatData> cat_data;
	public int totalPages;
	public String nextUrl;
	
	
	public class NextData {
		public String title;
		public int id;
	}
	
	public class CatData {
		public String id;
		public String catname;
	}
}
