package com.beltario.user.activity.userlogin.vo;

/**
 * 搜索到的商品
 */
public class SearchGoodsVo {

	private String goodsId;
	private String goodsName;
	private String goodsPic;
	private String goodsPrice;
	private String goodsMarketPrice;
	private String goodsPromotePrice;
	private String goodsStock;

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public void setGoodsMarketPrice(String goodsMarketPrice) {
		this.goodsMarketPrice = goodsMarketPrice;
	}

	public void setGoodsPromotePrice(String goodsPromotePrice) {
		this.goodsPromotePrice = goodsPromotePrice;
	}

	public void setGoodsStock(String goodsStock) {
		this.goodsStock = goodsStock;
	}
}
