/*
 * Stands in for the Facebook SDK's Graph object: the JSON a Graph call answered.
 */
package unnamed;

import org.json.JSONObject;

public class GraphResult {

	private final JSONObject json;

	public GraphResult(JSONObject json) {
		this.json = json;
	}

	public JSONObject getJson() {
		return json;
	}

	/** The named value, or null. */
	public Object getProperty(String name) {
		return json.opt(name);
	}
}
