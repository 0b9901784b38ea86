/*
 * Keeps one token per service in the SDK's preferences and gets it with a GET to the server's
 * token endpoint. authorize builds the query, and its callback parses the answer and stores the
 * token through setToken before it reports success. So a getToken call made inside the caller's
 * success callback already sees the new token.
 */
package print.io.social;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import print.io.PIO;
import print.io.network.RestClient;
import unnamed.DialogUtil;
import unnamed.ResultCallback;

/**
 * The sign-in the photo services share: a token asked from the server's token endpoint and kept
 * in the app's preferences under "<service>_access_token".
 */
public class SignIn {

	public static String getToken(Context context, String service) {
		return DialogUtil.getPreferences(context).getString(service + "_access_token", null);
	}

	/** Stores the service's token; null removes it. */
	public static void setToken(Context context, String service, String token) {
		SharedPreferences.Editor editor = DialogUtil.getPreferences(context).edit();
		if (token == null) {
			editor.remove(service + "_access_token");
		} else {
			editor.putString(service + "_access_token", token);
		}
		// apply updates the in-memory preferences at once and writes the file in the background,
		// so a following getToken returns the new value.
		editor.apply();
	}

	/**
	 * Asks the token endpoint for a token of the service (params may add e.g. "scope"), stores
	 * it and calls back on the main thread with (true, the endpoint's answer), or with (false,
	 * what went wrong).
	 */
	public static void authorize(Context context, final String service, Bundle params, final ResultCallback callback) {
		// The application context is what the callback keeps for setToken, so the pending request
		// holds no reference to a passed activity.
		final Context application = context.getApplicationContext();
		// The Bundle is copied so that adding "service" leaves the caller's Bundle unchanged; e.g.
		// {scope=basic} is sent as {scope=basic, service=instagram}.
		Bundle query = params == null ? new Bundle() : new Bundle(params);
		query.putString("service", service);
		RestClient.asyncGet(PIO.getServerUrl() + "/oauth/token", query, new ResultCallback() {
			@Override
			public void onResult(boolean networkSuccess, String response) {
				if (!networkSuccess) {
					callback.onResult(false, "No connection");
					return;
				}
				String token = null;
				try {
					// A missing access_token key gives null, so a JSON answer without a token is
					// refused just like an answer that is not JSON.
					token = new JSONObject(response).optString("access_token", null);
				} catch (JSONException e) {
					// not an answer of the token endpoint
				}
				if (token == null) {
					callback.onResult(false, "Sign-in refused");
				} else {
					setToken(application, service, token);
					callback.onResult(true, response);
				}
			}
		});
	}
}
