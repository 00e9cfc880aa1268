/*
 * The backend stand-in's points (see Backend): a user's points are the sum of the user's rows of
 * the points table (gained for checking messages and the like, taken for exchanges), the level
 * follows the points gained; the community's points goods, sorted and paged, one good, exchanging
 * goods for points (stock and points are checked and taken, an exchange order is kept), the
 * exchange orders by state, one order and confirming its receipt, the points history and the
 * rules page.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Points {

	/** 兑换订单状态 (10 待发货, 20 已发货, 30 已完成) 的名称, 和兑换记录的筛选 (search 1 到 3) */
	private static final Map<String, String> STATUS = Map.of("10", "待发货", "20", "已发货", "30", "已完成");
	private static final String[] SEARCH = { "", "10", "20", "30" };
	/** 商品排序 (order 1 到 3: 销量, 新品, 人气) 的字段 */
	private static final String[] SORT_KEYS = { "", "sell_amount", "uptime", "hits" };

	static void register(final Backend backend) {
		backend.on("/appInterface.php", "points", "points", request -> {
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("uname"));
			if (user == null) {
				return Backend.fail("请先登录");
			}
			JsonObject answer = balance(backend, user);
			JsonArray goods = new JsonArray();
			for (JsonObject good : Backend.rows(backend.table("pointGoods"), "smallCommunityCode", request.param("service_cell"))) {
				goods.add(listed(good, request));
			}
			answer.add("list", Backend.page(goods, request.intParam("page", 1), 10, answer, "page"));
			return answer;
		});
		backend.on("/appInterface.php", "points", "points_cart", request -> {
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("uname"));
			if (user == null) {
				return Backend.fail("请先登录");
			}
			JsonObject answer = balance(backend, user);
			String pid = request.param("pid");
			if (pid != null) {
				JsonObject good = Backend.find(backend.table("pointGoods"), "id", pid);
				if (good == null) {
					return Backend.fail("商品不存在");
				}
				answer.add("list", new JsonArray());
				answer.getAsJsonArray("list").add(listed(good, request));
				return answer;
			}
			List<JsonObject> found = Backend.rows(backend.table("pointGoods"), "smallCommunityCode", request.param("service_cell"));
			final String key = SORT_KEYS[request.intParam("order", 0)];
			if (!key.isEmpty()) {
				found.sort(Comparator.comparing((JsonObject good) -> good.get(key).getAsString(),
						Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder())).reversed());
			}
			JsonArray goods = new JsonArray();
			for (JsonObject good : found) {
				goods.add(listed(good, request));
			}
			answer.add("list", Backend.page(goods, request.intParam("page", 1), 10, answer, "page"));
			return answer;
		});
		backend.on("/appInterface.php", "points", "points_form", request -> {
			JsonObject user = Backend.find(backend.table("users"), "mobile", request.param("uname"));
			if (user == null || blank(request.param("contact")) || blank(request.param("tel")) || blank(request.param("address"))) {
				return Backend.fail("请填写收货信息");
			}
			JsonObject wanted = request.params.getAsJsonObject("list_arr");
			int total = 0;
			for (Map.Entry<String, JsonElement> entry : wanted.entrySet()) {
				JsonObject good = Backend.find(backend.table("pointGoods"), "id", entry.getKey());
				int num = entry.getValue().getAsInt();
				if (good == null || num <= 0 || num > good.get("stock").getAsInt()) {
					return Backend.fail("库存不足");
				}
				total += num * good.get("points").getAsInt();
			}
			if (total > balance(backend, user).get("points").getAsInt()) {
				return Backend.fail("您的积分不足");
			}
			JsonObject order = null;
			for (Map.Entry<String, JsonElement> entry : wanted.entrySet()) {
				JsonObject good = Backend.find(backend.table("pointGoods"), "id", entry.getKey());
				int num = entry.getValue().getAsInt();
				int points = num * good.get("points").getAsInt();
				good.addProperty("stock", String.valueOf(good.get("stock").getAsInt() - num));
				good.addProperty("sell_amount", String.valueOf(good.get("sell_amount").getAsInt() + num));
				order = new JsonObject();
				order.addProperty("id", String.valueOf(backend.table("pointOrders").size() + 1));
				order.addProperty("order_id", String.format("JF%06d", backend.table("pointOrders").size() + 1));
				order.add("userId", user.get("userId"));
				order.add("pid", good.get("id"));
				order.add("product_name", good.get("name"));
				order.add("pic", good.get("pic"));
				order.add("points", good.get("points"));
				order.addProperty("num", String.valueOf(num));
				order.addProperty("allpoint", String.valueOf(points));
				order.add("contact", request.params.get("contact"));
				order.add("tel", request.params.get("tel"));
				order.add("address", request.params.get("address"));
				order.add("remark", request.params.get("remark"));
				order.addProperty("admin_remark", "");
				order.addProperty("status", "10");
				order.addProperty("create_time", Backend.now());
				backend.table("pointOrders").add(order);
				JsonObject taken = new JsonObject();
				taken.addProperty("id", String.valueOf(backend.table("points").size() + 1));
				taken.add("userId", user.get("userId"));
				taken.addProperty("createTime", order.get("create_time").getAsString());
				taken.addProperty("code", "exchange");
				taken.addProperty("date", Backend.now().substring(0, 10));
				taken.addProperty("points", String.valueOf(-points));
				taken.addProperty("desc", "兑换" + good.get("name").getAsString());
				backend.table("points").add(taken);
			}
			JsonObject answer = Backend.ok();
			answer.add("orderid", order.get("id"));
			return answer;
		});
		backend.on("/appInterface.php", "points", "points_order_list", request -> {
			String state = SEARCH[request.intParam("search", 0)];
			JsonArray rows = new JsonArray();
			for (JsonObject order : mine(backend, "pointOrders", request.param("uname"))) {
				if (state.isEmpty() || state.equals(order.get("status").getAsString())) {
					rows.add(shown(order, request));
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(rows, Math.max(1, request.intParam("page", 1)), 10, answer, "page"));
			return answer;
		});
		backend.on("/appInterface.php", "points", "points_order_detail", request -> {
			JsonObject order = null;
			for (JsonObject mine : mine(backend, "pointOrders", request.param("uname"))) {
				order = mine.get("id").getAsString().equals(request.param("orderid")) ? mine : order;
			}
			if (order == null) {
				return Backend.fail("兑换订单不存在");
			}
			JsonObject answer = Backend.ok();
			if ("had".equals(request.param("act"))) {
				if (!"20".equals(order.get("status").getAsString())) {
					return Backend.fail("商品尚未发货");
				}
				order.addProperty("status", "30");
				return answer;
			}
			answer.add("list", shown(order, request));
			return answer;
		});
		backend.on("/appInterface.php", "points", "points_record", request -> {
			JsonArray rows = new JsonArray();
			for (JsonObject gain : mine(backend, "points", request.param("uname"))) {
				JsonObject rule = Backend.find(backend.table("pointRules"), "code", gain.get("code").getAsString());
				JsonObject row = new JsonObject();
				row.addProperty("desc", gain.has("desc") ? gain.get("desc").getAsString() : rule.get("name").getAsString());
				row.addProperty("points", (gain.get("points").getAsInt() > 0 ? "+" : "") + gain.get("points").getAsString());
				row.add("create_time", gain.get("createTime"));
				rows.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(rows, request.intParam("page", 1), 10, answer, "page"));
			return answer;
		});
		backend.on("/", "points", "admin_points_rule", request -> {
			StringBuilder body = new StringBuilder("<ul>");
			for (JsonElement rule : backend.table("pointRules")) {
				body.append("<li>").append(rule.getAsJsonObject().get("name").getAsString()).append("：")
						.append(rule.getAsJsonObject().get("points").getAsString()).append("积分</li>");
			}
			return "<html><head><meta charset=\"utf-8\"></head><body><h2>积分规则</h2>" + body
					+ "</ul><p>积分可在积分商城兑换商品，兑换时扣除相应积分。</p></body></html>";
		});
	}

	/** 用户的积分 (points) 和级别 (lv), 在一个成功的应答里 */
	private static JsonObject balance(Backend backend, JsonObject user) {
		int points = 0;
		int gained = 0;
		for (JsonObject row : Backend.rows(backend.table("points"), "userId", user.get("userId").getAsString())) {
			points += row.get("points").getAsInt();
			gained += Math.max(0, row.get("points").getAsInt());
		}
		JsonObject answer = Backend.ok();
		answer.addProperty("points", String.valueOf(points));
		answer.addProperty("lv", gained < 1000 ? "普通会员" : gained < 5000 ? "银卡会员" : "金卡会员");
		return answer;
	}

	/** 用户在表中的行, 新的在前 */
	private static List<JsonObject> mine(Backend backend, String table, String mobile) {
		JsonObject user = Backend.find(backend.table("users"), "mobile", mobile);
		List<JsonObject> rows = Backend.rows(backend.table(table), "userId", user == null ? "" : user.get("userId").getAsString());
		Collections.reverse(rows);
		return rows;
	}

	private static JsonObject listed(JsonObject good, Backend.Request request) {
		JsonObject row = good.deepCopy();
		row.addProperty("pic", request.picture(good.get("pic").getAsString()));
		return row;
	}

	private static JsonObject shown(JsonObject order, Backend.Request request) {
		JsonObject row = listed(order, request);
		row.addProperty("status_txt", STATUS.get(order.get("status").getAsString()));
		row.addProperty("paytype", "积分兑换");
		return row;
	}

	private static boolean blank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
