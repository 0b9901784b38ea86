/*
 * Describes a country with its name, code, measurement unit, flag image location, support flag and
 * default currency. The no-argument constructor fills in United States values and a default
 * Currency. The JSONObject constructor reads capitalised keys, while fromJsonString and toString
 * go through Gson, which keys on the field names.
 */
package print.io.beans;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class Country {
	private static final long serialVersionUID = -1569070872247678122L;

	private String name;

	private String code;
	private String measurementCode;
	private String flagUrl;
    private boolean isSupported;
    private Currency defaultCurrency;

    public Country() {
        name = "United States";
        code = "us";
        isSupported = true;
        measurementCode = "INCH";
        flagUrl = "http://images.example/images/app-imgs/US.png";
        defaultCurrency = new Currency();
    }

	public Country(JSONObject json) {
		name = json.optString("Name");
        code = json.optString("Code");
        isSupported = json.optBoolean("IsSupported");
        measurementCode = json.optString("MeasurementCode");
        flagUrl = json.optString("FlagUrl");
        // When DefaultCurrency is missing or not an object, defaultCurrency stays null, so
        // getCurrency can return null for a country read this way.
        JSONObject currencyJson = json.optJSONObject("DefaultCurrency");
		if( null != currencyJson ) {
			defaultCurrency = new Currency(currencyJson);
		}
	}

	/**
	 * Returns null for null or empty input and for text Gson cannot parse, so callers must check
	 * the result.
	 */
	public static Country fromJsonString(String s) {
		if( s == null || s.equals("") ) {
			return null;
		}
		try {
			return new Gson().fromJson(s, Country.class);
		} catch (JsonParseException ex) {
			return null;
		}
	}

	public String getCode() { return code; }
	public Currency getCurrency() { return defaultCurrency; }
	public String getFlagUrl() { return flagUrl; }
	public String getMeasurementCode() { return measurementCode; }
	public String getName() { return name; }
	public boolean isSupported() { return isSupported; }
	public void setName(String name) { this.name = name; }

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
