/*
 * Holds a currency's name, code and format pattern, and renders amounts by putting them into that
 * pattern. The fields are named Name, Code and Format, so Gson's keys match the keys the
 * JSONObject constructor reads.
 */
package print.io.beans;

import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class Currency {
	private String Name;

	private String Code;
	private String Format;

	public Currency() {
        Name = "United States dollar";
        Code =  "USD";
        Format = "${1}";
    }

    public Currency(String name, String code, String format) {
        this.Name = name;
        this.Code = code;
        this.Format = format;
    }

	public Currency(JSONObject json) {
		Name = json.optString("Name");
        Code = json.optString("Code");
        Format = json.optString("Format");
	}

	/**
	 * Falls back to the US dollar default, never null, for null, empty or unparseable input.
	 */
	public static Currency fromJsonString(String s) {
		if( s == null || s.equals("") ) {
			return new Currency();
		}
		try {
			return new Gson().fromJson(s, Currency.class);
		} catch (JsonParseException ex) {
			return new Currency();
		}
	}

	public String format( Object value ) {
		// Replaces every "{1}" in the pattern. With the default "${1}" and a value of 12.5 the
		// result is "$12.5".
		return Format.replace("{1}", value + "");
	}

	public String format( String value ) {
		return Format.replace("{1}", value);
	}

	public String getCode() { return Code; }
	public String getFormat() { return Format; }
	public String getName() { return Name; }

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
