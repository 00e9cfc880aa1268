/*
 * Declares an empty type with no fields or methods.
 */
package com.beltario.user.shop.data;

public class ShopGoodsConfirmBean {
}
