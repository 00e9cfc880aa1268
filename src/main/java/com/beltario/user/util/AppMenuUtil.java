/*
 * Keeps the menu codes the user may access in a static list. init loads that list from stored
 * preferences, and setlist replaces it and also persists the new codes as a set. init must run
 * before setlist or isSameList, since both call methods on the list.
 */
package com.beltario.user.util;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 缓存当前栏目，判断栏目权限
 *
 */
public class AppMenuUtil
{
	public static List<String> menulist;

	static int samecode = 0;

	public static void init(Context mContext)
	{
		menulist = Tools.getvelue_list("app_menu_key");
	}

	/**
	 * 设置 缓存列表
	 * 
	 * @param list 栏目列表
	 */
	public static void setlist(List list)
	{
		// Lists with equal hash codes count as unchanged and are only counted and logged;
		// otherwise the set that is stored drops duplicate codes and list order.
		if (list.hashCode() == menulist.hashCode())
		{
			samecode++;
			Log.i(AppMenuUtil.class.getSimpleName(), "samecode=" + samecode);
		}
		else
		{
			Set set = new HashSet<String>();
			set.addAll(list);
			Tools.putvalue("app_menu_key", set);
			menulist = list;
		}
	}

	/**
	 * 判断是否含有某个 栏目的权限
	 * 
	 * @param menuCode 栏目编码
	 * @return 是否含有该栏目
	 */
	public static boolean hasMenu(String menuCode)
	{
		if (menulist == null || menulist.size() == 0)
		{
			return false;
		}
		else
		{
			return menulist.contains(menuCode);
		}
	}

	/**
	 * 判断 传递的列表是否和 当前menu列表相同
	 * 
	 * @param list 待比较的列表
	 * @return 是否相同
	 */
	public static boolean isSameList(List list)
	{
		return menulist.equals(list);
	}

}
