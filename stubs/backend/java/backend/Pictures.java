/*
 * The backend stand-in's picture upload (see Backend): the app's photo pickers send the chosen
 * pictures as Base64 JPEG; each is kept in memory under the name upload-ID.jpg and served with the
 * other pictures, so request.picture("upload-" + id + ".jpg") is its address.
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
}
