/*
 * Reads one photo entry: the full-size URL, the thumbnail, and the width and height as numbers. It
 * reuses PicasaAlbum's text and thumbnail helpers, so a missing field gives null or 0. The
 * selected and index fields hold picking state that the constructor never sets.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A photo entry of a Picasa album feed: the full picture ("content"."src") with its size, and its
 * thumbnail.
 */
public class PicasaPhoto {
	private String url;
	private String thumbnailUrl;
	private int width;
	private int height;

	private boolean selected;
	/**
	 * -1 until setIndexOfPhoto assigns a position.
	 */
	private int indexOfPhoto = -1;

	public PicasaPhoto(JSONObject json) {
		JSONObject content = json.optJSONObject("content");
		url = content == null ? null : content.optString("src", null);
		// Same rule as an album cover: the first media$thumbnail url, or null.
		thumbnailUrl = PicasaAlbum.thumbnail(json);
		String widthText = PicasaAlbum.text(json, "gphoto$width");
		String heightText = PicasaAlbum.text(json, "gphoto$height");
		// A missing size becomes 0. Size text that is not a number throws NumberFormatException.
		width = widthText == null ? 0 : Integer.parseInt(widthText);
		height = heightText == null ? 0 : Integer.parseInt(heightText);
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getIndexOfPhoto() {
		return indexOfPhoto;
	}

	public void setIndexOfPhoto(int indexOfPhoto) {
		this.indexOfPhoto = indexOfPhoto;
	}
}
