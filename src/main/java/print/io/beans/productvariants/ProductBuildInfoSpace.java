/*
 * Turns each Infos entry into a ProductBuildInfo, in array order. An absent array gives no
 * entries, and an entry that is not an object arrives as null and becomes a typeless entry.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One printable side of a layout option: its design entry and image slots.
 */
public class ProductBuildInfoSpace {

	private ArrayList<ProductBuildInfo> productBuildInfos = new ArrayList<ProductBuildInfo>();

	public ProductBuildInfoSpace(JSONObject json) {
		JSONArray infos = json.optJSONArray("Infos");
		for (int i = 0; infos != null && i < infos.length(); i++) {
			productBuildInfos.add(new ProductBuildInfo(infos.optJSONObject(i)));
		}
	}

	public ArrayList<ProductBuildInfo> getProductBuildInfos() { return productBuildInfos; }
}
