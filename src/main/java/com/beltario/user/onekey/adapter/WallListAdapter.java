package com.beltario.user.onekey.adapter;

/**
 * 围墙机列表适配器: 一键开门页现以 GridViewGallery 显示围墙机, 此类只留作字段类型
 */
public class WallListAdapter {
}
