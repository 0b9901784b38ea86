/*
 * Holds a state entry (name, code and count) and loads the list of entries from a bundled raw JSON
 * resource. An entry can come from a JSONObject, which reads the code from the abbr key, or from
 * Gson, which uses the field names. The default Alabama/AL constructor is used whenever parsing
 * fails.
 */
package print.io.beans;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import unnamed.R;

public class State {
	
	private String name, code;
	private int count;
	
	public State() {
		this.name = "Alabama";
		this.code = "AL";
		this.count = 0;
	}
	
	public State(String name, String code, int count) {
		this.name = name;
		this.code = code;
		this.count = count;
	}
	
	public State(JSONObject object) {
		this.count = object.optInt("count");
		this.name = object.optString("name");
		this.code = object.optString("abbr");
	}
	
	/**
	 * Null, empty or unparsable input yields the default entry rather than an exception.
	 */
	public static State fromJsonString(String jsonString) {
		
		State state = null;
		
		if (jsonString != null && !jsonString.equals("")) {
			
			try {
				
				state = new Gson().fromJson(jsonString, State.class);
			}
			catch (JsonParseException e) { state = new State(); }
			
		}
		else { state = new State(); }

		return state;
	}
	
	/**
	 * Reads the whole raw resource as UTF-8, then expects an object holding a States array. It
	 * returns null when that array is missing or the text does not parse, and it skips array
	 * elements that are not objects.
	 */
	public static ArrayList<State> loadStates(Context theContext) {
		
		ArrayList<State> statesArray = null;
		InputStream ins = theContext.getResources().openRawResource(R.raw.states);
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(ins,
					"UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			ins.close();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String jsonResponseString = writer.toString();
		
		try {
			
			JSONObject jsonObject = new JSONObject(jsonResponseString);
			
			if (null == jsonObject) {
				
				return null;
			}
			
			JSONArray statesArrayJSON = jsonObject.optJSONArray("States");
			
			if (null == statesArrayJSON) {
				
				return null;
			}
			
			final int numRows = statesArrayJSON.length();
			statesArray = new ArrayList<State>(numRows);
			
			for (int i = 0; i < numRows; ++i) {
				
				JSONObject stateJSON = statesArrayJSON.optJSONObject(i);
				
				if (stateJSON != null) {
					
					statesArray.add(new State(stateJSON));
				}
				
			}
			
		}
		catch (JSONException e) { e.printStackTrace(); }
		
		return statesArray;
	}
	
	public String getCode() { return this.code; }
	public int getCount() { return this.count; }
	public String getName() { return this.name; }
	
	/**
	 * Example: a count of 50 returns true, and 51 returns false.
	 */
	public boolean isAmerica() {
		
		if (this.count < 51) { return true; }
		else { return false; }
	}
	
	/**
	 * Serializes with Gson using the field names name, code and count, which are the names
	 * fromJsonString reads back.
	 */
	public String toString() {
		
		return new Gson().toJson(this);
	}

}
