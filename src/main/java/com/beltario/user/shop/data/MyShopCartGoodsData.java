/*
 * Holds one shopping-cart line item, mostly as strings: ids, unit and market price, quantity,
 * name, description, picture, spec, stock, limit, validity fields and shop code. Alongside these
 * it keeps a numeric total (titoalPrice), an int count (goodsNums) and a checked flag for
 * selection. A single shared instance can sit in the static contact_bean, set directly through
 * setContact_bean or created lazily by getInstance.
 */
package com.beltario.user.shop.data;

public class MyShopCartGoodsData {

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	/**
	 * The fields from here to invalid_msg are kept exactly as given, and nothing in this class
	 * parses or checks them as numbers.
	 */
	String id;// 商品id
	String price;// 单价
	String quantity;// 数量
	String sumprice;// 总价
	String pname;// 商品名称
	String subhead;// 商品描述
	String pid;
	String pic;// 商品图片
	String setmealname;// 规格
	String stock;// 库存
	String limit_num;// 限制数量
	String invalid;
	String invalid_msg;
	String shopCode;
	String market_price;
	String spec_id;
	/**
	 * Kept apart from the sumprice string: no code here recomputes one from the other, so whoever
	 * sets them must keep them consistent.
	 */
	double titoalPrice;// 某件商品的总金额
	/**
	 * Separate from the quantity string; setting one does not update the other.
	 */
	int goodsNums;// 某件商品在购物车总的个数
	public String getSpec_id() {
		return spec_id;
	}

	public void setSpec_id(String spec_id) {
		this.spec_id = spec_id;
	}
	public static MyShopCartGoodsData getContact_bean() {
		return contact_bean;
	}

	public static void setContact_bean(MyShopCartGoodsData contact_bean) {
		MyShopCartGoodsData.contact_bean = contact_bean;
	}

	/**
	 * One static slot shared by every caller; getInstance and setContact_bean both read and write
	 * this same field.
	 */
	private  static  MyShopCartGoodsData contact_bean;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getSumprice() {
		return sumprice;
	}

	public void setSumprice(String sumprice) {
		this.sumprice = sumprice;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getSetmealname() {
		return setmealname;
	}

	public void setSetmealname(String setmealname) {
		this.setmealname = setmealname;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(String limit_num) {
		this.limit_num = limit_num;
	}

	public String getInvalid() {
		return invalid;
	}

	public void setInvalid(String invalid) {
		this.invalid = invalid;
	}

	public String getInvalid_msg() {
		return invalid_msg;
	}

	public void setInvalid_msg(String invalid_msg) {
		this.invalid_msg = invalid_msg;
	}

	public String getShopCode() {
		return shopCode;
	}

	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}

	public double getTitoalPrice() {
		return titoalPrice;
	}

	public void setTitoalPrice(double titoalPrice) {
		this.titoalPrice = titoalPrice;
	}

	/**
	 * Starts unselected for every new item.
	 */
	boolean isChecked = false;

	/**
	 * Creates the shared instance only when contact_bean is null, so after setContact_bean(x) this
	 * returns x, and after setContact_bean(null) the next call makes a fresh empty item.
	 */
	public static MyShopCartGoodsData getInstance() {
		if (contact_bean == null) {
			contact_bean = new MyShopCartGoodsData();
		}
		return contact_bean;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getGoodsNums() {
		return goodsNums;
	}

	public void setGoodsNums(int goodsNums) {
		this.goodsNums = goodsNums;
	}

}
