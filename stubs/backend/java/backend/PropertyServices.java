/*
 * The backend stand-in's property services (see Backend): the address of a user's room, the
 * repair and complaint types of a room's community, repairs and complaints stored and then listed,
 * and the voice notes the app uploads (kept in memory as voice-ID.aac and served under /audio/).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

class PropertyServices {

	static void register(final Backend backend) {
		backend.on("/mobileInterface/common/uploadAudio", request -> {
			byte[] audio = Base64.getDecoder().decode(request.param("audio"));
			if (audio.length == 0) {
				return Backend.fail("录音为空");
			}
			String id = String.valueOf(backend.uploads.size() + 1);
			backend.uploads.put("voice-" + id + ".aac", audio);
			JsonObject answer = Backend.ok();
			answer.addProperty("audioId", id);
			answer.addProperty("audioPath", request.base + "/audio/voice-" + id + ".aac");
			return answer;
		});
		backend.on("/mobileInterface/service/special/findAddress", request -> {
			JsonObject room = room(backend, request.param("roomCode"));
			if (room == null) {
				return Backend.fail("未找到房间地址");
			}
			return Backend.ok(room.get("xiaoQuName").getAsString() + room.get("roomName").getAsString());
		});
		backend.on("/mobileInterface/service/special/repairTypeList", request -> types(backend, request, "repair"));
		backend.on("/mobileInterface/service/complain/costList", request -> types(backend, request, "complain"));
		backend.on("/mobileInterface/service/special/repairAdd", request -> add(backend, request, "repair", "repairs"));
		backend.on("/mobileInterface/service/complain/add", request -> add(backend, request, "complain", "complaints"));
		backend.on("/mobileInterface/service/special/list", request -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject repair : Backend.rows(backend.table("repairs"), "userId", request.param("userId"))) {
				if (repair.get("smallCommunityCode").getAsString().equals(request.param("smallCommunityCode"))) {
					JsonObject row = new JsonObject();
					for (String key : new String[] { "formCode", "serviceContent", "serviceStatus", "receiveTime" }) {
						row.add(key, repair.get(key));
					}
					// 新的在前
					rows.add(0, row);
				}
			}
			// 每页 10 条, 与 app 的分页一致
			return Backend.countedPage(rows, request.intParam("pageIndex", 1), 10, "list", "totalNumber");
		});
		backend.on("/mobileInterface/service/special/detailedInfo", request -> {
			JsonObject repair = Backend.find(backend.table("repairs"), "formCode", request.param("formCode"));
			if (repair == null) {
				return Backend.fail("没有这张维修单");
			}
			JsonObject answer = Backend.ok();
			for (String key : new String[] { "formCode", "serviceContent", "serviceStatus", "receiveTime",
					"contactName", "needFinishedTime" }) {
				answer.add(key, repair.get(key));
			}
			answer.add("linkPhone", repair.get("contactPhone"));
			answer.add("costName", type(backend, repair.get("costId").getAsString()).get("costName"));
			answer.add("contactPhone", community(backend, repair.get("smallCommunityCode").getAsString()).get("phone"));
			JsonArray pictures = new JsonArray();
			for (JsonElement name : repair.getAsJsonArray("pictures")) {
				pictures.add(request.picture(name.getAsString()));
			}
			answer.add("pictures", pictures);
			JsonArray audios = new JsonArray();
			for (JsonElement name : repair.getAsJsonArray("audios")) {
				audios.add(request.base + "/audio/" + name.getAsString());
			}
			answer.add("audioList", audios);
			return answer;
		});
	}

	/** 房间所在小区的服务类型 (kind: repair 报修, complain 投诉), 与物业的电话 */
	private static JsonObject types(Backend backend, Backend.Request request, String kind) {
		JsonObject answer = Backend.ok();
		JsonArray rows = new JsonArray();
		JsonObject room = room(backend, request.param("roomCode"));
		if (room != null) {
			for (JsonElement element : backend.table("serviceTypes")) {
				JsonObject type = element.getAsJsonObject();
				if (type.get("kind").getAsString().equals(kind)
						&& type.get("smallCommunityCode").equals(room.get("smallCommunityCode"))) {
					answer.add("serviceId", type.get("serviceId"));
					JsonObject row = new JsonObject();
					row.add("costId", type.get("costId"));
					row.add("costName", type.get("costName"));
					rows.add(row);
				}
			}
			answer.add("contactPhone", community(backend, room.get("smallCommunityCode").getAsString()).get("phone"));
		}
		answer.add("list", rows);
		return answer;
	}

	/** 存一张报修或投诉单: 房间须是该用户的, 服务类型须属于房间所在小区, 图片和录音须已上传 */
	private static JsonObject add(Backend backend, Backend.Request request, String kind, String table) {
		JsonObject room = room(backend, request.param("roomCode"));
		if (room == null || !room.get("userId").getAsString().equals(request.param("userId"))) {
			return Backend.fail("房间不存在");
		}
		JsonObject type = type(backend, request.param("costId"));
		if (type == null || !type.get("kind").getAsString().equals(kind)
				|| !type.get("smallCommunityCode").equals(room.get("smallCommunityCode"))) {
			return Backend.fail("服务类型不存在");
		}
		JsonArray pictures = Pictures.uploads(backend, request.params.getAsJsonArray("picList"), "pictrueId", "upload-", ".jpg");
		JsonArray audios = Pictures.uploads(backend, request.params.getAsJsonArray("audioList"), "audioId", "voice-", ".aac");
		if (pictures == null || audios == null) {
			return Backend.fail("图片或录音不存在");
		}
		JsonObject row = new JsonObject();
		for (String key : new String[] { "userId", "roomCode", "serviceId", "costId", "contactName", "contactPhone",
				"needFinishedTime", "orderAddress" }) {
			row.addProperty(key, request.param(key));
		}
		row.addProperty("formCode", (kind.equals("repair") ? "BX" : "TS") + new SimpleDateFormat("yyyyMMdd").format(new Date())
				+ String.format("%04d", backend.table(table).size() + 1));
		row.add("smallCommunityCode", room.get("smallCommunityCode"));
		row.addProperty("serviceContent", request.param("content"));
		row.addProperty("serviceStatus", "0");
		row.addProperty("receiveTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		row.add("pictures", pictures);
		row.add("audios", audios);
		backend.table(table).add(row);
		return Backend.ok("提交成功");
	}

	private static JsonObject room(Backend backend, String roomCode) {
		return Backend.find(backend.table("rooms"), "roomCode", roomCode);
	}

	private static JsonObject type(Backend backend, String costId) {
		return Backend.find(backend.table("serviceTypes"), "costId", costId);
	}

	private static JsonObject community(Backend backend, String code) {
		return Backend.find(backend.table("communities"), "smallCommunityCode", code);
	}
}
