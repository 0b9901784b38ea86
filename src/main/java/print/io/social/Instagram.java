/*
 * Fixes the service name "instagram" for the shared SignIn calls, so reading, requesting and
 * dropping the Instagram token all use one preference key; authorize sends no extra query
 * parameters.
 */
package print.io.social;

import android.app.Activity;
import android.content.Context;

import unnamed.ResultCallback;

/**
 * Instagram sign-in. The media list itself is fetched by ActivityImageUpload.
 */
public class Instagram {

	public static String getAccessToken(Context context) {
		return SignIn.getToken(context, "instagram");
	}

	public static void authorize(Activity activity, ResultCallback callback) {
		SignIn.authorize(activity, "instagram", null, callback);
	}

	public static void logout(Context context) {
		SignIn.setToken(context, "instagram", null);
	}
}
