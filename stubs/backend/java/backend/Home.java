/*
 * The backend stand-in's home screen (see Backend): the community's phone and the user's type,
 * the community's notices with their pages, its forum switch, its lucky-draw game and scratch
 * card (one card a user, drawn from the prizes left and the blank cards), whether its fast
 * delivery is the community's own market, and the home search over the market (shops), its goods
 * and the community's activities.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

class Home {

	static void register(final Backend backend) {
		backend.on("/mobileInterface/communityInfo/getphonenumber", request -> {
			JsonObject community = Backend.find(backend.table("communities"), "smallCommunityCode", request.param("smallcommunitycode"));
			JsonObject user = Backend.find(backend.table("users"), "userId", request.param("userId"));
			if (community == null || user == null) {
				return Backend.fail("小区不存在");
			}
			JsonObject answer = Backend.ok();
			answer.add("phonenumber", community.get("phone"));
			answer.add("userType", user.get("userType"));
			return answer;
		});
		// 软文: 小区的公告, 最新的在前; 房间须属于该小区
		backend.on("/mobileInterface/msgSoft/home", request -> {
			String community = request.param("smallCommunityCode");
			JsonObject room = Backend.find(backend.table("rooms"), "roomCode", request.param("roomcode"));
			if (room == null || !room.get("smallCommunityCode").getAsString().equals(community)) {
				return Backend.fail("房间不属于该小区");
			}
			JsonArray data = new JsonArray();
			List<JsonObject> notices = Backend.rows(backend.table("notices"), "smallCommunityCode", community);
			for (int i = notices.size() - 1; i >= 0; i--) {
				JsonObject notice = notices.get(i);
				JsonObject row = new JsonObject();
				row.add("title", notice.get("title"));
				row.add("summary", notice.get("summary"));
				row.addProperty("link", request.base + "/pages/notice?id=" + notice.get("id").getAsString());
				data.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.add("data", data);
			return answer;
		});
		backend.on("/pages/notice", request -> {
			JsonObject notice = Backend.find(backend.table("notices"), "id", request.param("id"));
			return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + notice.get("title").getAsString() + "</h2>"
					+ notice.get("body").getAsString() + "</body></html>";
		});
		backend.on("/mobileInterface/forum/forumSwitch/findForumIsUse", request -> {
			JsonObject open = Backend.find(backend.table("forumSwitches"), "smallCommunityCode", request.param("smallCommunityCode"));
			JsonObject data = new JsonObject();
			data.addProperty("statu", open == null ? "0" : "1");
			data.addProperty("resultDisc", open == null ? "本小区尚未开通甜甜圈" : "");
			JsonObject answer = Backend.ok();
			answer.add("data", data);
			return answer;
		});
		backend.on("/mobileInterface/game/checkHaveGame", request -> {
			JsonObject game = Backend.find(backend.table("games"), "smallCommunityCode", request.param("smallCommunityCode"));
			JsonObject answer = Backend.ok();
			answer.addProperty("haveGame", game == null ? "No" : "Yes");
			if (game != null) {
				answer.add("gameType", game.get("gameType"));
			}
			return answer;
		});
		// 刮刮卡: 每位用户每局刮一次, 从余下的奖品和空卡 (blanks) 中随机抽一张
		backend.on("/mobileInterface/game/scratch", request -> {
			JsonObject game = Backend.find(backend.table("games"), "smallCommunityCode", request.param("smallCommunityCode"));
			if (game == null || !"1".equals(game.get("gameType").getAsString())) {
				return refused("本小区暂无刮刮卡");
			}
			JsonArray scratches = backend.table("scratches");
			for (JsonObject scratch : Backend.rows(scratches, "smallCommunityCode", request.param("smallCommunityCode"))) {
				if (scratch.get("userId").getAsString().equals(request.param("userId"))) {
					return refused("您已刮过本期刮刮卡");
				}
			}
			JsonArray prizes = new JsonArray();
			int cards = game.get("blanks").getAsInt();
			for (JsonElement element : game.getAsJsonArray("prizes")) {
				JsonObject prize = new JsonObject();
				prize.add("prizeName", element.getAsJsonObject().get("prizeName"));
				prize.add("prizeDisc", element.getAsJsonObject().get("prizeDisc"));
				prizes.add(prize);
				cards += element.getAsJsonObject().get("left").getAsInt();
			}
			JsonObject scratch = new JsonObject();
			scratch.addProperty("recordId", String.valueOf(scratches.size() + 1));
			scratch.addProperty("userId", request.param("userId"));
			scratch.addProperty("smallCommunityCode", request.param("smallCommunityCode"));
			JsonObject answer = Backend.ok();
			answer.add("prizeMessage", prizes);
			answer.add("recordId", scratch.get("recordId"));
			answer.addProperty("discribeMessage", "谢谢参与");
			int card = new Random().nextInt(cards);
			for (JsonElement element : game.getAsJsonArray("prizes")) {
				JsonObject prize = element.getAsJsonObject();
				card -= prize.get("left").getAsInt();
				if (card < 0) {
					prize.addProperty("left", prize.get("left").getAsInt() - 1);
					scratch.add("gameThingId", prize.get("id"));
					answer.add("gameThingId", prize.get("id"));
					answer.add("prizeName", prize.get("prizeName"));
					break;
				}
			}
			scratches.add(scratch);
			return answer;
		});
		// user 是 "F" 加小区编码: 小区有自己的快送超市时为 "1"
		backend.on("/appInterface.php", "home", "fast_identity", request -> {
			String community = request.param("user").substring(1);
			JsonObject answer = Backend.ok();
			answer.addProperty("identity_confirm", Backend.find(backend.table("fastMarkets"), "smallCommunityCode", community) == null ? "2" : "1");
			return answer;
		});
		// search_type "1" 店铺, "2" 商品; 每页 10 条
		backend.on("/appInterface.php", "home", "home_search", request -> {
			String keywords = request.param("keywords").trim();
			JsonArray rows = new JsonArray();
			if ("1".equals(request.param("search_type"))) {
				for (JsonElement element : backend.table("fastMarkets")) {
					JsonObject market = element.getAsJsonObject();
					if (market.get("company").getAsString().contains(keywords)) {
						JsonObject row = new JsonObject();
						row.add("userid", market.get("sellerId"));
						row.add("company", market.get("company"));
						row.add("addr", market.get("shopAddress"));
						row.add("main_pro", market.get("activity"));
						row.add("start_time", market.get("startTime"));
						row.add("end_time", market.get("endTime"));
						row.addProperty("view_times", "0");
						row.addProperty("logo", request.picture("fd_cat.png"));
						rows.add(row);
					}
				}
			} else {
				for (JsonElement element : backend.table("fastGoods")) {
					JsonObject goods = element.getAsJsonObject();
					if (goods.get("name").getAsString().contains(keywords)) {
						JsonObject row = new JsonObject();
						for (String key : new String[] { "id", "name", "price", "market_price", "stock" }) {
							row.add(key, goods.get(key));
						}
						row.addProperty("pic", request.picture("fd_goods.png"));
						rows.add(row);
					}
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(rows, request.intParam("page", 1), 10, answer, "pageNums"));
			return answer;
		});
		// 搜索用户所在小区的活动: 类别、地点或内容含关键字
		backend.on("/mobileInterface/activity/activityinfo/listActivitySeek", request -> {
			JsonObject user = Backend.find(backend.table("users"), "userId", request.param("phoneUserId"));
			String seek = request.param("seek");
			JsonArray rows = new JsonArray();
			for (JsonObject activity : Backend.rows(backend.table("activities"), "smallCommunityCode",
					user == null ? "" : user.get("newSmallCommunityCode").getAsString())) {
				JsonObject row = MyCenter.row(backend, activity, request);
				if ((row.get("activityTypeName").getAsString() + row.get("activityAdress").getAsString()
						+ row.get("activityTypeDesc").getAsString()).contains(seek)) {
					rows.add(row);
				}
			}
			JsonObject answer = Backend.ok();
			answer.add("list", Backend.page(rows, request.intParam("indexPage", 1), request.intParam("pageSize", 10), answer, "totalPage"));
			return answer;
		});
	}

	/** A refused scratch: the card's answer carries its message as discribeMessage. */
	private static JsonObject refused(String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("result", "1");
		answer.addProperty("discribeMessage", message);
		return answer;
	}
}
