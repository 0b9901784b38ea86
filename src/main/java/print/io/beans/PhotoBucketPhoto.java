/*
 * Plain bean for a remote photo: an id, thumbnail and file URLs, a selection flag and a list
 * position, read from JSON through Gson.
 */
package print.io.beans;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class PhotoBucketPhoto {

	/**
	 * Starts at -1 until setIndexOfPhoto assigns a position.
	 */
	private int indexOfPhoto = -1;
	private String id;
	private String thumbnailUrl;
	private String fileUrl;
	private boolean selected;

	public PhotoBucketPhoto (String id, String thumbnailUrl, String fileUrl) {
		this.id = id;
		this.thumbnailUrl = thumbnailUrl;
		this.fileUrl = fileUrl;
	}

	/**
	 * Returns null instead of throwing when Gson cannot parse the string.
	 */
	public static PhotoBucketPhoto fromJson(String string) {

		try {
			return new Gson().fromJson(string, PhotoBucketPhoto.class);
		}
		catch (JsonParseException e) { return null; }
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getId() {
		return id;
	}

	public int getIndexOfPhoto() {
		return indexOfPhoto;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIndexOfPhoto(int indexOfPhoto) {
		this.indexOfPhoto = indexOfPhoto;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
