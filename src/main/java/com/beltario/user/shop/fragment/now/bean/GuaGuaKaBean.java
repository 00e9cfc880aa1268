/*
 * Holds a game result: status text, a prize name, ids for the game item and record, and prize name
 * and description pairs.
 */
package com.beltario.user.shop.fragment.now.bean;

import java.util.List;

public class GuaGuaKaBean {


	public String result;
	public String statu;
	public String discribeMessage;
	public String prizeName;
	public String gameThingId;
	public String recordId;

	public List<PrizeMessageBean> prizeMessage;

	public class PrizeMessageBean {
		public String prizeName;
		public String prizeDisc;
	}
}
