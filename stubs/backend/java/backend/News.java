/*
 * The backend stand-in's news (see Backend): lists by category, the pictures of one item, and the
 * item's page.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class News {

	static void register(final Backend backend) {
		backend.on("/ivchatpysm/newsPhone/newsList.action", request -> {
			JsonArray rows = new JsonArray();
			for (JsonObject news : Backend.rows(backend.table("news"), "newstype", request.param("newstype"))) {
				rows.add(row(news, request));
			}
			JsonObject answer = Backend.ok();
			answer.add("newsList", Backend.page(rows, request.intParam("page", 1), request.intParam("rp", 10), answer, "total"));
			return answer;
		});
		backend.on("/ivchatpysm/newsPhone/newsImages.action", request -> {
			JsonObject answer = Backend.ok();
			answer.add("imageList", pictures(Backend.find(backend.table("news"), "id", request.param("id")), request));
			return answer;
		});
		backend.on("/pages/news", request -> {
			JsonObject news = Backend.find(backend.table("news"), "id", request.param("id"));
			return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + news.get("newsTitle").getAsString()
					+ "</h2><p>" + news.get("publishDate").getAsString() + "</p><p>" + news.get("body").getAsString()
					+ "</p></body></html>";
		});
	}

	private static JsonObject row(JsonObject news, Backend.Request request) {
		JsonObject row = new JsonObject();
		row.add("id", news.get("id"));
		row.add("newsTitle", news.get("newsTitle"));
		row.add("publishDate", news.get("publishDate"));
		row.add("picture", pictures(news, request));
		row.addProperty("htmlFilePath", request.base + "/pages/news?id=" + news.get("id").getAsString());
		return row;
	}

	private static JsonArray pictures(JsonObject news, Backend.Request request) {
		JsonArray urls = new JsonArray();
		for (JsonElement name : news.getAsJsonArray("picture")) {
			urls.add(request.picture(name.getAsString()));
		}
		return urls;
	}
}
