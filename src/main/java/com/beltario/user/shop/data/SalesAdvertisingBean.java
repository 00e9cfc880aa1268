package com.beltario.user.shop.data;

import com.beltario.user.custom.home.data.HomePageAdvertisingBean;

/**
 * 特卖页的广告 (本地缓存, 字段同首页广告)
 */
public class SalesAdvertisingBean extends HomePageAdvertisingBean {
}
