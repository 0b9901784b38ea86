/*
 * Describes one local gallery image by its path and pixel size, plus the picking state that
 * screens change as the user works. Readability is checked once, in the constructor, and never
 * refreshed afterwards. The selected, pinned and index fields start false, false and -1, and are
 * only changed through their setters.
 */
package unnamed;

import java.io.File;

/**
 * A photo in the phone's gallery. It is unavailable when its file can no longer be read (the
 * gallery may list files that are gone). Pinned photos are the ones the host app passed in.
 */
public class PhonePhoto {
	private String path;
	private int width;
	private int height;
	private boolean unavailable;

	private boolean selected;
	private boolean pinned;
	/**
	 * Stays -1 until a caller assigns a position with setIndexOfPhoto.
	 */
	private int indexOfPhoto = -1;

	public PhonePhoto(String path, int width, int height) {
		this.path = path;
		this.width = width;
		this.height = height;
		// File.canRead is false for a path that no longer exists, so a listed but deleted file is
		// marked unavailable from the start.
		this.unavailable = !new File(path).canRead();
	}

	public String getPath() {
		return path;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isUnavailable() {
		return unavailable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public int getIndexOfPhoto() {
		return indexOfPhoto;
	}

	public void setIndexOfPhoto(int indexOfPhoto) {
		this.indexOfPhoto = indexOfPhoto;
	}
}
