package unnamed;

import java.util.ArrayList;

/**
 * Represents data for an album.
 */
public class AlbumData {
	/**
	 * All fields start null; tags stays null until a list is assigned.
	 */
	public String id;
	public String name;
	public ArrayList<String> tags;
}
