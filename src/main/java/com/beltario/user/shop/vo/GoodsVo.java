/*
 * Holds one shop goods entry. Every field, prices and stock included, is a String kept exactly as
 * set, with no parsing or checks.
 */
package com.beltario.user.shop.vo;

/**
 * 店铺商品列表的商品
 */
public class GoodsVo {

	private String goodsId;
	private String goodsName;
	private String goodsPic;
	/**
	 * goodsPrice and goodsMarketPrice are separate texts; nothing here compares them or checks
	 * that either is numeric.
	 */
	private String goodsPrice;
	private String goodsMarketPrice;
	private String goodsStarLevel;
	private String goodsLimitStatus;
	/**
	 * goodsStock is text as well, so any count check needs parsing by the caller, which must also
	 * handle null.
	 */
	private String goodsStock;
	private String isNew;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsPic() {
		return goodsPic;
	}

	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsMarketPrice() {
		return goodsMarketPrice;
	}

	public void setGoodsMarketPrice(String goodsMarketPrice) {
		this.goodsMarketPrice = goodsMarketPrice;
	}

	/**
	 * goodsStarLevel can be written through this setter, but the class has no getter for it.
	 */
	public void setGoodsStarLevel(String goodsStarLevel) {
		this.goodsStarLevel = goodsStarLevel;
	}

	public String getGoodsLimitStatus() {
		return goodsLimitStatus;
	}

	public void setGoodsLimitStatus(String goodsLimitStatus) {
		this.goodsLimitStatus = goodsLimitStatus;
	}

	public String getGoodsStock() {
		return goodsStock;
	}

	public void setGoodsStock(String goodsStock) {
		this.goodsStock = goodsStock;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
}
