/*
 * Holds one goods line of an order: id, name, picture, final and original price, stock, grade,
 * subtitle and the count bought. A second group of fields describes the chosen standard attribute
 * of the goods: its id, name, price and stock. Every value but the count is a String with no
 * parsing or checks here. Being Serializable, instances can be written out as a whole, for example
 * into an Android Bundle.
 */
package com.beltario.user.fastdelivery.vo;

import android.support.v4.os.ParcelableCompat;

import java.io.Serializable;

public class OrderGoodsVo implements Serializable {

	/**
	 * A fixed version number keeps a serialized instance readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String goodsId;
	private String goodsName;
	private String goodsPic;//商品图片
	private String goodsPrice;//商品最终价格
	private String goodsMarketPrice;//商品原价
	private String goodsStock;//商品库存
	/**
	 * The only numeric field; it starts at 0, while every String field starts as null.
	 */
	private int goodsBuyNum;//购买商品数量
	private String goodsGrade;//商品质量等级（级数表现）
	private String subhead;//副标题
	
	/**
	 * These four are set apart from goodsId, goodsPrice and goodsStock, and no method here copies
	 * one group into the other.
	 */
	private String goodsStandardId;//商品是标准属性的属性ID
	private String goodsStandardName;//商品是标准属性的属性名称，
	private String goodsStandardPrice;//商品是标准属性的属性的价格
	private String goodsStandardStock;//商品是标准属性的属性的库存

	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	
	public int getGoodsBuyNum() {
		return goodsBuyNum;
	}
	public void setGoodsBuyNum(int goodsBuyNum) {
		this.goodsBuyNum = goodsBuyNum;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getGoodsPic() {
		return goodsPic;
	}
	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}
	public String getGoodsStock() {
		return goodsStock;
	}
	public void setGoodsStock(String goodsStock) {
		this.goodsStock = goodsStock;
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

	public String getGoodsGrade() {
		return goodsGrade;
	}

	public void setGoodsGrade(String goodsGrade) {
		this.goodsGrade = goodsGrade;
	}

	public String getGoodsStandardId() {
		return goodsStandardId;
	}

	public void setGoodsStandardId(String goodsStandardId) {
		this.goodsStandardId = goodsStandardId;
	}

	public String getGoodsStandardName() {
		return goodsStandardName;
	}

	public void setGoodsStandardName(String goodsStandardName) {
		this.goodsStandardName = goodsStandardName;
	}

	public String getGoodsStandardPrice() {
		return goodsStandardPrice;
	}

	public void setGoodsStandardPrice(String goodsStandardPrice) {
		this.goodsStandardPrice = goodsStandardPrice;
	}

	public String getGoodsStandardStock() {
		return goodsStandardStock;
	}

	public void setGoodsStandardStock(String goodsStandardStock) { this.goodsStandardStock = goodsStandardStock; }
}
