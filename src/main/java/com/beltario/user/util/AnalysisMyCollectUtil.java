/*
 * Turns the favourites responses for goods and for shops into value-object lists and mirrors each
 * list into the local database so it can be shown offline. Both parse methods first wipe their
 * whole table. They then build one object per entry of the response's "list" array, tag it with
 * the phone number stored under "registerMobile", add it to the returned list and save it. The
 * matching FromCache methods read those tables back unchanged, so a parse call must have run for
 * the cache to hold anything.
 */
package com.beltario.user.util;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.beltario.user.common.utils.dptopx.UIUtils;
import com.beltario.user.mycollect.Vo.MyCollectCommodityVo;
import com.beltario.user.mycollect.Vo.MyCollectShopVo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalysisMyCollectUtil
{
	private static boolean isTable = false;

	/**
	 * Fields missing from an entry come back from optString as empty strings, not null. With an
	 * empty "list" array the table is still cleared, so both the result and the cache end up
	 * empty.
	 */
	public static ArrayList<MyCollectCommodityVo> analysisMyCollectCommodity(Context mContext, JSONObject resJsonObj) throws DbException
	{
		String userPhone = Tools.getValue("registerMobile");
		// Clearing before saving makes the cache a snapshot of the latest response: a favourite
		// removed on the server disappears locally too, instead of lingering beside the new rows.
		DataBaseHelper.getInstance().getDbUtilsInstance(mContext).deleteAll(MyCollectCommodityVo.class);

		ArrayList<MyCollectCommodityVo> collectCommodityVoList = new ArrayList<MyCollectCommodityVo>();
		JSONArray jsonarray = resJsonObj.optJSONArray("list");
		if (jsonarray.length() > 0)
		{
			for (int i = 0; i < jsonarray.length(); i++)
			{
				MyCollectCommodityVo collectCommodityVo = new MyCollectCommodityVo();
				JSONObject jsonobj = jsonarray.optJSONObject(i);
				collectCommodityVo.setGoodFlag(jsonobj.optString("good_flag"));
				collectCommodityVo.setShopId(jsonobj.optString("shopid"));
				collectCommodityVo.setAddTime(jsonobj.optString("addtime"));
				collectCommodityVo.setGroupPid(jsonobj.optString("group_pid"));
				collectCommodityVo.setFlag(jsonobj.optString("flag"));
				collectCommodityVo.setPrice(jsonobj.optString("price"));
				collectCommodityVo.setCompany(jsonobj.optString("company"));
				collectCommodityVo.setPname(jsonobj.optString("pname"));
				collectCommodityVo.setImage(jsonobj.optString("image"));
				collectCommodityVo.setPid(jsonobj.optString("pid"));
				collectCommodityVo.setUserPhone(userPhone);
				collectCommodityVoList.add(collectCommodityVo);
				// Each row is written as soon as it is built; if a save throws DbException, the
				// earlier rows stay in the table and the list is never returned.
				DataBaseHelper.getInstance().getDbUtilsInstance(mContext).save(collectCommodityVo);
			}
			return collectCommodityVoList;
		}
		else
		{
			return collectCommodityVoList;
		}
	}

	/**
	 * Returns every cached goods row, whatever user phone is stored on it; no filtering by the
	 * current user happens here.
	 */
	public static ArrayList<MyCollectCommodityVo> analysisMyCollectCommodityFromCache() throws DbException
	{
		ArrayList<MyCollectCommodityVo> collectCommodityVoList = new ArrayList<MyCollectCommodityVo>();
		collectCommodityVoList = (ArrayList<MyCollectCommodityVo>) DataBaseHelper.getInstance().getDbUtilsInstance(UIUtils.getContext()).findAll(MyCollectCommodityVo.class);
		return collectCommodityVoList;
	}

	/**
	 * Same flow as the goods method, but the database context comes from UIUtils rather than from
	 * a parameter.
	 */
	public static ArrayList<MyCollectShopVo> analysisMyCollectShop(JSONObject resJsonObj) throws DbException
	{
		String userPhone = Tools.getValue("registerMobile");
		DataBaseHelper.getInstance().getDbUtilsInstance(UIUtils.getContext()).deleteAll((MyCollectShopVo.class));
		ArrayList<MyCollectShopVo> myCollectShopList = new ArrayList<MyCollectShopVo>();
		JSONArray jsonarr = resJsonObj.optJSONArray("list");
		if (jsonarr.length() > 0)
		{
			for (int i = 0; i < jsonarr.length(); i++)
			{
				JSONObject jsonobj = jsonarr.optJSONObject(i);
				MyCollectShopVo myCollectShopVo = new MyCollectShopVo();
				myCollectShopVo.setId(jsonobj.optString("id"));
				myCollectShopVo.setCompany(jsonobj.optString("company"));
				myCollectShopVo.setArea(jsonobj.optString("area"));
				myCollectShopVo.setMainPro(jsonobj.optString("main_pro"));
				myCollectShopVo.setLogo(jsonobj.optString("logo"));
				myCollectShopVo.setStartTime(jsonobj.optString("start_time"));
				myCollectShopVo.setEndTime(jsonobj.optString("end_time"));
				myCollectShopVo.setShopCollect(jsonobj.optString("shop_collect"));
				myCollectShopVo.setShopFlag(jsonobj.optString("shop_flag"));
				myCollectShopVo.setFlag(jsonobj.optString("flag"));
				myCollectShopVo.setUserPhone(userPhone);
				myCollectShopList.add(myCollectShopVo);
				DataBaseHelper.getInstance().getDbUtilsInstance(UIUtils.getContext()).save(myCollectShopVo);
			}
			return myCollectShopList;
		}
		else
		{
			return myCollectShopList;
		}
	}

	public static ArrayList<MyCollectShopVo> analysisMyCollectShopFromCache() throws DbException
	{
		// The empty list created here is replaced by the database result, so the returned list is
		// exactly what findAll gives for the shop table.
		ArrayList<MyCollectShopVo> collectshopVoList = new ArrayList<MyCollectShopVo>();
		collectshopVoList = (ArrayList<MyCollectShopVo>) DataBaseHelper.getInstance().getDbUtilsInstance(UIUtils.getContext()).findAll(MyCollectShopVo.class);
		return collectshopVoList;
	}

}
