/*
 * Reads one media item's images object once, in the constructor. The upload grid shows the
 * thumbnail and matches selections by the source URL, while selected and indexOfPhoto carry
 * per-view state.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A photo of Instagram's media list: the thumbnail, the low-resolution picture and the
 * standard-resolution source with its size.
 */
public class InstagramPhoto {
	private String thumbnailUrl;
	private String picture;
	private String source;
	private int width;
	private int height;

	private boolean selected;
	private int indexOfPhoto = -1;

	public InstagramPhoto(JSONObject json) {
		JSONObject images = json.optJSONObject("images");
		// Without an images object every URL stays null and width and height stay 0.
		if (images != null) {
			thumbnailUrl = url(images.optJSONObject("thumbnail"));
			picture = url(images.optJSONObject("low_resolution"));
			JSONObject standard = images.optJSONObject("standard_resolution");
			source = url(standard);
			if (standard != null) {
				width = standard.optInt("width");
				height = standard.optInt("height");
			}
		}
	}

	private static String url(JSONObject image) {
		// Gives null both when the image size is missing and when it has no url key.
		return image == null ? null : image.optString("url", null);
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getPicture() {
		return picture;
	}

	public String getSource() {
		return source;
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
