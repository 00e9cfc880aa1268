/*
 * Plain holder for one searched goods item, filled through its setters, with every value kept as a
 * string, prices included. GoodsListAdapter reads only the name, picture, price and market price,
 * and the id also has a getter. Promote price, stock, restrict price and status can be set here
 * but not read back.
 */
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
	private String goodsRestrictPrice;
	private String goodsStatus;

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

	public void setGoodsPromotePrice(String goodsPromotePrice) {
		this.goodsPromotePrice = goodsPromotePrice;
	}

	public void setGoodsStock(String goodsStock) {
		this.goodsStock = goodsStock;
	}

	public void setGoodsRestrictPrice(String goodsRestrictPrice) {
		this.goodsRestrictPrice = goodsRestrictPrice;
	}

	public void setGoodsStatus(String goodsStatus) {
		this.goodsStatus = goodsStatus;
	}
}
