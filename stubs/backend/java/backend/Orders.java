/*
 * The backend stand-in's orders (see Backend): a user's orders from the neighbourhood shops and the
 * fast-delivery market (one table, fastOrders, where the market's orders are placed) by state and
 * searched, one order's details, cancelling and confirming receipt, evaluating the goods of a
 * finished order (a comment on the market's goods shows on their page too), refunds and returns of
 * goods (reason, pictures, the seller's answer, the return's carrier and number, pick-up, customer
 * service) and an order's tracking from the carriers' records. An order keeps its status once the
 * seller or the user moves it; before that an unpaid order waits for payment and a paid one for
 * delivery.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

class Orders {

	/** 订单状态 (status) 的名称 */
	private static final String[] STATUS = { "已取消", "待付款", "待发货", "待收货", "已完成" };
	/** 退款状态 (return_status) 的名称 */
	private static final String[] RETURN_STATUS = { "已撤销", "等待卖家处理", "卖家已同意", "退款成功", "卖家已拒绝", "", "客服介入中" };
	/** 支付方式 (payment_type) 的名称 */
	private static final String[] PAYMENT = { "未支付", "", "", "余额支付", "微信支付" };
	/** 评价 (sellerpoints 1, 0, -1) 在商品评价中的等级 */
	private static final String[] GRADES = { "bad", "middle", "good" };

	static void register(final Backend backend) {
		backend.on("/appInterface.php", "order", "order_search", request -> {
			String act = request.param("act");
			if ("list".equals(act)) {
				JsonArray rows = new JsonArray();
				for (JsonObject order : mine(backend, request.param("user"))) {
					if ("all".equals(request.param("order_status")) || status(order).equals(request.param("order_status"))) {
						rows.add(listed(backend, order, request));
					}
				}
				return page(rows, request);
			}
			JsonObject order = order(backend, request.param("order_id"), request.param("user"));
			if (order == null) {
				return Backend.fail("订单不存在");
			}
			String status = status(order);
			if ("detail".equals(act)) {
				JsonObject detail = listed(backend, order, request);
				detail.add("goods_detail", detail.remove("goods_info"));
				copy(order, detail, "consignee", "consignee_mobile", "consignee_address", "buyerMsg", "create_time", "deliver_time", "uptime",
						"invoice_title", "invoice_con");
				detail.add("tel", shop(backend, order).get("tel"));
				detail.add("seller_id", shop(backend, order).get("sellerId"));
				detail.addProperty("payment_text", PAYMENT[order.get("payment_type").getAsInt()]);
				detail.addProperty("phpqrcode", "34".contains(status) ? request.picture("pass_qrcode.png") : "");
				JsonArray voices = new JsonArray();
				for (String voice : order.has("audioPath") ? order.get("audioPath").getAsString().split("\\|") : new String[0]) {
					if (!voice.isEmpty()) {
						voices.add(request.base + voice.replaceFirst("^0;", ""));
					}
				}
				detail.add("audioPath", voices);
				detail.add("return_all_reason", reasons(backend));
				JsonObject answer = Backend.ok();
				answer.add("detail", detail);
				return answer;
			}
			if ("cancel".equals(act)) {
				if (!"1".equals(status) && !("2".equals(status) && "2".equals(order.get("payment_type").getAsString()) && !"F".equals(type(order)))) {
					return Backend.fail("订单不能取消");
				}
				order.addProperty("status", "0");
				return Backend.ok("订单已取消");
			}
			if (!"buyer_confirm".equals(act) || !"3".equals(status)) {
				return Backend.fail("订单不能确认收货");
			}
			order.addProperty("status", "4");
			order.addProperty("uptime", Backend.now());
			return Backend.ok("确认收货成功");
		});
		backend.on("/appInterface.php", "order", "search", request -> {
			String text = request.param("search_text").trim();
			JsonArray rows = new JsonArray();
			for (JsonObject order : mine(backend, request.param("user"))) {
				boolean found = order.get("order_id").getAsString().contains(text);
				for (JsonElement item : order.getAsJsonArray("product_item")) {
					found |= item.getAsJsonObject().get("name").getAsString().contains(text);
				}
				if (found) {
					rows.add(listed(backend, order, request));
				}
			}
			return page(rows, request);
		});
		backend.on("/appInterface.php", "order", "getOrderInfo", request -> {
			JsonObject order = Backend.find(backend.table("fastOrders"), "order_id", request.param("orderId"));
			if (!evaluable(order)) {
				return Backend.fail("该订单不能评价");
			}
			JsonArray list = new JsonArray();
			for (JsonElement element : order.getAsJsonArray("product_item")) {
				JsonObject item = element.getAsJsonObject();
				JsonObject row = new JsonObject();
				row.add("id", item.get("pid"));
				row.add("name", item.get("name"));
				row.addProperty("pic", picture(item, request));
				list.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.add("time", order.get("uptime"));
			answer.add("list", list);
			return answer;
		});
		backend.on("/appInterface.php", "order", "comment", request -> {
			JsonObject order = order(backend, request.param("orderId"), request.param("uname"));
			if (!evaluable(order) || "G".equals(type(order))) {
				return Backend.fail("该订单不能评价");
			}
			for (String key : new String[] { "depict", "manner", "delivery" }) {
				if (Float.parseFloat(request.param(key)) < 1) {
					return Backend.fail("请给店铺评分");
				}
			}
			JsonArray comments = request.params.getAsJsonArray("ctnArr");
			for (JsonElement comment : comments) {
				if (item(order, comment.getAsJsonObject().get("id").getAsString()) == null) {
					return Backend.fail("商品不在订单中");
				}
			}
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("uname"));
			for (JsonElement element : comments) {
				JsonObject comment = element.getAsJsonObject();
				JsonObject row = comment(backend, order, comment.get("id").getAsString(), comment.get("sellerpoints").getAsString(),
						comment.get("content").getAsString());
				copy(request.params, row, "uname", "depict", "manner", "delivery");
				if ("F".equals(type(order))) {
					JsonObject goodsComment = new JsonObject();
					goodsComment.add("pid", row.get("pid"));
					goodsComment.addProperty("flag", "P");
					goodsComment.addProperty("grade", GRADES[row.get("sellerpoints").getAsInt() + 1]);
					goodsComment.add("user", user.get("nickName"));
					goodsComment.add("con", row.get("content"));
					goodsComment.add("setmeal", item(order, row.get("pid").getAsString()).get("setmeal"));
					goodsComment.addProperty("time", Backend.now().substring(0, 10));
					backend.table("fastComments").add(goodsComment);
				}
			}
			return Backend.ok("评价成功");
		});
		backend.on("/appInterface.php", "order", "group_comment", request -> {
			JsonObject order = Backend.find(backend.table("fastOrders"), "order_id", request.param("orderId"));
			if (!evaluable(order) || !"G".equals(type(order))) {
				return Backend.fail("该订单不能评价");
			}
			JsonObject item = order.getAsJsonArray("product_item").get(0).getAsJsonObject();
			comment(backend, order, item.get("pid").getAsString(), request.param("sellerpoints"), request.param("content"));
			return Backend.ok("评价成功");
		});
		backend.on("/appInterface.php", "order", "all_apply", request -> {
			if (request.param("action") == null) {
				return apply(backend, request);
			}
			JsonObject refund = refund(backend, request);
			if (refund == null) {
				return Backend.fail("退款申请不存在");
			}
			String state = refund.get("return_status").getAsString();
			boolean returning = "2".equals(state) && "2".equals(refund.get("type").getAsString());
			switch (request.param("action")) {
			case "cancel":
				if (!"124".contains(state)) {
					return Backend.fail("该申请不能撤销");
				}
				refund.addProperty("return_status", "0");
				return Backend.ok("撤销成功");
			case "service":
				if (!"3".equals(state) && !("4".equals(state) && "2".equals(refund.get("apply_time").getAsString()))) {
					return Backend.fail("暂不能申请客服介入");
				}
				refund.addProperty("return_status", "6");
				return Backend.ok("已申请客服介入，请等待客服联系");
			case "edit_logistics":
				String number = request.param("logisticsNo");
				if (!returning) {
					return Backend.fail("卖家同意退货后才能填写物流");
				}
				if (Backend.find(backend.table("logisticsCompanies"), "company", request.param("logistics_company")) == null
						|| number == null || number.trim().isEmpty()) {
					return Backend.fail("请填写物流公司和单号");
				}
				refund.add("re_logistics_name", request.params.get("logistics_company"));
				refund.addProperty("re_logistics_no", number.trim());
				refund.addProperty("re_logistics_time", Backend.now());
				return Backend.ok("提交成功");
			case "recieve_product":
				if (!returning) {
					return Backend.fail("卖家同意退货后才能申请上门取货");
				}
				refund.addProperty("is_recieve_product", "1");
				return Backend.ok("已申请上门取货");
			default:
				return Backend.fail("不支持的操作");
			}
		});
		backend.on("/appInterface.php", "order", "order_return_search", request -> {
			if ("list".equals(request.param("act"))) {
				String filter = "refunding".equals(request.param("order_status")) ? "126"
						: "refund_success".equals(request.param("order_status")) ? "3"
								: "refund_cancel".equals(request.param("order_status")) ? "4" : "0123456";
				List<JsonObject> refunds = Backend.rows(backend.table("orderRefunds"), "user", request.param("user"));
				Collections.reverse(refunds);
				JsonArray rows = new JsonArray();
				for (JsonObject refund : refunds) {
					if (filter.contains(refund.get("return_status").getAsString())) {
						rows.add(afterSale(backend, refund, request));
					}
				}
				return page(rows, request);
			}
			JsonObject refund = refund(backend, request);
			if (refund == null) {
				return Backend.fail("退款申请不存在");
			}
			JsonObject row = afterSale(backend, refund, request);
			JsonObject detail = new JsonObject();
			copy(refund, detail, "refund_id", "return_status", "apply_time", "uptime", "refund_price", "refund_reason");
			detail.add("return_status_text", row.get("refund_status_text"));
			detail.add("userid", row.get("userid"));
			detail.add("pay_price", row.get("actual_pay"));
			detail.add("refund_pic", refund.get("pic"));
			detail.addProperty("return_type", "1".equals(refund.get("type").getAsString()) ? "仅退款" : "退货退款");
			JsonObject order = Backend.find(backend.table("fastOrders"), "order_id", refund.get("order_id").getAsString());
			JsonObject shop = shop(backend, order);
			JsonObject other = new JsonObject();
			other.add("return_name", shop.get("returnName"));
			other.add("return_mobile", shop.get("returnMobile"));
			other.add("return_address", shop.get("returnAddress"));
			other.add("seller_id", shop.get("sellerId"));
			other.addProperty("status", status(order));
			other.add("pro_id", refund.get("pro_id"));
			other.add("product_all_price", item(order, refund.get("pro_id").getAsString()).get("all"));
			copy(refund, other, "order_id", "type", "goods_status", "return_order_reason", "refuse_reason", "is_recieve_product",
					"re_logistics_name", "re_logistics_no", "re_logistics_time", "original_orderstatus");
			if (refund.has("agree_time")) {
				other.add("return_adder_time", refund.get("agree_time"));
			}
			JsonObject info = new JsonObject();
			info.add("detail", detail);
			info.add("other", other);
			JsonObject answer = Backend.ok();
			answer.add("refund_info", info);
			answer.add("return_all_reason", reasons(backend));
			return answer;
		});
		backend.on("/apkInterface.php", "workbench", "logistics_name", request -> {
			JsonObject answer = Backend.ok();
			answer.add("logisticsName", backend.table("logisticsCompanies"));
			return answer;
		});
		backend.on("/apkInterface.php", "product", "show_logistics", request -> {
			JsonObject track = track(backend, request.param("logistics_name"), request.param("logistics_no"));
			if (track == null) {
				return Backend.fail("暂无物流信息");
			}
			JsonObject answer = Backend.ok();
			answer.add("logistics", track.get("steps"));
			return answer;
		});
	}

	/** 申请或修改退款 (apply_type 1 仅退款, 2 退货退款) */
	private static JsonObject apply(Backend backend, Backend.Request request) {
		JsonObject order = order(backend, request.param("order_id"), request.param("user"));
		if (order == null || "F".equals(type(order)) || !"234".contains(status(order))) {
			return Backend.fail("该订单不能申请退款");
		}
		JsonObject item = item(order, request.param("pro_id"));
		String reason = request.param("return_order_reason");
		if (item == null) {
			return Backend.fail("商品不在订单中");
		}
		if (reason == null || Backend.find(backend.table("refundReasons"), "key", reason) == null) {
			return Backend.fail("请选择退款原因");
		}
		BigDecimal price;
		try {
			price = new BigDecimal(request.param("refund_price")).setScale(2);
		} catch (RuntimeException e) {
			price = BigDecimal.ZERO;
		}
		if (price.signum() <= 0 || price.compareTo(new BigDecimal(item.get("all").getAsString())) > 0) {
			return Backend.fail("退款金额最多为" + item.get("all").getAsString() + "元");
		}
		JsonObject refund = null;
		for (JsonObject row : Backend.rows(backend.table("orderRefunds"), "order_id", request.param("order_id"))) {
			refund = row.get("pro_id").getAsString().equals(request.param("pro_id")) ? row : refund;
		}
		if ("add".equals(request.param("act"))) {
			if (refund != null) {
				return Backend.fail("该商品已申请过退款");
			}
			refund = new JsonObject();
			refund.addProperty("refund_id", String.format("R%04d", backend.table("orderRefunds").size() + 1));
			refund.add("order_id", order.get("order_id"));
			refund.add("pro_id", item.get("pid"));
			refund.add("user", order.get("user"));
			refund.add("userId", order.get("userId"));
			refund.addProperty("apply_time", "1");
			refund.addProperty("original_orderstatus", status(order));
			backend.table("orderRefunds").add(refund);
		} else if (refund == null) {
			return Backend.fail("退款申请不存在");
		} else if (!"1".equals(refund.get("return_status").getAsString())) {
			// 撤销或被拒绝后只能再申请一次
			if (!"04".contains(refund.get("return_status").getAsString()) || !"1".equals(refund.get("apply_time").getAsString())) {
				return Backend.fail("该申请不能修改");
			}
			refund.addProperty("apply_time", "2");
		}
		refund.add("type", request.params.get("apply_type"));
		refund.addProperty("return_order_reason", reason);
		refund.add("refund_reason", request.params.get("reason"));
		refund.addProperty("refund_price", price.toPlainString());
		refund.add("pic", request.params.get("pic"));
		refund.add("goods_status", request.params.get("goods_status"));
		refund.addProperty("return_status", "1");
		refund.addProperty("uptime", Backend.now());
		return Backend.ok("申请成功，等待卖家处理");
	}

	/** 售后列表的一行 */
	private static JsonObject afterSale(Backend backend, JsonObject refund, Backend.Request request) {
		JsonObject order = Backend.find(backend.table("fastOrders"), "order_id", refund.get("order_id").getAsString());
		JsonObject listed = listed(backend, order, request);
		JsonObject item = item(order, refund.get("pro_id").getAsString());
		JsonObject row = new JsonObject();
		copy(refund, row, "refund_id", "order_id", "refund_price", "re_logistics_no", "is_recieve_product");
		copy(listed, row, "userid", "actual_pay", "logistics_price", "shop_name", "order_type");
		row.add("name", item.get("name"));
		row.add("price", item.get("price"));
		row.add("num", item.get("num"));
		row.add("setmeal_name", item.get("setmeal"));
		row.addProperty("pic", picture(item, request));
		row.add("refund_status", refund.get("return_status"));
		row.addProperty("refund_status_text", RETURN_STATUS[refund.get("return_status").getAsInt()]);
		return row;
	}

	/** 订单列表的一行: 状态, 金额, 店铺, 物流和商品 (商品带退款的进度) */
	private static JsonObject listed(Backend backend, JsonObject order, Backend.Request request) {
		JsonObject row = new JsonObject();
		BigDecimal freight = new BigDecimal(order.has("logistics_price") ? order.get("logistics_price").getAsString() : "0.00");
		row.add("order_id", order.get("order_id"));
		row.addProperty("status", status(order));
		row.addProperty("status_name", STATUS[Integer.parseInt(status(order))]);
		row.addProperty("goods_num", String.valueOf(order.getAsJsonArray("product_item").size()));
		row.add("product_price", order.get("product_price"));
		row.addProperty("logistics_price", freight.toPlainString());
		row.addProperty("actual_pay", new BigDecimal(order.get("product_price").getAsString()).add(freight).toPlainString());
		row.add("userid", order.get("userId"));
		row.add("shop_name", shop(backend, order).get("shopName"));
		row.addProperty("order_type", type(order));
		row.add("payment_type", order.get("payment_type"));
		row.addProperty("buyer_comment", order.has("buyer_comment") ? order.get("buyer_comment").getAsString() : "0");
		JsonObject track = order.has("invoice_no") ? track(backend, order.get("logistics_lowercase").getAsString(),
				order.get("invoice_no").getAsString()) : null;
		row.addProperty("order_logistics_code", track == null ? "0" : "1");
		if (track != null) {
			row.add("invoice_no", order.get("invoice_no"));
			row.add("logistics_lowercase", order.get("logistics_lowercase"));
			row.add("logistics_name", Backend.find(backend.table("logisticsCompanies"), "pinyin", track.get("company").getAsString())
					.get("company"));
			row.addProperty("logistics_logo", request.picture("logistics.png"));
			row.add("state", track.get("state"));
		}
		JsonArray goods = new JsonArray();
		for (JsonElement element : order.getAsJsonArray("product_item")) {
			JsonObject item = item(order, element.getAsJsonObject().get("pid").getAsString());
			JsonObject pro = new JsonObject();
			pro.add("pro_id", item.get("pid"));
			pro.add("product_name", item.get("name"));
			pro.add("price", item.get("price"));
			pro.add("product_num", item.get("num"));
			pro.add("setmeal_name", item.get("setmeal"));
			pro.add("product_all_price", item.get("all"));
			pro.addProperty("pic", picture(item, request));
			for (JsonObject refund : Backend.rows(backend.table("orderRefunds"), "order_id", order.get("order_id").getAsString())) {
				if (refund.get("pro_id").equals(item.get("pid"))) {
					pro.add("refund_id", refund.get("refund_id"));
					pro.add("apply_time", refund.get("apply_time"));
					pro.add("re_status", refund.get("return_status"));
				}
			}
			goods.add(pro);
		}
		row.add("goods_info", goods);
		return row;
	}

	/** 订单中的一件商品 (带总价 all), 或 null */
	private static JsonObject item(JsonObject order, String pid) {
		JsonObject item = Backend.find(order.getAsJsonArray("product_item"), "pid", pid);
		if (item == null) {
			return null;
		}
		JsonObject copy = item.deepCopy();
		copy.addProperty("all", new BigDecimal(item.get("price").getAsString()).multiply(new BigDecimal(item.get("num").getAsString()))
				.toPlainString());
		return copy;
	}

	/** 用户的订单, 新的在前 */
	private static List<JsonObject> mine(Backend backend, String mobile) {
		List<JsonObject> orders = Backend.rows(backend.table("fastOrders"), "user", mobile);
		Collections.reverse(orders);
		return orders;
	}

	/** 用户的一个订单, 或 null */
	private static JsonObject order(Backend backend, String orderId, String mobile) {
		JsonObject order = Backend.find(backend.table("fastOrders"), "order_id", orderId);
		return order != null && order.get("user").getAsString().equals(mobile) ? order : null;
	}

	/** 用户的一个退款申请, 或 null */
	private static JsonObject refund(Backend backend, Backend.Request request) {
		JsonObject refund = Backend.find(backend.table("orderRefunds"), "refund_id", request.param("refund_id"));
		return refund != null && refund.get("user").getAsString().equals(request.param("user")) ? refund : null;
	}

	private static String status(JsonObject order) {
		return order.has("status") ? order.get("status").getAsString() : "0".equals(order.get("payment_type").getAsString()) ? "1" : "2";
	}

	/** 订单类型: 快送超市的订单为 F */
	private static String type(JsonObject order) {
		return order.has("order_type") ? order.get("order_type").getAsString() : "F";
	}

	/** 订单的店铺: 快送超市的订单属于小区的快送超市 */
	private static JsonObject shop(Backend backend, JsonObject order) {
		String seller = order.has("seller_id") ? order.get("seller_id").getAsString()
				: backend.table("fastMarkets").get(0).getAsJsonObject().get("sellerId").getAsString();
		return Backend.find(backend.table("orderShops"), "sellerId", seller);
	}

	private static JsonObject track(Backend backend, String company, String number) {
		for (JsonObject track : Backend.rows(backend.table("logisticsTracks"), "company", company)) {
			if (track.get("no").getAsString().equals(number)) {
				return track;
			}
		}
		return null;
	}

	private static boolean evaluable(JsonObject order) {
		return order != null && "4".equals(status(order)) && !(order.has("buyer_comment") && "1".equals(order.get("buyer_comment").getAsString()));
	}

	/** 存下对订单中一件商品的评价, 订单记为已评价 */
	private static JsonObject comment(Backend backend, JsonObject order, String pid, String points, String content) {
		JsonObject row = new JsonObject();
		row.add("order_id", order.get("order_id"));
		row.addProperty("pid", pid);
		row.addProperty("sellerpoints", points);
		row.addProperty("content", content);
		row.addProperty("time", Backend.now());
		backend.table("orderComments").add(row);
		order.addProperty("buyer_comment", "1");
		return row;
	}

	/** 退款原因: key 到名称 */
	private static JsonObject reasons(Backend backend) {
		JsonObject reasons = new JsonObject();
		for (JsonElement row : backend.table("refundReasons")) {
			reasons.add(row.getAsJsonObject().get("key").getAsString(), row.getAsJsonObject().get("reason"));
		}
		return reasons;
	}

	/** 商品图片: 下单时存的地址, 或店铺商品的图片名 */
	private static String picture(JsonObject item, Backend.Request request) {
		String pic = item.get("pic").getAsString();
		return pic.startsWith("http") ? pic : request.picture(pic);
	}

	/** 复制有的那些字段 */
	private static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String key : keys) {
			if (from.has(key)) {
				to.add(key, from.get(key));
			}
		}
	}

	private static JsonObject page(JsonArray rows, Backend.Request request) {
		JsonObject answer = Backend.ok();
		answer.add("list", Backend.page(rows, Math.max(1, request.intParam("page", 1)), 10, answer, "pageNum"));
		return answer;
	}
}
