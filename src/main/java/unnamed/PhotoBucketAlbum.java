/*
 * Holds the id and display name of one album, both set only by the constructor.
 */
package unnamed;

/**
 * A Photobucket album.
 */
public class PhotoBucketAlbum {
	private String id;
	private String name;

	public PhotoBucketAlbum(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
