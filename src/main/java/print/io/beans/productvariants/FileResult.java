/*
 * Turns an upload answer's Files array into Images that carry index, URL and thumbnail, with
 * export JSON always null. An absent Files array leaves the list empty, and a missing Index
 * becomes 0.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to an image upload: the stored files.
 */
public class FileResult {

	private ArrayList<Image> files = new ArrayList<Image>();

	public FileResult(JSONObject json) {
		JSONArray array = json.optJSONArray("Files");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject file = array.optJSONObject(i);
			files.add(new Image(file.optInt("Index"), file.optString("Url", null), null, file.optString("ThumbnailUrl", null)));
		}
	}

	public ArrayList<Image> getFiles() { return files; }
}
