/*
 * Holds a friend's name and id, and builds the friend's picture URL on the server given by PIO.
 */
package unnamed;

import print.io.PIO;

public class FacebookFriend {
	private String name;
	private String id;
	
	public FacebookFriend(String name, String id) {
		this.name = name;
		this.id = id;
	}
	
	public static String getPictureUrl(String id) {
		return (PIO.getServerUrl() + "/facebook/" + id + "/picture?type=normal");
	}
	
	public String getName() {
		return name;
	}
	
	public String getId() {
		return id;
	}
}
