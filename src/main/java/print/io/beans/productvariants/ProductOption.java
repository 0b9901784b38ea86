/*
 * Keeps the shop's JSON as given, without parsing it; toString returns that JSON text for saving
 * or passing on.
 */
package print.io.beans.productvariants;

import org.json.JSONObject;

/**
 * A choice the variants of a product differ in (e.g. size), with its values.
 */
public class ProductOption {

	private final JSONObject json;

	public ProductOption(JSONObject json) {
		this.json = json;
	}

	/**
	 * The JSON form the constructor reads.
	 */
	@Override
	public String toString() {
		return json.toString();
	}
}
