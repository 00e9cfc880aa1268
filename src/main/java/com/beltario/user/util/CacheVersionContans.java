/*
 * Defines string keys for cached page data: the home banner, the one-key call page, and the shop
 * square's ads, sections, marketing page and shop table. The class holds no logic.
 */
package com.beltario.user.util;

public class CacheVersionContans {
    /**
     * 首页banner图
     */
    public static final String ADVRESPONSE_PHP_POSITION_1 = "advResponse_php_position_1";
    /**
     * 我要一键呼叫主页面
     */
    public static final String ONEKEY_MAIN = "onekey_main";
    /**
     * 社区广场页面广告表
     */
    public static final String SHOP_MAIN_ADV = "shop_main_adv";
    /**
     * 社区广场页面栏目
     */
    public static final String SHOP_MAIN_FAST = "shop_main_fast";
    /**
     * 掌上营销活动页面(包含掌上营销列表页面banner图)
     */
    public static final String SHOP_MAIN_SALE = "shop_main_sale";
    /**
     * 掌上商店数据表。
     */
    public static final String SHOP_MAIN_SHOP = "shop_main_shop";
}
