/*
 * Holds one prize that can be bought with points: its id, picture, count, point cost and name, all
 * kept as strings and set and read through plain accessors that do no checks or conversion.
 */
package com.beltario.user.invitation.vo;

/**
 * 奖品 (积分商品)
 */
public class PointGoodsVo {

	private String goodsId;
	private String goodsPic;
	private String goodsNum;
	private String goodsPoint;
	private String goodsName;

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsPic() {
		return goodsPic;
	}

	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getGoodsPoint() {
		return goodsPoint;
	}

	public void setGoodsPoint(String goodsPoint) {
		this.goodsPoint = goodsPoint;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
}
