/*
 * Middle level of the build-info tree, between a response and its spaces: each Spaces entry
 * becomes a ProductBuildInfoSpace in order, and an absent Spaces array gives an empty list.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One layout option of a variant (a cell of the layouts grid).
 */
public class ProductBuildOption {

	private ArrayList<ProductBuildInfoSpace> productBuildInfoSpaces = new ArrayList<ProductBuildInfoSpace>();

	public ProductBuildOption(JSONObject json) {
		JSONArray spaces = json.optJSONArray("Spaces");
		for (int i = 0; spaces != null && i < spaces.length(); i++) {
			productBuildInfoSpaces.add(new ProductBuildInfoSpace(spaces.optJSONObject(i)));
		}
	}

	public ArrayList<ProductBuildInfoSpace> getProductBuildInfoSpaces() { return productBuildInfoSpaces; }
}
