/*
 * Builds the thumbnail and large image URLs on the PIO server from a photo's JSON fields, and
 * tracks a selection flag and an index that starts at -1.
 */
package unnamed;

import org.json.JSONObject;

import print.io.PIO;

public class FlickrPhoto {
	private String thumbUrl;
	private String largeUrl;
	private int width;
	private int height;
	
	private boolean selected;
	private int indexOfPhoto = -1;
	
	public FlickrPhoto(JSONObject json) {
		if (json != null) {
			String format = PIO.getServerUrl() + "/flickr/farm%s/%s/%s_%s_";
			// The farm, server, id and secret fill the four %s slots in order. The shared stem
			// then gets "t.jpg" or "b.jpg" appended, so the two URLs differ only in that suffix.
			format = String.format(format, json.optString("farm"), json.optString("server"), json.optString("id"), json.optString("secret"));
			
			thumbUrl = format + "t.jpg";
			largeUrl = format + "b.jpg";
		}
	}
	
	public String getThumbUrl() {
		return thumbUrl;
	}
	
	public void setIndexOfPhoto(int index) {
		indexOfPhoto = index;
	}
	
	public void setSelected(boolean isSelected) {
		selected = isSelected;
	}
	
	public String getLargeUrl() {
		return largeUrl;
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
