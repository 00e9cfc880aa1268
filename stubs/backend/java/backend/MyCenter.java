/*
 * The backend stand-in's my center (see Backend): whether the user's wallet is set up (identity and
 * pay password), whether an ID card number is someone else's, the login SMS code (kept in smsCodes
 * with action "login", where tests read it), saving the identity with the pay password (a new
 * wallet holds nothing), the collected goods and shops and their removal, the room in use, adding
 * a room (bound at once), the community's area, and the community activities: types, lists, an
 * activity's details, joining, publishing with pictures and the user's own activities.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class MyCenter {

	private static final String[] STATES = { "已结束", "人数已满", "报名中", "已参加" };
	private static final String[] REFUSALS = { "活动已结束", "活动人数已满", "", "您已参加该活动" };

	static void register(final Backend backend) {
		backend.on("/mobileInterface/shop/identity/check", request -> {
			JsonObject user = user(backend, "mobile", request.param("mobileNum"));
			JsonObject answer = new JsonObject();
			answer.addProperty("result", user == null ? "2" : identity(backend, user) == null ? "0" : "1");
			answer.addProperty("message", user == null ? "用户不存在" : "");
			return answer;
		});
		backend.on("/mobileInterface/shop/identity/checkIdName", request ->
				Backend.find(backend.table("identities"), "userIdentity", request.param("userIdentity").toUpperCase()) == null
						? Backend.ok() : Backend.fail("该身份证号码已被使用"));
		backend.on("/mobileInterface/shop/identity/save", request -> {
			JsonObject user = user(backend, "mobile", request.param("mobileNum"));
			JsonObject sent = null;
			for (JsonObject sms : Backend.rows(backend.table("smsCodes"), "mobile", request.param("mobileNum"))) {
				sent = "login".equals(sms.get("action").getAsString()) ? sms : sent;
			}
			if (user == null || sent == null) {
				return Backend.fail("请先获取验证码");
			}
			if (!sent.get("code").getAsString().equals(request.param("checkCode"))) {
				return Backend.fail("验证码错误");
			}
			String number = request.param("userIdentity").toUpperCase();
			JsonObject used = Backend.find(backend.table("identities"), "userIdentity", number);
			if (used != null && !used.get("userId").equals(user.get("userId"))) {
				return Backend.fail("该身份证号码已被使用");
			}
			JsonObject identity = identity(backend, user);
			if (identity == null) {
				identity = new JsonObject();
				identity.add("userId", user.get("userId"));
				backend.table("identities").add(identity);
			}
			identity.add("userName", request.params.get("userName"));
			identity.addProperty("userIdentity", number);
			JsonObject wallet = Backend.find(backend.table("wallets"), "userId", user.get("userId").getAsString());
			if (wallet == null) {
				wallet = new JsonObject();
				wallet.add("userId", user.get("userId"));
				wallet.addProperty("balance", "0.00");
				backend.table("wallets").add(wallet);
			}
			wallet.add("payPassword", request.params.get("payPass"));
			return Backend.ok("设置成功");
		});

		backend.on("/appInterface.php", "sns", "myCollectGoods", request -> {
			List<JsonObject> mine = Backend.rows(backend.table("collects"), "uname", request.param("uname"));
			if (request.params.has("goodsid")) {
				for (JsonElement id : request.params.getAsJsonArray("goodsid")) {
					boolean group = id.getAsJsonObject().has("group_pid");
					String pid = id.getAsJsonObject().get(group ? "group_pid" : "pid").getAsString();
					for (JsonObject row : mine) {
						if (row.has("pid") && row.get("pid").getAsString().equals(pid) && group == "G".equals(row.get("good_flag").getAsString())) {
							backend.table("collects").remove(row);
						}
					}
				}
				return Backend.ok("删除成功");
			}
			JsonObject market = Backend.find(backend.table("fastMarkets"), "smallCommunityCode", request.param("village_num"));
			String now = Backend.now();
			JsonArray rows = new JsonArray();
			for (JsonObject collect : mine) {
				if (!collect.has("pid")) {
					continue;
				}
				boolean group = "G".equals(collect.get("good_flag").getAsString());
				JsonObject goods = Backend.find(backend.table(group ? "groupGoods" : "fastGoods"), "id", collect.get("pid").getAsString());
				JsonObject row = new JsonObject();
				row.add("good_flag", collect.get("good_flag"));
				row.addProperty("pid", group ? "0" : goods.get("id").getAsString());
				row.addProperty("group_pid", group ? goods.get("id").getAsString() : "0");
				row.add("pname", goods.get("name"));
				row.add("price", goods.get(group ? "group_price" : "price"));
				row.addProperty("image", request.picture("fd_goods.png"));
				row.addProperty("company", group || market == null ? "" : market.get("company").getAsString());
				row.addProperty("shopid", "");
				row.addProperty("addtime", "");
				boolean onSale = group ? goods.get("end").getAsString().compareTo(now) > 0 : Integer.parseInt(goods.get("stock").getAsString()) > 0;
				row.addProperty("flag", onSale ? "Y" : "N");
				rows.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(rows, request.intParam("page", 1), 10, answer, "pageNum"));
			return answer;
		});
		backend.on("/appInterface.php", "sns", "myCollectShops", request -> {
			List<JsonObject> mine = Backend.rows(backend.table("collects"), "uname", request.param("uname"));
			if (request.params.has("shopsid")) {
				for (JsonElement id : request.params.getAsJsonArray("shopsid")) {
					for (JsonObject row : mine) {
						if (row.has("sid") && row.get("sid").equals(id.getAsJsonObject().get("id"))) {
							backend.table("collects").remove(row);
						}
					}
				}
				return Backend.ok("删除成功");
			}
			JsonArray rows = new JsonArray();
			for (JsonObject collect : mine) {
				// 收藏的是周边商家 (orderShops)
				JsonObject shop = collect.has("sid") ? Backend.find(backend.table("orderShops"), "sellerId", collect.get("sid").getAsString()) : null;
				if (shop == null) {
					continue;
				}
				JsonObject row = new JsonObject();
				row.add("id", shop.get("sellerId"));
				row.add("company", shop.get("shopName"));
				row.add("area", shop.get("addr"));
				for (String key : new String[] { "main_pro", "start_time", "end_time" }) {
					row.add(key, shop.get(key));
				}
				row.addProperty("logo", shop.has("logo") ? request.picture(shop.get("logo").getAsString()) : "");
				row.addProperty("shop_collect", String.valueOf(Backend.rows(backend.table("collects"), "sid", shop.get("sellerId").getAsString()).size()));
				row.add("shop_flag", collect.get("shop_flag"));
				row.addProperty("flag", "Y");
				rows.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(rows, request.intParam("page", 1), 10, answer, "pageNum"));
			return answer;
		});

		backend.on("/mobileInterface/user/info/residentAttestation", request -> {
			JsonObject user = user(backend, "userId", request.param("userId"));
			JsonObject community = Backend.find(backend.table("communities"), "smallCommunityCode", request.param("smallCommunityCode"));
			if (user == null || community == null) {
				return Backend.fail("请选择小区");
			}
			for (JsonObject room : Backend.rows(backend.table("rooms"), "userId", request.param("userId"))) {
				if (room.get("smallCommunityCode").equals(community.get("smallCommunityCode")) && room.get("roomName").getAsString().equals(request.param("roomName"))) {
					return Backend.fail("您已绑定该房产");
				}
			}
			JsonObject room = new JsonObject();
			room.add("userId", user.get("userId"));
			room.addProperty("roomCode", "R" + community.get("smallCommunityCode").getAsString() + "-" + (backend.table("rooms").size() + 1));
			room.add("roomName", request.params.get("roomName"));
			room.add("smallCommunityCode", community.get("smallCommunityCode"));
			room.add("xiaoQuName", community.get("smallCommunityName"));
			room.add("userType", request.params.get("userType"));
			backend.table("rooms").add(room);
			return Backend.ok("房产添加成功");
		});
		backend.on("/mobileInterface/communityInfo/findSmallCommunityAreaInfo", request -> {
			JsonObject community = Backend.find(backend.table("communities"), "smallCommunityCode", request.param("smallCommunityCode"));
			if (community == null) {
				return Backend.fail("小区不存在");
			}
			JsonObject data = new JsonObject();
			data.add("city", community.get("city"));
			for (JsonObject city : Backend.rows(backend.table("districts"), "name", community.get("city").getAsString())) {
				data.add("cityId", city.get("parent").getAsString().isEmpty() ? data.get("cityId") : city.get("id"));
			}
			data.add("smallCommunityCode", community.get("smallCommunityCode"));
			data.add("newSmallCommunityCode", community.get("smallCommunityCode"));
			data.add("smallCommunityName", community.get("smallCommunityName"));
			JsonObject answer = Backend.ok();
			answer.add("data", data);
			return answer;
		});

		backend.on("/mobileInterface/activity/activityinfo/listActivityType", request -> {
			JsonObject answer = Backend.ok();
			answer.add("list", backend.table("activityTypes"));
			return answer;
		});
		backend.on("/mobileInterface/activity/activityinfo/listActivityInfo", request -> {
			String type = request.param("activityTypeId");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject activity : Backend.rows(backend.table("activities"), "smallCommunityCode", request.param("smallCommunityCode"))) {
				if (type == null || type.isEmpty() || "0".equals(type) || activity.get("activityTypeId").getAsString().equals(type)) {
					found.add(activity);
				}
			}
			return listed(backend, found, request);
		});
		backend.on("/mobileInterface/activity/activityinfo/listMyActivityType", request -> {
			String userId = request.param("phoneUserId");
			String state = request.param("myActivityState");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject activity : Backend.rows(backend.table("activities"), "smallCommunityCode", request.param("smallCommunityCode"))) {
				boolean started = activity.get("phoneUserId").getAsString().equals(userId);
				boolean joined = joined(backend, activity, userId);
				if ("1".equals(state) ? started : "2".equals(state) ? joined : started || joined) {
					found.add(activity);
				}
			}
			return listed(backend, found, request);
		});
		backend.on("/mobileInterface/activity/activityinfo/getByIdActivity", request -> {
			JsonObject activity = Backend.find(backend.table("activities"), "id", request.param("activityId"));
			if (activity == null) {
				return Backend.fail("活动不存在");
			}
			JsonObject answer = row(backend, activity, request);
			answer.addProperty("result", "0");
			JsonArray pictures = new JsonArray();
			for (JsonElement name : activity.getAsJsonArray("pictures")) {
				JsonObject picture = new JsonObject();
				picture.addProperty("activityPic", request.picture(name.getAsString()));
				pictures.add(picture);
			}
			answer.add("picList", pictures);
			JsonArray people = new JsonArray();
			for (JsonObject join : Backend.rows(backend.table("activityJoins"), "activityId", request.param("activityId"))) {
				JsonObject user = user(backend, "userId", join.get("userId").getAsString());
				JsonObject person = new JsonObject();
				person.add("realName", user.get("nickName"));
				person.add("mobile", user.get("mobile"));
				person.addProperty("smallHeadPicPath", head(user, request));
				people.add(person);
			}
			answer.add("list", people);
			return answer;
		});
		backend.on("/mobileInterface/activity/activityinfo/saveJoin", request -> {
			JsonObject activity = Backend.find(backend.table("activities"), "id", request.param("activityId"));
			String userId = request.param("phoneUserId");
			if (activity == null || user(backend, "userId", userId) == null) {
				return Backend.fail("活动不存在");
			}
			int state = state(backend, activity, userId);
			if (state != 2) {
				return Backend.fail(REFUSALS[state]);
			}
			JsonObject join = new JsonObject();
			join.add("activityId", activity.get("id"));
			join.addProperty("userId", userId);
			backend.table("activityJoins").add(join);
			return Backend.ok();
		});
		backend.on("/mobileInterface/activity/activityinfo/saveActivity", request -> {
			if (Backend.find(backend.table("activityTypes"), "id", request.param("activityTypeId")) == null) {
				return Backend.fail("请选择活动类型");
			}
			for (String[] required : new String[][] { { "activityAdress", "请输入活动地址" }, { "activityTime", "请选择活动时间" } }) {
				if (request.param(required[0]) == null || request.param(required[0]).trim().isEmpty()) {
					return Backend.fail(required[1]);
				}
			}
			if (user(backend, "userId", request.param("phoneUserId")) == null || new BigDecimal(request.param("activityNumber")).intValue() < 1) {
				return Backend.fail("发布失败");
			}
			JsonObject activity = new JsonObject();
			activity.addProperty("id", String.valueOf(backend.table("activities").size() + 1));
			for (String key : new String[] { "smallCommunityCode", "activityTypeId", "phoneUserId", "activityNumber", "activityAdress", "activityTime", "activityTypeDesc" }) {
				activity.add(key, request.params.get(key));
			}
			JsonArray pictures = new JsonArray();
			for (JsonElement picture : request.params.getAsJsonArray("picList")) {
				pictures.add("upload-" + picture.getAsJsonObject().get("pictrueId").getAsString() + ".jpg");
			}
			activity.add("pictures", pictures);
			backend.table("activities").add(activity);
			return Backend.ok();
		});
	}

	private static JsonObject user(Backend backend, String key, String value) {
		return Backend.find(backend.table("users"), key, value);
	}

	private static JsonObject identity(Backend backend, JsonObject user) {
		return Backend.find(backend.table("identities"), "userId", user.get("userId").getAsString());
	}

	private static String head(JsonObject user, Backend.Request request) {
		String head = user.get("smallHeadPicPath").getAsString();
		return head.isEmpty() ? "" : request.picture(head);
	}

	/** One page of activities, the newest first. */
	private static JsonObject listed(Backend backend, List<JsonObject> activities, Backend.Request request) {
		JsonArray rows = new JsonArray();
		for (int i = activities.size() - 1; i >= 0; i--) {
			rows.add(row(backend, activities.get(i), request));
		}
		JsonObject answer = Backend.ok();
		answer.add("list", Backend.page(rows, request.intParam("indexPage", 1), request.intParam("pageSize", 10), answer, "pageCount"));
		return answer;
	}

	/** An activity as the lists and the details show it to the asking user. */
	static JsonObject row(Backend backend, JsonObject activity, Backend.Request request) {
		JsonObject initiator = user(backend, "userId", activity.get("phoneUserId").getAsString());
		JsonObject row = new JsonObject();
		row.add("id", activity.get("id"));
		row.add("phoneUserId", initiator.get("userId"));
		row.add("phoneUserName", initiator.get("nickName"));
		row.add("mobileNumber", initiator.get("mobile"));
		row.addProperty("smallHeadPicPath", head(initiator, request));
		row.add("activityTypeName", Backend.find(backend.table("activityTypes"), "id", activity.get("activityTypeId").getAsString()).get("activityTypeName"));
		for (String key : new String[] { "activityNumber", "activityAdress", "activityTime", "activityTypeDesc" }) {
			row.add(key, activity.get(key));
		}
		row.addProperty("joinUserNum", String.valueOf(Backend.rows(backend.table("activityJoins"), "activityId", activity.get("id").getAsString()).size()));
		int state = state(backend, activity, request.param("phoneUserId"));
		row.addProperty("intActivityState", String.valueOf(state));
		row.addProperty("activityState", STATES[state]);
		return row;
	}

	private static boolean joined(Backend backend, JsonObject activity, String userId) {
		for (JsonObject join : Backend.rows(backend.table("activityJoins"), "activityId", activity.get("id").getAsString())) {
			if (join.get("userId").getAsString().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** 0 ended, 1 full, 2 open to the user, 3 joined by the user. */
	private static int state(Backend backend, JsonObject activity, String userId) {
		if (activity.get("activityTime").getAsString().compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) < 0) {
			return 0;
		}
		if (joined(backend, activity, userId)) {
			return 3;
		}
		int joins = Backend.rows(backend.table("activityJoins"), "activityId", activity.get("id").getAsString()).size();
		return joins >= Integer.parseInt(activity.get("activityNumber").getAsString()) ? 1 : 2;
	}
}
