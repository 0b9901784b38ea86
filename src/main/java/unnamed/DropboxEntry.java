/*
 * One Dropbox listing entry for the upload grid. The listing data is fixed at construction, while
 * selected and indexOfPhoto are per-view state that the screen sets later. The JSON constructor
 * reads is_dir, thumb_exists, path, width and height, and builds the thumbnail URL from the path.
 */
package unnamed;

import org.json.JSONObject;

import print.io.social.Dropbox;

/**
 * A file or folder of a Dropbox folder listing. An entry with no path, no thumbnail and nothing
 * set is the grid's "back" cell. The upload count stays empty for entries read from a listing.
 */
public class DropboxEntry {
	private boolean directory;
	private boolean image;
	private String path;
	private String thumbnailUrl;
	private String uploadCount;
	private int width;
	private int height;
	private boolean uploaded;

	private boolean selected;
	/**
	 * -1 means no selection position has been assigned.
	 */
	private int indexOfPhoto = -1;

	public DropboxEntry(boolean directory, boolean image, String path, String thumbnailUrl, String uploadCount, int width,
			int height, boolean uploaded) {
		this.directory = directory;
		this.image = image;
		this.path = path;
		this.thumbnailUrl = thumbnailUrl;
		this.uploadCount = uploadCount;
		this.width = width;
		this.height = height;
		this.uploaded = uploaded;
	}

	/** An entry of the listing's "contents"; files with a thumbnail count as images. */
	public DropboxEntry(JSONObject json) {
		// A directory never counts as an image even when thumb_exists is set. A missing width or
		// height reads as 0, and a missing path as null.
		this(json.optBoolean("is_dir"), !json.optBoolean("is_dir") && json.optBoolean("thumb_exists"), json.optString("path", null),
				null, null, json.optInt("width"), json.optInt("height"), false);
		// Runs after this(...) has set image and path, so the URL is built from the stored path;
		// entries that are not images keep a null thumbnail URL.
		if (image) {
			thumbnailUrl = Dropbox.getThumbnailUrl(path);
		}
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isImage() {
		return image;
	}

	public String getPath() {
		return path;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getUploadCount() {
		return uploadCount;
	}

	public boolean isUploaded() {
		return uploaded;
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
