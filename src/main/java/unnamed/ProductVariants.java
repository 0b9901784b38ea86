/*
 * Reads a product's variant list and option list from one JSON object into two lists, each empty
 * when its key is absent.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;

/**
 * The variants of one product for a country and currency, and the options they differ in.
 */
public class ProductVariants {

	private ArrayList<ProductVariant> variants = new ArrayList<ProductVariant>();
	private ArrayList<ProductOption> options = new ArrayList<ProductOption>();

	public ProductVariants(JSONObject json) {
		JSONArray array = json.optJSONArray("Variants");
		// The null test sits in the loop condition, so a missing Variants array simply leaves the
		// list empty.
		for (int i = 0; array != null && i < array.length(); i++) {
			variants.add(new ProductVariant(array.optJSONObject(i)));
		}
		array = json.optJSONArray("Options");
		for (int i = 0; array != null && i < array.length(); i++) {
			options.add(new ProductOption(array.optJSONObject(i)));
		}
	}

	public ArrayList<ProductVariant> getVariants() { return variants; }
	public ArrayList<ProductOption> getOptions() { return options; }
}
