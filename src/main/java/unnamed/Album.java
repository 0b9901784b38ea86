/*
 * Value holder for one album. Everything except the cover URL is fixed at construction, and
 * getCoverUrl returns null until setCoverUrl supplies a URL.
 */
package unnamed;

/**
 * A Facebook album: its id, the id of its cover photo, its name and photo count, and the cover
 * picture's URL once it is known.
 */
public class Album {
	private String id;
	private String coverId;
	private String name;
	private int count;
	private String coverUrl;

	public Album(String id, String coverId, String name, int count) {
		this.id = id;
		this.coverId = coverId;
		this.name = name;
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public String getCoverId() {
		return coverId;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
}
