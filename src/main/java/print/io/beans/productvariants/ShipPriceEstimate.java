/*
 * Parses the shipping answer once, at construction. An absent EstShipDays gives 0, and an absent
 * MinPrice gives a null price, so callers must check it before use.
 */
package print.io.beans.productvariants;

import org.json.JSONObject;

import print.io.beans.ConvertedCurrency;

/**
 * Shipping estimate of a product to a country: days on the way and the cheapest shipping price.
 */
public class ShipPriceEstimate {

	private int estShipDays;
	private ConvertedCurrency minPrice;

	public ShipPriceEstimate(JSONObject json) {
		estShipDays = json.optInt("EstShipDays");
		JSONObject price = json.optJSONObject("MinPrice");
		minPrice = price == null ? null : new ConvertedCurrency(price);
	}

	public int getEstShipDays() { return estShipDays; }
	public ConvertedCurrency getMinPrice() { return minPrice; }
}
