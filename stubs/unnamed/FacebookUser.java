/*
 * Stands in for the Facebook SDK's Graph user: a user object of the Graph stand-in.
 */
package unnamed;

import org.json.JSONObject;

public class FacebookUser {

	private final JSONObject json;

	public FacebookUser(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return json.optString("id", null);
	}

	public String getName() {
		return json.optString("name", null);
	}
}
