/*
 * Static calls around one Picasa token kept by SignIn under the key "picasa". authorize obtains
 * the token, the two load methods send it with every feed request, and logout clears it. Both
 * loads are asynchronous GETs through the print server, and their ResultCallback receives the raw
 * reply body.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import print.io.PIO;
import print.io.network.RestClient;
import print.io.social.SignIn;

/**
 * Picasa sign-in and the signed-in user's albums and album photos, as Picasa's JSON feeds
 * ("feed"."entry"). A reply that starts with "Token invalid" means the token is no longer good.
 */
public class PicasaHelper {

	public static String getAuthToken(Context context) {
		return SignIn.getToken(context, "picasa");
	}

	public static void setAccessToken(Context context, String token) {
		SignIn.setToken(context, "picasa", token);
	}

	public static void authorize(Activity activity, ResultCallback callback) {
		SignIn.authorize(activity, "picasa", null, callback);
	}

	public static void loadAlbums(Context context, ResultCallback callback) {
		// The "default" user in the path is the user who owns the token.
		RestClient.asyncGet(PIO.getServerUrl() + "/picasa/data/feed/api/user/default", params(context), callback);
	}

	public static void loadPhotos(Context context, String albumId, ResultCallback callback) {
		RestClient.asyncGet(PIO.getServerUrl() + "/picasa/data/feed/api/user/default/albumid/" + albumId, params(context), callback);
	}

	public static void logout(Context context) {
		// Setting the stored token to null ends the session. Later loads then send a null
		// access_token.
		setAccessToken(context, null);
	}

	/**
	 * Built fresh on each call, so every request carries the token currently stored. alt=json asks
	 * for the JSON form of the feed.
	 */
	private static Bundle params(Context context) {
		Bundle params = new Bundle();
		params.putString("alt", "json");
		params.putString("access_token", getAuthToken(context));
		return params;
	}
}
