/*
 * The backend stand-in's part for the app itself (see Backend): its versions (the update check
 * offers the newest, and serves its file as the apk), a small stand-in file for the smart-life app
 * that the smart tab downloads, and the community page that the app's web view opens, whose
 * buttons call into the app.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class App {

	static void register(final Backend backend) {
		backend.on("/version", request -> {
			List<JsonObject> versions = new ArrayList<JsonObject>();
			for (JsonElement row : backend.table("appVersions")) {
				versions.add(row.getAsJsonObject());
			}
			versions.sort(Comparator.comparingInt((JsonObject row) -> row.get("versionCode").getAsInt()).reversed());
			JsonArray answer = new JsonArray();
			for (JsonObject version : versions) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "versionCode", "versionNo", "isForce" }) {
					row.add(key, version.get(key));
				}
				row.addProperty("downLoadUrl", request.base + "/download/beltario.apk?versionCode=" + version.get("versionCode").getAsString());
				JsonArray detail = new JsonArray();
				for (JsonElement info : version.getAsJsonArray("detail")) {
					JsonObject line = new JsonObject();
					line.add("info", info);
					detail.add(line);
				}
				row.add("detail", detail);
				answer.add(row);
			}
			return answer;
		});
		backend.on("/download/beltario.apk", request -> {
			JsonObject version = Backend.find(backend.table("appVersions"), "versionCode", request.param("versionCode"));
			// The body is only a short UTF-8 text naming the version and its code, not an
			// installable package such as a real update download would serve.
			return ("beltario " + version.get("versionNo").getAsString() + " (" + version.get("versionCode").getAsString() + ")")
					.getBytes(StandardCharsets.UTF_8);
		});
		// 智慧生活页下载的应用: 一个代替它的小文件
		backend.on("/ivchatpysm/upload/ikSmartLife_weather.apk", request -> "ikSmartLife weather".getBytes(StandardCharsets.UTF_8));
		backend.on("/pages/community", request -> {
			JsonObject community = Backend.find(backend.table("communities"), "smallCommunityCode", request.param("smallCommunityCode"));
			String today = Backend.now().substring(0, 10);
			boolean signed = false;
			for (JsonObject gain : Backend.rows(backend.table("points"), "userId", request.param("userId"))) {
				signed |= "001".equals(gain.get("code").getAsString()) && today.equals(gain.get("date").getAsString());
			}
			return "<html><head><meta charset=\"utf-8\"><script>"
					+ "function signed(a){a=JSON.parse(a);document.getElementById('sign').innerHTML=a.result=='0'?'已签到，积分'+a.points:a.message;}"
					+ "function addpictures(ids,paths){document.getElementById('pics').innerHTML=paths.split(',').filter(String).map(function(p){return '<img src=\"'+p+'\" width=\"80\">';}).join('');}"
					+ "function getDateTime(t){document.getElementById('time').innerHTML=t;}"
					+ "</script></head><body><h2>" + community.get("smallCommunityName").getAsString() + "</h2><p>物业电话："
					+ community.get("phone").getAsString() + "</p><p id=\"sign\">" + (signed ? "今日已签到" : "今日未签到") + "</p>"
					+ "<button onclick=\"nearby.postData(nearby.bcphost()+'/mobileInterface/shop/points/gain',JSON.stringify({userId:nearby.getUserId(),mobile:nearby.registermobile(),code:'001'}),'signed')\">每日签到</button>"
					+ "<button onclick=\"nearby.addNewPicture('0','6')\">上传图片</button><div id=\"pics\"></div>"
					+ "<button onclick=\"nearby.showDateTime()\">选择时间</button><p id=\"time\"></p>"
					+ "<button onclick=\"nearby.share('" + community.get("smallCommunityName").getAsString() + "社区',[''])\">分享</button>"
					+ "<button onclick=\"nearby.jscall('4')\">联系物业</button></body></html>";
		});
	}
}
