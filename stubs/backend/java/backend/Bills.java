/*
 * The backend stand-in's property fees (see Backend): each room's bills by month with their
 * amounts, paid and overdue state (a bill can be paid online while unpaid and not overdue; a month
 * a paid prestore covers counts as paid), orders for bills and for prestored months, the prestore
 * items, and each user's automatic-payment state with its agreement page. The billing month is
 * the newest month billed. An order is paid when the payment service tells the server so: paid(),
 * which tests call.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Bills {

	static void register(final Backend backend) {
		backend.on("/mobileInterface/phone/costInfo/getCostInfoList", request -> {
			String month = "true".equals(request.param("isCurrentMonth")) ? currentMonth(backend) : request.param("date");
			BigDecimal total = BigDecimal.ZERO;
			boolean online = false;
			JsonArray roomCostList = new JsonArray();
			for (JsonObject room : rooms(backend, request.param("userId"))) {
				BigDecimal unpaid = BigDecimal.ZERO;
				JsonArray costVoList = new JsonArray();
				for (JsonObject cost : Backend.rows(backend.table("costs"), "roomCode", room.get("roomCode").getAsString())) {
					if (cost.get("month").getAsString().equals(month)) {
						boolean stored = stored(backend, cost);
						boolean paid = stored || cost.get("paid").getAsBoolean();
						BigDecimal amount = new BigDecimal(cost.get("costAmount").getAsString());
						total = total.add(amount);
						unpaid = paid ? unpaid : unpaid.add(amount);
						JsonObject vo = new JsonObject();
						for (String key : new String[] { "costId", "costName", "costAmount", "state" }) {
							vo.add(key, cost.get(key));
						}
						vo.addProperty("canPayment", !paid && !cost.get("overdue").getAsBoolean());
						vo.addProperty("paymentStatus", paid);
						vo.addProperty("storedState", stored);
						costVoList.add(vo);
					}
				}
				if (costVoList.size() > 0) {
					JsonObject vo = new JsonObject();
					vo.add("roomCode", room.get("roomCode"));
					vo.add("roomName", room.get("roomName"));
					vo.add("xiaoQuName", room.get("xiaoQuName"));
					vo.addProperty("unPayAmount", money(unpaid));
					boolean roomOnline = !Backend.rows(backend.table("onlinePayment"), "smallCommunityCode",
							room.get("smallCommunityCode").getAsString()).isEmpty();
					online |= roomOnline;
					vo.addProperty("onlinePaymentStatus", roomOnline);
					vo.add("costVoList", costVoList);
					roomCostList.add(vo);
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("date", month);
			data.addProperty("totalCost", money(total));
			data.addProperty("onlinePayment", online);
			data.add("roomCostList", roomCostList);
			return answer(data);
		});
		backend.on("/mobileInterface/phone/costInfo/getHistoryMonthList", request -> {
			List<String> months = new ArrayList<String>();
			for (JsonObject room : rooms(backend, request.param("userId"))) {
				for (JsonObject cost : Backend.rows(backend.table("costs"), "roomCode", room.get("roomCode").getAsString())) {
					if (!months.contains(cost.get("month").getAsString())) {
						months.add(cost.get("month").getAsString());
					}
				}
			}
			months.sort(null);
			JsonArray monthsList = new JsonArray();
			for (int i = months.size() - 1; i >= 0; i--) {
				JsonObject month = new JsonObject();
				month.addProperty("month", months.get(i));
				monthsList.add(month);
			}
			JsonObject data = new JsonObject();
			data.add("monthsList", monthsList);
			return answer(data);
		});
		backend.on("/mobileInterface/phone/costInfo/savePropertyCostOrder", request -> {
			List<String> rooms = roomCodes(backend, request.param("userId"));
			BigDecimal total = BigDecimal.ZERO;
			JsonArray costs = new JsonArray();
			JsonArray items = new JsonArray();
			for (JsonElement id : request.params.getAsJsonArray("costList")) {
				JsonObject cost = Backend.find(backend.table("costs"), "costId", id.getAsString());
				if (cost == null || !rooms.contains(cost.get("roomCode").getAsString()) || cost.get("paid").getAsBoolean()
						|| stored(backend, cost) || cost.get("overdue").getAsBoolean()) {
					return Backend.fail("账单不可缴费: " + id.getAsString());
				}
				total = total.add(new BigDecimal(cost.get("costAmount").getAsString()));
				costs.add(id);
				JsonObject room = Backend.find(backend.table("rooms"), "roomCode", cost.get("roomCode").getAsString());
				JsonObject item = new JsonObject();
				item.add("costId", id);
				item.add("xiaoquName", room.get("xiaoQuName"));
				item.add("roomName", room.get("roomName"));
				item.add("paymentMonth", cost.get("month"));
				item.add("costName", cost.get("costName"));
				item.add("costMoney", cost.get("costAmount"));
				items.add(item);
			}
			if (total.compareTo(new BigDecimal(request.param("orderMoney"))) != 0) {
				return Backend.fail("订单金额不符");
			}
			JsonObject order = order(backend, "costOrders", "PC", request.param("userId"), total);
			order.add("costs", costs);
			JsonObject data = data(order);
			data.add("propertyCostOrderProVoList", items);
			return answer(data);
		});
		backend.on("/mobileInterface/phone/costInfo/getPropertyCostStoredInfoList", request -> {
			String current = currentMonth(backend);
			int year = Integer.parseInt(current.substring(0, 4));
			JsonArray storedInfoList = new JsonArray();
			for (JsonObject room : rooms(backend, request.param("userId"))) {
				JsonArray itemList = new JsonArray();
				for (JsonObject item : Backend.rows(backend.table("prestoreItems"), "roomCode", room.get("roomCode").getAsString())) {
					JsonArray payMonthlist = new JsonArray();
					for (int y = year; y <= year + 1; y++) {
						JsonArray months = new JsonArray();
						for (int m = 1; m <= 12; m++) {
							if (prestored(backend, item.get("costItemId").getAsString(), String.format("%d-%02d", y, m))) {
								months.add(m);
							}
						}
						JsonObject paid = new JsonObject();
						paid.addProperty("year", String.valueOf(y));
						paid.add("month", months);
						payMonthlist.add(paid);
					}
					JsonObject vo = item.deepCopy();
					vo.add("payMonthlist", payMonthlist);
					itemList.add(vo);
				}
				JsonObject vo = new JsonObject();
				vo.add("roomCode", room.get("roomCode"));
				vo.add("roomName", room.get("roomName"));
				vo.add("samllCommunityName", room.get("xiaoQuName"));
				vo.add("itemList", itemList);
				storedInfoList.add(vo);
			}
			JsonObject data = new JsonObject();
			data.addProperty("currentYear", String.valueOf(year));
			data.addProperty("currentMonth", String.valueOf(Integer.parseInt(current.substring(5))));
			data.add("storedInfoList", storedInfoList);
			return answer(data);
		});
		backend.on("/mobileInterface/phone/costInfo/savePropertyCostStoredOrder", request -> {
			List<String> rooms = roomCodes(backend, request.param("userId"));
			String current = currentMonth(backend);
			BigDecimal total = BigDecimal.ZERO;
			JsonArray months = new JsonArray();
			JsonArray roomVos = new JsonArray();
			for (JsonElement storedRoom : request.params.getAsJsonArray("storedRoomList")) {
				String roomCode = storedRoom.getAsJsonObject().get("roomCode").getAsString();
				if (!rooms.contains(roomCode)) {
					return Backend.fail("房间不属于该用户");
				}
				BigDecimal roomMoney = BigDecimal.ZERO;
				JsonArray itemVos = new JsonArray();
				for (JsonElement element : storedRoom.getAsJsonObject().getAsJsonArray("costItemList")) {
					JsonObject costItem = element.getAsJsonObject();
					String itemId = costItem.get("costItemId").getAsString();
					JsonObject prestore = Backend.find(backend.table("prestoreItems"), "costItemId", itemId);
					if (prestore == null || !prestore.get("roomCode").getAsString().equals(roomCode)) {
						return Backend.fail("没有该收费项目");
					}
					BigDecimal charge = new BigDecimal(prestore.get("chargeItem").getAsString());
					List<String> itemMonths = new ArrayList<String>();
					for (JsonElement year : costItem.getAsJsonArray("yearList")) {
						for (JsonElement m : year.getAsJsonObject().getAsJsonArray("monthList")) {
							String month = year.getAsJsonObject().get("year").getAsString() + "-" + m.getAsString();
							if (month.compareTo(current) <= 0 || prestored(backend, itemId, month)) {
								return Backend.fail(month + " 不能预存");
							}
							itemMonths.add(month);
						}
					}
					BigDecimal itemMoney = charge.multiply(new BigDecimal(itemMonths.size()));
					if (itemMoney.compareTo(new BigDecimal(costItem.get("itemMoney").getAsString())) != 0) {
						return Backend.fail("预存金额不符");
					}
					for (String month : itemMonths) {
						JsonObject row = new JsonObject();
						row.addProperty("costItemId", itemId);
						row.addProperty("month", month);
						months.add(row);
					}
					roomMoney = roomMoney.add(itemMoney);
					JsonObject itemVo = new JsonObject();
					itemVo.addProperty("costItemId", itemId);
					itemVo.add("costName", prestore.get("costItemName"));
					itemVo.addProperty("paymentMonth", itemMonths.get(0)
							+ (itemMonths.size() > 1 ? "至" + itemMonths.get(itemMonths.size() - 1) : ""));
					itemVo.addProperty("itemMoney", money(itemMoney));
					itemVos.add(itemVo);
				}
				total = total.add(roomMoney);
				JsonObject room = Backend.find(backend.table("rooms"), "roomCode", roomCode);
				JsonObject roomVo = new JsonObject();
				roomVo.addProperty("roomCode", roomCode);
				roomVo.add("xiaoquName", room.get("xiaoQuName"));
				roomVo.add("roomName", room.get("roomName"));
				roomVo.addProperty("storedRoomMoney", money(roomMoney));
				roomVo.add("propertyCostStoredOrderItemVoList", itemVos);
				roomVos.add(roomVo);
			}
			if (total.compareTo(new BigDecimal(request.param("orderMoney"))) != 0) {
				return Backend.fail("订单金额不符");
			}
			JsonObject order = order(backend, "prestoreOrders", "PS", request.param("userId"), total);
			for (JsonElement row : months) {
				row.getAsJsonObject().add("orderNo", order.get("orderNo"));
				backend.table("prestoreMonths").add(row);
			}
			JsonObject data = data(order);
			data.add("propertyCostStoredOrderRoomVoList", roomVos);
			return answer(data);
		});
		backend.on("/mobileInterface/phone/costInfo/getAutoPaymentStatus", request -> {
			JsonObject state = Backend.find(backend.table("autoPayment"), "userId", request.param("userId"));
			JsonObject answer = Backend.ok();
			answer.addProperty("status", state != null && state.get("status").getAsBoolean());
			answer.addProperty("url", request.base + "/pages/autopay?userId=" + request.param("userId"));
			return answer;
		});
		backend.on("/mobileInterface/phone/costInfo/updateAutoPaymentStatus", request -> {
			JsonObject row = Backend.find(backend.table("autoPayment"), "userId", request.param("userId"));
			if (row == null) {
				row = new JsonObject();
				row.addProperty("userId", request.param("userId"));
				backend.table("autoPayment").add(row);
			}
			row.addProperty("status", Boolean.parseBoolean(request.param("status")));
			return Backend.ok();
		});
		backend.on("/pages/autopay", request -> {
			JsonObject user = Backend.find(backend.table("users"), "userId", request.param("userId"));
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h2>物业费自动缴费协议</h2><p>")
					.append(user.get("nickName").getAsString())
					.append("同意开通自动缴费：以下房间的费用按月从预存款中扣缴，预存款不足时以账单通知。</p><ul>");
			for (JsonObject room : rooms(backend, request.param("userId"))) {
				for (JsonObject item : Backend.rows(backend.table("prestoreItems"), "roomCode", room.get("roomCode").getAsString())) {
					page.append("<li>").append(room.get("xiaoQuName").getAsString()).append(room.get("roomName").getAsString())
							.append(" ").append(item.get("costItemName").getAsString()).append(" 每月￥")
							.append(item.get("chargeItem").getAsString()).append("</li>");
				}
			}
			return page.append("</ul></body></html>").toString();
		});
	}

	/** The payment service's notice that an order is paid: its bills, or its prestored months, count as paid. */
	public static void paid(Backend backend, String orderNo) {
		List<JsonObject> orders = Backend.rows(backend.table("costOrders"), "orderNo", orderNo);
		orders.addAll(Backend.rows(backend.table("prestoreOrders"), "orderNo", orderNo));
		orders.get(0).addProperty("paid", true);
		if (orders.get(0).has("costs")) {
			for (JsonElement id : orders.get(0).getAsJsonArray("costs")) {
				Backend.find(backend.table("costs"), "costId", id.getAsString()).addProperty("paid", true);
			}
		}
	}

	private static JsonObject order(Backend backend, String table, String prefix, String userId, BigDecimal money) {
		JsonObject order = new JsonObject();
		order.addProperty("orderNo", String.format("%s%06d", prefix, backend.table(table).size() + 1));
		order.addProperty("userId", userId);
		order.addProperty("orderMoney", money(money));
		order.addProperty("paid", false);
		backend.table(table).add(order);
		return order;
	}

	private static JsonObject data(JsonObject order) {
		JsonObject data = new JsonObject();
		data.add("orderNo", order.get("orderNo"));
		data.add("orderMoney", order.get("orderMoney"));
		return data;
	}

	/** The billing month: the newest month billed. */
	private static String currentMonth(Backend backend) {
		String month = "";
		for (JsonElement cost : backend.table("costs")) {
			String m = cost.getAsJsonObject().get("month").getAsString();
			month = m.compareTo(month) > 0 ? m : month;
		}
		return month;
	}

	/** Whether a paid prestore order covers the item's month. */
	private static boolean prestored(Backend backend, String costItemId, String month) {
		for (JsonObject row : Backend.rows(backend.table("prestoreMonths"), "costItemId", costItemId)) {
			if (row.get("month").getAsString().equals(month)
					&& Backend.find(backend.table("prestoreOrders"), "orderNo", row.get("orderNo").getAsString()).get("paid").getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Whether the bill is paid by a prestore. */
	private static boolean stored(Backend backend, JsonObject cost) {
		return cost.has("costItemId") && prestored(backend, cost.get("costItemId").getAsString(), cost.get("month").getAsString());
	}

	private static List<JsonObject> rooms(Backend backend, String userId) {
		return Backend.rows(backend.table("rooms"), "userId", userId);
	}

	private static List<String> roomCodes(Backend backend, String userId) {
		List<String> codes = new ArrayList<String>();
		for (JsonObject room : rooms(backend, userId)) {
			codes.add(room.get("roomCode").getAsString());
		}
		return codes;
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2).toPlainString();
	}

	private static JsonObject answer(JsonObject data) {
		JsonObject answer = Backend.ok();
		answer.add("data", data);
		return answer;
	}
}
