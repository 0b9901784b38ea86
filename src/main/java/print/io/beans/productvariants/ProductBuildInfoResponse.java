/*
 * Top of the build-info tree: each Options entry becomes a ProductBuildOption, which holds Spaces,
 * which hold Infos. An absent Options array gives an empty list, not null.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The build info of one variant (by sku): its layout options.
 */
public class ProductBuildInfoResponse {

	private ArrayList<ProductBuildOption> options = new ArrayList<ProductBuildOption>();

	public ProductBuildInfoResponse(JSONObject json) {
		JSONArray array = json.optJSONArray("Options");
		for (int i = 0; array != null && i < array.length(); i++) {
			options.add(new ProductBuildOption(array.optJSONObject(i)));
		}
	}

	public ArrayList<ProductBuildOption> getOptions() { return options; }
}
