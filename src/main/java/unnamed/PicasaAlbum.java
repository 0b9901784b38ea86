/*
 * Reads one album entry into id, title, photo count and cover URL, using two static helpers that
 * PicasaPhoto also calls. Any field the entry lacks comes out as null, or 0 for the count.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An album entry of Picasa's album feed (values sit under "$t", the cover under
 * "media$group"."media$thumbnail").
 */
public class PicasaAlbum {
	private String id;
	private String title;
	private int count;
	private String coverUrl;

	public PicasaAlbum(JSONObject json) {
		id = text(json, "gphoto$id");
		title = text(json, "title");
		String numPhotos = text(json, "gphoto$numphotos");
		// An absent count becomes 0. Text that is present but not a number makes Integer.parseInt
		// throw NumberFormatException.
		count = numPhotos == null ? 0 : Integer.parseInt(numPhotos);
		coverUrl = thumbnail(json);
	}

	/**
	 * Returns null both when the field is absent and when it has no "$t" value.
	 */
	static String text(JSONObject json, String name) {
		JSONObject value = json.optJSONObject(name);
		return value == null ? null : value.optString("$t", null);
	}

	/**
	 * Takes only the first thumbnail. Each missing level along the way (group, array, first item,
	 * url) yields null instead of throwing.
	 */
	static String thumbnail(JSONObject json) {
		JSONObject group = json.optJSONObject("media$group");
		JSONArray thumbnails = group == null ? null : group.optJSONArray("media$thumbnail");
		JSONObject first = thumbnails == null ? null : thumbnails.optJSONObject(0);
		return first == null ? null : first.optString("url", null);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
}
