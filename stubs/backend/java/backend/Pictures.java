/*
 * The backend stand-in's picture upload (see Backend): the app's photo pickers send the chosen
 * pictures as Base64 JPEG; each is kept in memory under the name upload-ID.jpg and served with the
 * other pictures, so request.picture("upload-" + id + ".jpg") is its address. Also the names of
 * the uploaded pictures and voice notes that a request names, for the parts that keep them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

class Pictures {

	static void register(final Backend backend) {
		backend.on("/mobileInterface/common/uploadPicture", request -> {
			JsonArray rows = new JsonArray();
			for (JsonElement picture : request.params.getAsJsonArray("pictures")) {
				String id = String.valueOf(backend.uploads.size() + 1);
				backend.uploads.put("upload-" + id + ".jpg", Base64.getDecoder().decode(picture.getAsString()));
				JsonObject row = new JsonObject();
				row.addProperty("pictureId", id);
				row.addProperty("smallPicturePath", request.picture("upload-" + id + ".jpg"));
				rows.add(row);
			}
			JsonObject answer = Backend.ok();
			answer.add("data", rows);
			return answer;
		});
	}

	/** 上传过的图片或录音的名字, 有一个不在时为 null */
	static JsonArray uploads(Backend backend, JsonArray list, String key, String prefix, String suffix) {
		JsonArray names = new JsonArray();
		for (JsonElement element : list == null ? new JsonArray() : list) {
			String name = upload(backend, prefix, element.getAsJsonObject().get(key).getAsString(), suffix);
			if (name.isEmpty()) {
				return null;
			}
			names.add(name);
		}
		return names;
	}

	/** 上传过的图片或录音的名字, 没有时为空 */
	static String upload(Backend backend, String prefix, String id, String suffix) {
		return id != null && backend.uploads.containsKey(prefix + id + suffix) ? prefix + id + suffix : "";
	}
}
