/*
 * Holds a photo's id, thumbnail URL, full-size URL and dimensions read from JSON, plus a selection
 * flag and an index that stays -1 until one is set.
 */
package unnamed;

import org.json.JSONObject;

public class FacebookPhoto {
	private String id;
	private String picture; // thumbnail url
	private String source; // large image url
	private int width;
	private int height;
	
	private boolean selected;
	private int indexOfPhoto = -1;
	
	public FacebookPhoto(JSONObject json) {
		// A null JSON object leaves every field at its default. Missing keys fall back to the
		// optString and optInt defaults instead of throwing.
		if (json != null) {
			id = json.optString("id");
			picture = json.optString("picture");
			source = json.optString("source");
			width = json.optInt("width");
			height = json.optInt("height");
		}
	}
	
	public String getId() {
		return id;
	}
	
	public void setIndexOfPhoto(int index) {
		indexOfPhoto = index;
	}
	
	public void setSelected(boolean isSelected) {
		selected = isSelected;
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
	
	public int getIndexOfPhoto() {
		return indexOfPhoto;
	}
}
