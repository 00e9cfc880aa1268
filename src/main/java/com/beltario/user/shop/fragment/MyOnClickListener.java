package com.beltario.user.shop.fragment;

/**
 * 点击商城广告: 同首页广告, 打开网页 url, 标题 title
 */
public class MyOnClickListener extends com.beltario.user.custom.fragment.MyOnClickListener {
}
