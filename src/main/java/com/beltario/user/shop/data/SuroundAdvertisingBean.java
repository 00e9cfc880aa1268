package com.beltario.user.shop.data;

import com.beltario.user.custom.home.data.HomePageAdvertisingBean;

/**
 * 周边商家页的广告 (本地缓存, 字段同首页广告)
 */
public class SuroundAdvertisingBean extends HomePageAdvertisingBean {
}
