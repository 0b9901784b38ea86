package unnamed;

/**
 * Represents a photo album.
 */
public class PhotoSet {
	public String id;
	public String title;
	public PhotoEntry[] photos;

	/**
	 * Non-static inner class, so each PhotoEntry needs an enclosing PhotoSet instance.
	 */
	public class PhotoEntry {
		public String url;
	}
}
