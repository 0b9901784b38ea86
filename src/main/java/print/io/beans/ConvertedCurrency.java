/*
 * Holds a price already converted into another currency, with that currency's code, format
 * pattern, display string and digit count. It is built either from a JSONObject with capitalised
 * keys or from text through Gson, whose default mapping uses the field names as keys. Because
 * toString also goes through Gson, fromJsonString reads back what toString writes.
 */
package print.io.beans;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class ConvertedCurrency {
	private String currencyCode;
	private String currencyFormat;
	private String formattedPrice;
	private int currencyDigits;
	private double price;

	public ConvertedCurrency(JSONObject json) {
		currencyCode = json.optString("CurrencyCode");
		currencyFormat = json.optString("CurrencyFormat");
		formattedPrice = json.optString("FormattedPrice");
		// optInt gives 0 when the key is missing or not numeric, and optDouble on the next line
		// gives NaN in that case.
		currencyDigits = json.optInt("currencyDigits");
		price = json.optDouble("Price");
	}

	/**
	 * Returns null when the mapper cannot parse the string. This goes through Gson, not the
	 * JSONObject constructor below.
	 */
	public static ConvertedCurrency fromJsonString(String s) {
		try {
			return new Gson().fromJson(s, ConvertedCurrency.class);
		} catch (JsonParseException ex) {
			return null;
		}
	}

	public String getCurrencyCode() { return currencyCode; }
	public int getCurrencyDigits() { return currencyDigits; }
	public String getCurrencyFormat() { return currencyFormat; }
	public String getFormattedPrice() { return formattedPrice; }
	public double getPrice() { return price; }

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
