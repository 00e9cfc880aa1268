package com.beltario.user.onekey;

/**
 * 分页的门口机宫格: 首页只留了这个类型的字段, 宫格已由 GridViewGallery 做
 */
public class MyGridViewPager {
}
