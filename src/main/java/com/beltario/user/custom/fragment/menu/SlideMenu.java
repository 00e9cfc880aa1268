package com.beltario.user.custom.fragment.menu;

/**
 * 左拉菜单: 首页只留了这个类型的字段, 侧边菜单已由 DrawerLayout (R.id.id_menu) 做
 */
public class SlideMenu {
}
