package com.beltario.user.onekey.adapter;

/**
 * 楼宇机列表适配器: 一键开门页现以 GridViewGallery 显示楼宇机, 此类只留作字段类型
 */
public class BuildListAdapter {
}
