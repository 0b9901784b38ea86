/*
 * Reaches Flickr through the SDK's server. The token is kept by SignIn under "flickr", and photo
 * lists are fetched with RestClient.asyncGet, whose callback gets the raw JSON on the main thread.
 */
package print.io.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import print.io.PIO;
import print.io.network.RestClient;
import unnamed.ResultCallback;

/**
 * Flickr sign-in and the signed-in user's photo list.
 */
public class Flickr {

	public static String getAccessToken(Context context) {
		return SignIn.getToken(context, "flickr");
	}

	public static void authorize(Activity activity, ResultCallback callback) {
		SignIn.authorize(activity, "flickr", null, callback);
	}

	/** The user's photos as Flickr's JSON ("stat", "photos"."photo"). */
	public static void loadPhotos(Context context, ResultCallback callback) {
		Bundle params = new Bundle();
		params.putString("method", "flickr.people.getPhotos");
		params.putString("user_id", "me");
		params.putString("format", "json");
		// Asks Flickr for bare JSON instead of JSON wrapped in a function call, so the text parses
		// directly.
		params.putString("nojsoncallback", "1");
		params.putString("auth_token", getAccessToken(context));
		RestClient.asyncGet(PIO.getServerUrl() + "/flickr/services/rest", params, callback);
	}

	public static void logout(Context context) {
		SignIn.setToken(context, "flickr", null);
	}
}
