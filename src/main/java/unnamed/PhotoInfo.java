/*
 * Holds owner, title and thumbnail details; toString joins them with colons, thumbnail URL first.
 */
package unnamed;

public class PhotoInfo {

	public String ownerId;
	public String ownerName;
	public String title;
	public String thumbUrl;
	
	@Override
	public String toString() {
		return thumbUrl + ":" + title + ":" + ownerName + ":" + ownerId;
	}
	
}
