/*
 * Parses order-related server responses into value objects for order lists, order detail,
 * logistics tracking, after-sale lists and refund detail. Most methods are pure transformations
 * from JSONObject to objects, and optString turns missing string fields into empty strings. Only
 * the after-sale path touches the local database: it replaces the cached rows for one order status
 * and stores the fresh ones, and analysisAfterSaleFromCache reads every cached row back. Detail
 * and refund parsing also flatten a "return_all_reason" object into a key-to-text map.
 */
package com.beltario.user.util;

import com.lidroid.xutils.exception.DbException;
import com.beltario.user.common.utils.dptopx.UIUtils;
import com.beltario.user.order.Vo.AfterSaleVo;
import com.beltario.user.order.Vo.LogisticsDetailVo;
import com.beltario.user.order.Vo.OrderDetailVo;
import com.beltario.user.order.Vo.OrderVo;
import com.beltario.user.order.Vo.ProductVo;
import com.beltario.user.order.Vo.RefundDetailVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisOrderUtil
{

	/**
	 * Builds one OrderVo per entry of "list", each with its own ProductVo list taken from that
	 * entry's "goods_info" array; a missing or empty "list" yields an empty list.
	 */
	public static ArrayList<OrderVo> analysisOrder(JSONObject resJsonObj, String orderStatus)
	{
		ArrayList<OrderVo> orderVoList = new ArrayList<OrderVo>();
		JSONArray jsonarray = resJsonObj.optJSONArray("list");
		// optJSONArray gives null for an absent "list", and that null is checked before length is
		// read.
		if (jsonarray != null && !"[]".equals(jsonarray) && jsonarray.length() > 0)
		{
			for (int i = 0; i < jsonarray.length(); i++)
			{
				OrderVo orderVo = new OrderVo();
				JSONObject jsonobject = jsonarray.optJSONObject(i);
				JSONArray productList = jsonobject.optJSONArray("goods_info");
				ArrayList<ProductVo> detailProductVos = new ArrayList<ProductVo>();
				// Products keep the server's order, so index j of the product list matches index j
				// of goods_info.
				for (int j = 0; j < productList.length(); j++)
				{
					ProductVo productVo = new ProductVo();
					JSONObject jsonpro = productList.optJSONObject(j);
					productVo.setProductNum(jsonpro.optString("product_num"));//数量
					productVo.setPrice(jsonpro.optString("price"));//价格
					productVo.setProductName(jsonpro.optString("product_name"));
					productVo.setSetmeal(jsonpro.optString("setmeal"));
					productVo.setPic(jsonpro.optString("pic"));
					productVo.setSetmealName(jsonpro.optString("setmeal_name"));
					productVo.setCatName(jsonpro.optString("cat_name"));
					productVo.setPcatid(jsonpro.optString("pcatid"));
					detailProductVos.add(productVo);
				}
				orderVo.setProductVo(detailProductVos);
				orderVo.setGoodsNum(jsonobject.optString("goods_num"));//品类数
				orderVo.setStatus(jsonobject.optString("status"));//订单状态 
				orderVo.setProductPrice(jsonobject.optString("product_price"));//商品总价（未包含物流价）
				orderVo.setState(jsonobject.optString("state"));//支付状态 
				orderVo.setUserId(jsonobject.optString("userid"));//用户ID
				orderVo.setActualPay(jsonobject.optString("actual_pay"));//总价（包含物流费）
				orderVo.setOrderLogistics(jsonobject.optString("order_logistics"));//物流方式
				orderVo.setOrderId(jsonobject.optString("order_id"));//订单号
				orderVo.setLogisticsPrice(jsonobject.optString("logistics_price"));//物流费
				orderVo.setShopName(jsonobject.optString("shop_name"));
				orderVo.setLogisticsLowercase(jsonobject.optString("logistics_lowercase"));
				orderVo.setStatusName(jsonobject.optString("status_name"));//订单状态显示标题
				orderVo.setBuyerComment(jsonobject.optString("buyer_comment"));
				orderVo.setInvoiceNo(jsonobject.optString("invoice_no"));
				orderVo.setOrderLogidticsCode(jsonobject.optString("order_logistics_code"));
				orderVo.setLogisticsName(jsonobject.optString("logistics_name"));
				orderVo.setLogisticsLogo(jsonobject.optString("logistics_logo"));
				orderVo.setOrderType(jsonobject.optString("order_type"));//订单类型1服务 2商品
				orderVo.setPaymentType(jsonobject.optString("payment_type"));
				orderVoList.add(orderVo);
			}
			return orderVoList;
		}
		else
		{
			return orderVoList;
		}

	}

	/**
	 * Converts the "logistics" array into context and time pairs in server order; when the key is
	 * absent or the array is empty the caller receives an empty list rather than null.
	 */
	public static ArrayList<LogisticsDetailVo> analysisLogisticsDetail(JSONObject resJsonObj)
	{
		ArrayList<LogisticsDetailVo> LogistaicsDetailList = new ArrayList<LogisticsDetailVo>();
		JSONArray jsonarray = resJsonObj.optJSONArray("logistics");
		if (jsonarray != null && jsonarray.length() > 0)
		{
			for (int i = 0; i < jsonarray.length(); i++)
			{
				JSONObject jsonobj = jsonarray.optJSONObject(i);
				LogisticsDetailVo logisticVo = new LogisticsDetailVo();
				logisticVo.setContext(jsonobj.optString("context"));
				logisticVo.setTime(jsonobj.optString("time"));
				LogistaicsDetailList.add(logisticVo);
			}
			return LogistaicsDetailList;
		}
		else
		{
			return LogistaicsDetailList;
		}

	}

	/**
	 * Always returns an OrderDetailVo: when "detail" is missing every field stays unset, and a
	 * JSONException is only printed, leaving whatever fields were already copied.
	 */
	public static OrderDetailVo analysisJsonForOrderDetail(JSONObject resJsonObj)
	{

		OrderDetailVo orderDetailVo = new OrderDetailVo();
		try
		{
			JSONObject jsonobj = resJsonObj.optJSONObject("detail");
			// An object with zero keys is treated like a missing one, so nothing is copied.
			if (jsonobj != null && !"[]".equals(jsonobj) && jsonobj.length() > 0)
			{
				orderDetailVo.setConsignee(jsonobj.optString("consignee"));//收货人
				//订单联系方式
				orderDetailVo.setTel(jsonobj.optString("tel"));
				orderDetailVo.setUserId(jsonobj.optString("userid"));
				orderDetailVo.setIdentityConfirm(jsonobj.optString("identity_confirm"));
				orderDetailVo.setOperateModes(jsonobj.optString("operate_modes"));
				orderDetailVo.setUserId(jsonobj.optString("userid"));
				//是否可以发布帖子
				orderDetailVo.setIsPromote(jsonobj.optString("is_promote"));
				// The audio paths are kept as the JSON array's text, for example
				// ["a.mp3","b.mp3"], and stay an empty string when "audioPath" is absent or JSON
				// null.
				String arr_cache = "";
				if(!jsonobj.isNull("audioPath"))
				{
					arr_cache = jsonobj.optJSONArray("audioPath").toString();
				}
				orderDetailVo.setAudioPath(arr_cache);
				orderDetailVo.setOrderId(jsonobj.optString("order_id"));//订单编号
				orderDetailVo.setOrderPrice(jsonobj.optString("order_price"));//订单总价（包含物流费）
				orderDetailVo.setConsigneeMobile(jsonobj.optString("consignee_mobile"));
				orderDetailVo.setLogisticsPrice(jsonobj.optString("logistics_price"));//物流费
				orderDetailVo.setPayStatus(jsonobj.optString("pay_status"));
				orderDetailVo.setLogisticsLowercase(jsonobj.optString("logistics_lowercase"));//物流方式名称拼音首写字母小写
				orderDetailVo.setStatusName(jsonobj.optString("status_name"));//订单状态显示标题
				orderDetailVo.setLogisticsName(jsonobj.optString("logistics_name"));//物流方式名称
				orderDetailVo.setPaymentText(jsonobj.optString("payment_text"));//支付方式：货到付款，在线支付
				orderDetailVo.setPhpqrcode(jsonobj.optString("phpqrcode"));
				orderDetailVo.setStatus(jsonobj.optString("status"));//客户订单处理状态编码
				orderDetailVo.setProductPrice(jsonobj.optString("product_price"));//订单商品总价（无物流费）
				orderDetailVo.setUpTime(jsonobj.optString("uptime"));
				orderDetailVo.setActualPay(jsonobj.optString("actual_pay"));//总金额
				orderDetailVo.setBuyerMsg(jsonobj.optString("buyerMsg"));//买家留言
				orderDetailVo.setShopName(jsonobj.optString("shop_name"));//卖家名称
				orderDetailVo.setPaymentName(jsonobj.optString("payment_name"));
				orderDetailVo.setCreateTime(jsonobj.optString("create_time"));//订单建立时间
				orderDetailVo.setConsigneeAddress(jsonobj.optString("consignee_address"));//收货地址
				orderDetailVo.setSellerId(jsonobj.optString("seller_id"));//卖家ID
				orderDetailVo.setDeliverTime(jsonobj.optString("deliver_time"));//发货时间
				orderDetailVo.setInvoiceNo(jsonobj.optString("invoice_no"));//物流单号
				orderDetailVo.setPaymentType(jsonobj.optString("payment_type"));//支付方式 3:货到付款 4:在线支付
				orderDetailVo.setGoodsNum(jsonobj.optString("goods_num"));//品类数
				orderDetailVo.setInvoiceTitle(jsonobj.optString("invoice_title"));//开发票抬头
				orderDetailVo.setInvoiceCon(jsonobj.optString("invoice_con"));//开发票内容
				orderDetailVo.setCanReturn(jsonobj.optString("can_return"));//是否可以申请退货 0不可以 1可以
				orderDetailVo.setOrderType(jsonobj.optString("order_type"));//0、余额支付订单;1、第三方支付订单

				// Every key of return_all_reason is copied with its value converted to text by
				// optString, so {"1":"broken","2":"wrong size"} becomes a two-entry map; when the
				// object is missing the setter is never called and the detail keeps its default.
				JSONObject jsonobj_reson = jsonobj.optJSONObject("return_all_reason");
				Map<String, String> map = new HashMap<String, String>();
				if (jsonobj_reson != null)
				{
					// key需要设置成Iterator（接口）类型，调用jsonobj_reson.keys()方法查看该json所有key值    
					Iterator<String> it = jsonobj_reson.keys();

					while (it.hasNext())
					{//遍历jsonObject数据，添加到Map对象    
						String key = it.next();
						String value = jsonobj_reson.optString(key);
						map.put(key, value);
					}
					orderDetailVo.setReturnOrderResonlist(map);
				}
				ArrayList<ProductVo> productList = new ArrayList<ProductVo>();
				// Unlike the opt calls above, getJSONArray throws when "goods_detail" is missing
				// or not an array; the catch below then returns the detail with its header fields
				// filled but no product list set.
				JSONArray jsonarr = jsonobj.getJSONArray("goods_detail");
				if (jsonarr.length() > 0)
				{
					for (int i = 0; i < jsonarr.length(); i++)
					{
						// A non-object entry also throws here, and because productList is attached
						// only after the loop, such a failure drops all products rather than
						// keeping some.
						JSONObject jsonobject = jsonarr.getJSONObject(i);
						ProductVo productVo = new ProductVo();
						productVo.setProductAllPrice(jsonobject.optString("product_all_price"));//订单总价格
						productVo.setRefundId(jsonobject.optString("refund_id"));//退货订单ID
						productVo.setApplyTime(jsonobject.optString("apply_time"));//申请时间
						productVo.setProductNum(jsonobject.optString("product_num"));//数量
						productVo.setPrice(jsonobject.optString("price"));//价格
						productVo.setPropertyValueId(jsonobject.optString("property_value_id"));//属性值
						productVo.setProductName(jsonobject.optString("product_name"));//商品名称
						productVo.setSetmeal(jsonobject.optString("setmeal"));
						productVo.setProId(jsonobject.optString("pro_id"));
						productVo.setPic(jsonobject.optString("pic"));//商品图片
						productVo.setSetmealName(jsonobject.optString("setmeal_name"));//属性名称
						productVo.setCatName(jsonobject.optString("cat_name"));//类别名称
						productVo.setPcatid(jsonobject.optString("pcatid"));
						//退货列表的状态
						productVo.setReStatus(jsonobject.optString("re_status"));
						//退款是否超过七天
						productVo.setOverSevenDay(jsonobj.optString("over_seven_day"));
						//退款是否超过10天
						productVo.setOverTenDay(jsonobj.optString("over_ten_day"));
						productList.add(productVo);
					}
				}
				orderDetailVo.setProductVo(productList);

			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return orderDetailVo;

	}

	/**
	 * Refreshes the after-sale cache for one order status and returns the parsed rows. Cached rows
	 * for other statuses are kept, so several status lists can live side by side in the same
	 * table.
	 */
	public static ArrayList<AfterSaleVo> analysisAfterSale(JSONObject resJsonObj, String orderStatus) throws DbException
	{
		ArrayList<AfterSaleVo> AfterSaleList = new ArrayList<AfterSaleVo>();
		try
		{
			//获取本地电话
			String userPhone = Tools.getValue("registerMobile");

			List<AfterSaleVo> findAllList = DataBaseHelper.getInstance().getDbUtilsInstance(UIUtils.getContext()).findAll(AfterSaleVo.class);
			if (findAllList != null && findAllList.size() > 0)
			{
				// Only rows whose stored orderStatus equals the argument are deleted; when
				// refreshing status "2", rows saved with "1" stay untouched.
				for (int i = 0; i < findAllList.size(); i++)
				{
					if (findAllList.get(i).getOrderStatus().equals(orderStatus))
					{
						DataBaseHelper.getInstance().getDbUtilsInstance(UIUtils.getContext()).delete(findAllList.get(i));
					}
				}
			}

			// Deletion has already happened by this point, so if "list" is missing the
			// JSONException leaves that status with no cached rows and an empty result.
			JSONArray jsonarr = resJsonObj.getJSONArray("list"); //退款订单列表 数组
			if (jsonarr != null && !"[]".equals(jsonarr) && jsonarr.length() > 0)
			{
				for (int i = 0; i < jsonarr.length(); i++)
				{
					JSONObject jsonobject = jsonarr.optJSONObject(i);
					AfterSaleVo afterSaleVo = new AfterSaleVo();
					afterSaleVo.setReLogisticsNo(jsonobject.optString("re_logistics_no"));// 物流单号
					afterSaleVo.setRefundId(jsonobject.optString("refund_id"));// 退货订单号
					afterSaleVo.setUserId(jsonobject.optString("userid"));// 用户ID
					afterSaleVo.setRefundPrice(jsonobject.optString("refund_price"));//退款金额 
					afterSaleVo.setActualPay(jsonobject.optString("actual_pay"));//订单总价（包含物流费用）
					afterSaleVo.setPic(jsonobject.optString("pic"));// 商品图片
					afterSaleVo.setSetmealName(jsonobject.optString("setmeal_name"));//属性值名称
					afterSaleVo.setOrderId(jsonobject.optString("order_id"));//订单号
					afterSaleVo.setLogisticsPrice(jsonobject.optString("logistics_price"));//物流费用
					afterSaleVo.setCatName(jsonobject.optString("cat_name"));//类别名称
					afterSaleVo.setShopName(jsonobject.optString("shop_name"));// 卖家名称
					afterSaleVo.setNum(jsonobject.optString("num"));// 品类数
					afterSaleVo.setPrice(jsonobject.optString("price"));// 商品总价（未包含物流费用）
					afterSaleVo.setIsRecieveProduct(jsonobject.optString("is_recieve_product"));//是否已收到货 1、已收到 2、未收到
					afterSaleVo.setRefundStatusText(jsonobject.optString("refund_status_text"));//退货状态
					afterSaleVo.setPropertyValueId(jsonobject.optString("property_value_id"));//属性值
					afterSaleVo.setName(jsonobject.optString("name"));//商品名称
					afterSaleVo.setSetmeal(jsonobject.optString("setmeal"));//属性名
					afterSaleVo.setRefundStatus(jsonobject.optString("refund_status"));//退货状态编码
					afterSaleVo.setPcatid(jsonobject.optString("pcatid"));//父类别id
					afterSaleVo.setOrderType(jsonobject.optString("order_type"));//0、余额支付订单;1、第三方支付订单
					afterSaleVo.setUserPhone(userPhone);// 本地用户电话
					// Stamping the status onto each row lets the deletion step above find and
					// replace exactly these rows on the next refresh for the same status.
					afterSaleVo.setOrderStatus(orderStatus);
					AfterSaleList.add(afterSaleVo);
					DataBaseHelper.getInstance().getDbUtilsInstance(UIUtils.getContext()).save(afterSaleVo);
				}
				return AfterSaleList;
			}
			else
			{
				return AfterSaleList;
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return AfterSaleList;

	}

	/**
	 * Returns the cached after-sale rows of all statuses together; no filtering by status happens
	 * here.
	 */
	public static ArrayList<AfterSaleVo> analysisAfterSaleFromCache() throws DbException
	{
		ArrayList<AfterSaleVo> AfterSaleList = new ArrayList<AfterSaleVo>();
		AfterSaleList = (ArrayList<AfterSaleVo>) DataBaseHelper.getInstance().getDbUtilsInstance(UIUtils.getContext()).findAll(AfterSaleVo.class);
		return AfterSaleList;
	}

	/**
	 * Reads refund_info's auto-finish time, its nested "detail" object and its "other" object into
	 * one RefundDetailVo. When refund_info is absent or has no keys, an empty RefundDetailVo is
	 * returned.
	 */
	public static RefundDetailVo analysisRefundDetail(JSONObject resJsonObj)
	{
		RefundDetailVo refundDetailVo = new RefundDetailVo();
		JSONObject jsonobj = resJsonObj.optJSONObject("refund_info");
		if (jsonobj != null && !"[]".equals(jsonobj) && jsonobj.length() > 0)
		{
			refundDetailVo.setAutoFinishTime(jsonobj.optString("auto_finish_time"));//自动完成时间
			// Status, price, reason and picture fields come from "detail", while return address,
			// logistics and seller fields come from "other"; the code reads both objects whenever
			// refund_info has content.
			JSONObject jsonobject = jsonobj.optJSONObject("detail");
			refundDetailVo.setReturnStatusText(jsonobject.optString("return_status_text"));//退货状态名
			refundDetailVo.setRefundId(jsonobject.optString("refund_id"));//退货订单号
			refundDetailVo.setApplyTime(jsonobject.optString("apply_time"));//申请时间
			refundDetailVo.setReturnStatusReason(jsonobject.optString("return_status_reason"));//退货状态原因
			refundDetailVo.setUserId(jsonobject.optString("userid"));//用户Id
			refundDetailVo.setUpTime(jsonobject.optString("uptime"));//更新时间
			refundDetailVo.setRefundPrice(jsonobject.optString("refund_price"));//退货金额
			refundDetailVo.setRefundReason(jsonobject.optString("refund_reason"));//退货理由
			refundDetailVo.setPayPrice(jsonobject.optString("pay_price"));//支付金额
			JSONArray jsonarr = jsonobject.optJSONArray("refund_pic");
			ArrayList<String> list = new ArrayList<String>();
			// Each picture entry is taken as a string, so a three-element refund_pic array gives a
			// three-element list in the same order.
			for (int i = 0; i < jsonarr.length(); i++)
			{
				list.add(jsonarr.optString(i));
			}
			refundDetailVo.setRefundPic(list);//退货图片
			refundDetailVo.setReturnType(jsonobject.optString("return_type"));//退货方式
			refundDetailVo.setReturnStatus(jsonobject.optString("return_status"));//退货状态
			JSONObject jsonobjother = jsonobj.optJSONObject("other");
			refundDetailVo.setReturnName(jsonobjother.optString("re_logistics_no"));//物流单号
			refundDetailVo.setReturnName(jsonobjother.optString("return_name"));//退货地址联系人
			refundDetailVo.setReturnMobile(jsonobjother.optString("return_mobile"));//退货地址联系电话
			refundDetailVo.setReturnAddress(jsonobjother.optString("return_address"));//退货地址
			refundDetailVo.setReturnAdderTime(jsonobjother.optString("return_adder_time"));//操作时间
			refundDetailVo.setOrderId(jsonobjother.optString("order_id"));//订单号
			refundDetailVo.setSellerId(jsonobjother.optString("seller_id"));//卖家ID
			refundDetailVo.setProId(jsonobjother.optString("pro_id"));//商品ID
			refundDetailVo.setStatus(jsonobjother.optString("status"));//客户订单处理状态编码
			refundDetailVo.setIsRecieveProduct(jsonobjother.optString("is_recieve_product"));//是否已收到货1、已收到 2、未收到
			refundDetailVo.setReLogisticsName(jsonobjother.optString("re_logistics_name"));//退货物流方式名称
			refundDetailVo.setReLogisticsNo(jsonobjother.optString("re_logistics_no"));//退货物流方式单号
			refundDetailVo.setReLogisticsTime(jsonobjother.optString("re_logistics_time"));//退货发货时间
			refundDetailVo.setType(jsonobjother.optString("type"));//退货类型1退货退款2换货
			refundDetailVo.setGoodsStatus(jsonobjother.optString("goods_status"));//是否已收货 
			refundDetailVo.setReturnOrderReason(jsonobjother.optString("return_order_reason"));//退货理由的对应key值
			refundDetailVo.setRefuseReason(jsonobjother.optString("refuse_reason"));//不退货理由
			refundDetailVo.setProductAllPrice(jsonobjother.optString("product_all_price"));//订单商品总价（无物流费）
			refundDetailVo.setOriginalOrderstatus(jsonobjother.optString("original_orderstatus"));//退货时的订单状态
			// The reason map comes from the top-level response, beside refund_info rather than
			// inside it, and is flattened the same way as in analysisJsonForOrderDetail.
			JSONObject jsonobj_reson = resJsonObj.optJSONObject("return_all_reason");
			Map<String, String> map = new HashMap<String, String>();
			if (jsonobj_reson != null)
			{
				// key需要设置成Iterator（接口）类型，调用jsonobj_reson.keys()方法查看该json所有key值    
				Iterator<String> it = jsonobj_reson.keys();
				while (it.hasNext())
				{//遍历jsonObject数据，添加到Map对象    
					String key = it.next();
					String value = jsonobj_reson.optString(key);
					map.put(key, value);
				}
				refundDetailVo.setReturnOrderResonlist(map);
			}

		}
		return refundDetailVo;
	}

}
