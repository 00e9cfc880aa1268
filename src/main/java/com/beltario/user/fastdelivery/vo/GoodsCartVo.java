/*
 * Holds one goods entry of the shopping cart, mapped by the xUtils annotations to rows of the
 * goods_cart table. Each value but the row key is a String, so counts, prices and stock must be
 * parsed by whoever reads them, and an unset field stays null. The plain limit fields and the
 * spec_ fields are separate pairs of getters and setters that never touch each other.
 * GoodsCartVoTools fills the id, count, price, name, picture, stock, limit and bought-count
 * fields. The spec, set-meal and update-time fields are set only through their own setters.
 */
package com.beltario.user.fastdelivery.vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 描述：商品
 *
 */
@Table(name = "goods_cart")
public class GoodsCartVo {
	/**
	 * The column "_id" is the row key of goods_cart, distinct from the String id of the goods; as
	 * an int it reads 0 until a value is set.
	 */
	@Id(column = "_id")
	private int _id;//表中的记录的id
	private String id;//商品的id
	private String nums;//商品的数量,标准属性商品的数量是 设置价格处所选择的数量
	private String buyedNumCount;//已经购买的数量
	private String price;//商品的价格,标准属性商品的价格是 设置价格处所选择的价格
	private String name;//商品的名称
	private String pic;//商品的图片地址
	/**
	 * Filled by GoodsCartVoTools only when the given value is neither null nor "null".
	 */
	private String limit_num;
	private String limit_buyedNumCount;//限购已经购买的数量
	private String stock;//库存
	/**
	 * Compared as text, so the case of "No" and "Yes" matters to any check.
	 */
	private String setmeal;//是否是套餐（No或Yes）
	private String setmealName;//套餐名称
	private String specStock;//已选规格的存库
	private String limit_price;//限购金额
	private String limit_status;//限购开关； OFF 不限购，ON为限购
	/**
	 * Kept apart from limit_num; no method here copies one to the other.
	 */
	private String spec_limit_num;
	private String spec_limit_price;
	private String spec_limit_status;
	private String spec_buyedNumCount;//限购已经购买的数量
	private String updateTime;//对应数据库表的更新属性
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getId() {
		return id;
	}
	
	public String getSpecStock() {
		return specStock;
	}
	public void setSpecStock(String specStock) {
		this.specStock = specStock;
	}
	public String getLimit_buyedNumCount() {
		return limit_buyedNumCount;
	}
	public String getSpec_limit_num() {
		return spec_limit_num;
	}
	public void setSpec_limit_num(String spec_limit_num) {
		this.spec_limit_num = spec_limit_num;
	}
	public String getSpec_limit_price() {
		return spec_limit_price;
	}
	public void setSpec_limit_price(String spec_limit_price) {
		this.spec_limit_price = spec_limit_price;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getSpec_limit_status() {
		return spec_limit_status;
	}
	public void setSpec_limit_status(String spec_limit_status) {
		this.spec_limit_status = spec_limit_status;
	}
	public String getSpec_buyedNumCount() {
		return spec_buyedNumCount;
	}
	public void setSpec_buyedNumCount(String spec_buyedNumCount) {
		this.spec_buyedNumCount = spec_buyedNumCount;
	}
	public void setLimit_buyedNumCount(String limit_buyedNumCount) {
		this.limit_buyedNumCount = limit_buyedNumCount;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getLimit_num() {
		return limit_num;
	}
	public void setLimit_num(String limit_num) {
		this.limit_num = limit_num;
	}
	
	public String getStock() {
		return stock;
	}
	public void setStock(String stock) {
		this.stock = stock;
	}
	
	public String getSetmeal() {
		return setmeal;
	}
	public void setSetmeal(String setmeal) {
		this.setmeal = setmeal;
	}
	
	public String getLimit_price() {
		return limit_price;
	}
	public void setLimit_price(String limit_price) {
		this.limit_price = limit_price;
	}
	public String getLimit_status() {
		return limit_status;
	}
	public void setLimit_status(String limit_status) {
		this.limit_status = limit_status;
	}
	
	public String getBuyedNumCount() {
		return buyedNumCount;
	}
	public void setBuyedNumCount(String buyedNumCount) {
		this.buyedNumCount = buyedNumCount;
	}
	public String getSetmealName() {
		return setmealName;
	}
	public void setSetmealName(String setmealName) {
		this.setmealName = setmealName;
	}
	
}
