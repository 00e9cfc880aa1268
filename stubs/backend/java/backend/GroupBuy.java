/*
 * The backend stand-in's group buying (see Backend): group-buy goods with their time window (not
 * started, on sale, ended, told in seconds as the app counts down), pictures, comments (the
 * market's comments with flag G), collecting, and the goods' page; an order's confirmation and the
 * order itself, kept with the shop's other orders (fastOrders) so that the balance payment and the
 * order details find it; and the buyers' feedback.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

class GroupBuy {

	private static final String[] INFO = { "id", "catid", "name", "subhead", "market_price", "group_price" };

	static void register(final Backend backend) {
		backend.on("/appInterface.php", "groupbuy", "group_detail", request -> {
			JsonObject goods = Backend.find(backend.table("groupGoods"), "id", request.param("pid"));
			if (goods == null) {
				return Backend.fail("商品不存在");
			}
			JsonObject list = info(goods, request);
			list.remove("pic");
			for (String key : new String[] { "content", "remark" }) {
				list.add(key, goods.get(key));
			}
			list.add("picture", new JsonArray());
			list.getAsJsonArray("picture").add(request.picture("fd_goods.png"));
			list.getAsJsonArray("picture").add(request.picture("news_green.png"));
			list.addProperty("sell_amount", String.valueOf(sold(backend, goods)));
			list.addProperty("share", collected(backend, request.param("phone"), goods) ? "1" : "2");
			List<JsonObject> comments = comments(backend, goods);
			int good = 0;
			for (JsonObject comment : comments) {
				good += "good".equals(comment.get("grade").getAsString()) ? 1 : 0;
			}
			list.addProperty("comment_nums", String.valueOf(comments.size()));
			list.addProperty("goodbad", comments.isEmpty() ? "0" : String.valueOf(5f * good / comments.size()));
			long[] window = window(goods);
			list.addProperty("start_time", String.valueOf(window[0]));
			list.addProperty("end_time", String.valueOf(window[1]));
			list.addProperty("nowtime", String.valueOf(window[2]));
			list.addProperty("groupBuyStatus", status(window));
			list.addProperty("graphicUrl", request.base + "/pages/groupgoods?id=" + goods.get("id").getAsString());
			JsonObject answer = Backend.ok();
			answer.add("list", list);
			return answer;
		});
		backend.on("/pages/groupgoods", request -> {
			JsonObject goods = Backend.find(backend.table("groupGoods"), "id", request.param("id"));
			return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + goods.get("name").getAsString() + "</h2><p>"
					+ goods.get("content").getAsString() + "</p></body></html>";
		});
		backend.on("/appInterface.php", "order", "group_confirm_order", request -> {
			String mobile = request.param("user");
			JsonObject group = request.params.getAsJsonObject("group");
			JsonObject goods = Backend.find(backend.table("groupGoods"), "id", group.get("group_pid").getAsString());
			if (goods == null) {
				return Backend.fail("商品不存在");
			}
			int status = status(window(goods));
			if (status != 2) {
				return Backend.fail(status == 1 ? "团购还未开始" : "团购已结束");
			}
			if (!"confirm_order".equals(request.param("controll"))) {
				JsonObject answer = Backend.ok();
				answer.add("groupinfo", info(goods, request));
				JsonObject address = Addresses.chosen(backend, mobile);
				if (address != null) {
					JsonObject shown = new JsonObject();
					for (String key : new String[] { "id", "name", "mobile", "area", "address", "houseNo" }) {
						shown.add(key, address.get(key));
					}
					shown.add("community_code", address.get("cell_id"));
					answer.add("address", shown);
				}
				return answer;
			}
			JsonObject address = Backend.find(backend.table("addresses"), "id", group.has("address_id") ? group.get("address_id").getAsString() : null);
			if (address == null || !address.get("uname").getAsString().equals(mobile)) {
				return Backend.fail("请填写收货信息");
			}
			int num = group.get("group_num").getAsInt();
			if (num > goods.get("stock").getAsInt() - sold(backend, goods) + goods.get("sold").getAsInt()) {
				return Backend.fail("库存不足");
			}
			return order(backend, request, goods, num, address, group.get("buyerMsg").getAsString());
		});
		backend.on("/appInterface.php", "groupbuy", "group_feedback", request -> {
			JsonObject feedback = new JsonObject();
			for (String key : new String[] { "name", "phone", "feed_back" }) {
				feedback.add(key, request.params.get(key));
			}
			feedback.addProperty("time", Backend.now());
			backend.table("feedbacks").add(feedback);
			return Backend.ok("感谢您的反馈");
		});
	}

	/** Keeps the order, unpaid, with the shop's orders. */
	private static JsonObject order(Backend backend, Backend.Request request, JsonObject goods, int num, JsonObject address, String message) {
		JsonObject item = new JsonObject();
		item.add("pid", goods.get("id"));
		item.add("name", goods.get("name"));
		item.addProperty("pic", request.picture("fd_goods.png"));
		item.add("price", goods.get("group_price"));
		item.addProperty("num", String.valueOf(num));
		item.addProperty("setmeal", "");
		JsonObject order = new JsonObject();
		order.addProperty("order_id", String.format("GB%06d", backend.table("fastOrders").size() + 1));
		order.add("userId", Backend.find(backend.table("users"), "mobile", request.param("user")).get("userId"));
		order.add("user", request.params.get("user"));
		order.add("groupPid", goods.get("id"));
		order.add("consignee", address.get("name"));
		order.addProperty("consignee_address", address.get("area").getAsString() + " " + address.get("address").getAsString());
		order.add("consignee_mobile", address.get("mobile"));
		order.add("product_item", new JsonArray());
		order.getAsJsonArray("product_item").add(item);
		order.addProperty("product_price", new BigDecimal(goods.get("group_price").getAsString()).multiply(new BigDecimal(num)).toPlainString());
		order.addProperty("buyerMsg", message);
		order.addProperty("payment_type", "0");
		order.addProperty("create_time", Backend.now());
		backend.table("fastOrders").add(order);
		JsonObject answer = Backend.ok();
		answer.add("order_id", order.get("order_id"));
		return answer;
	}

	/** The goods as the order confirmation shows it. */
	private static JsonObject info(JsonObject goods, Backend.Request request) {
		JsonObject info = new JsonObject();
		for (String key : INFO) {
			info.add(key, goods.get(key));
		}
		info.addProperty("pic", request.picture("fd_goods.png"));
		return info;
	}

	/** Start, end and now in seconds. */
	static long[] window(JsonObject goods) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return new long[] { format.parse(goods.get("start").getAsString()).getTime() / 1000,
				format.parse(goods.get("end").getAsString()).getTime() / 1000, System.currentTimeMillis() / 1000 };
	}

	/** 1 not started, 2 on sale, 3 ended. */
	static int status(long[] window) {
		return window[2] < window[0] ? 1 : window[2] < window[1] ? 2 : 3;
	}

	/** The goods sold before and the number ordered here. */
	static int sold(Backend backend, JsonObject goods) {
		int sold = goods.get("sold").getAsInt();
		for (JsonObject order : Backend.rows(backend.table("fastOrders"), "groupPid", goods.get("id").getAsString())) {
			sold += order.getAsJsonArray("product_item").get(0).getAsJsonObject().get("num").getAsInt();
		}
		return sold;
	}

	static List<JsonObject> comments(Backend backend, JsonObject goods) {
		List<JsonObject> comments = Backend.rows(backend.table("fastComments"), "pid", goods.get("id").getAsString());
		comments.removeIf(comment -> !"G".equals(comment.get("flag").getAsString()));
		return comments;
	}

	private static boolean collected(Backend backend, String mobile, JsonObject goods) {
		for (JsonObject row : Backend.rows(backend.table("collects"), "uname", mobile)) {
			if (goods.get("id").equals(row.get("pid")) && "G".equals(row.get("good_flag").getAsString())) {
				return true;
			}
		}
		return false;
	}
}
