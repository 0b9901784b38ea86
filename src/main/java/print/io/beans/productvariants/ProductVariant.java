/*
 * Wraps a variant's JSON: it reads the sku and image limit on each call but parses the price once,
 * at construction. An absent Sku gives empty text, an absent MaxImages gives 0, and an absent
 * Price gives a null price.
 */
package print.io.beans.productvariants;

import org.json.JSONObject;

import print.io.beans.ConvertedCurrency;

/**
 * One orderable variant of a product (a sku) with its price in the asked currency.
 */
public class ProductVariant {

	private final JSONObject json;
	private final ConvertedCurrency priceInfo;

	public ProductVariant(JSONObject json) {
		this.json = json;
		JSONObject price = json.optJSONObject("Price");
		priceInfo = price == null ? null : new ConvertedCurrency(price);
	}

	public String getSku() { return json.optString("Sku"); }
	public int getMaxImages() { return json.optInt("MaxImages"); }
	public ConvertedCurrency getPriceInfo() { return priceInfo; }

	/**
	 * The JSON form the constructor reads.
	 */
	@Override
	public String toString() {
		return json.toString();
	}
}
