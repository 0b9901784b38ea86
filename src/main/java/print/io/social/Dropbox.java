/*
 * Reaches Dropbox through the SDK's server. The token is kept by SignIn under "dropbox", and every
 * call reads it again, so logging out affects the next call. Folder listings go through
 * RestClient.asyncGet, and thumbnails are fetched from the address built here.
 */
package print.io.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import print.io.PIO;
import print.io.network.RestClient;
import unnamed.DropboxClient;
import unnamed.ResultCallback;

/**
 * Dropbox sign-in, folder listings and the signed-in client that fetches thumbnails.
 */
public class Dropbox {

	public static String getAccessToken(Context context) {
		return SignIn.getToken(context, "dropbox");
	}

	public static void authorize(Activity activity, ResultCallback callback) {
		SignIn.authorize(activity, "dropbox", null, callback);
	}

	/** Hands over a client signed in with the stored token. */
	public static void loadClient(Context context, DropboxClient.LoadCallback callback) {
		// The callback runs at once, on the calling thread, before loadClient returns.
		callback.onLoaded(new DropboxClient(getAccessToken(context)));
	}

	/** The folder's metadata with its "contents"; a null path is the root. */
	public static void loadFolder(Context context, String path, ResultCallback callback) {
		Bundle params = new Bundle();
		params.putString("list", "true");
		params.putString("access_token", getAccessToken(context));
		// A null path is taken as the root, which encodePath keeps as "/".
		RestClient.asyncGet(PIO.getServerUrl() + "/dropbox/1/metadata/dropbox" + encodePath(path == null ? "/" : path), params, callback);
	}

	/** Where the thumbnail of the file at path is fetched (with the client's sign-in). */
	public static String getThumbnailUrl(String path) {
		return PIO.getServerUrl() + "/dropbox/1/thumbnails/dropbox" + encodePath(path) + "?size=m";
	}

	public static void logout(Context context) {
		SignIn.setToken(context, "dropbox", null);
	}

	private static String encodePath(String path) {
		StringBuilder encoded = new StringBuilder();
		// Empty segments from leading, trailing or doubled slashes are dropped, and '+' can only
		// stand for a space because a real plus encodes as %2B: "/My Photos//trip/" gives
		// "/My%20Photos/trip".
		for (String segment : path.split("/")) {
			if (!segment.isEmpty()) {
				encoded.append('/').append(RestClient.encode(segment).replace("+", "%20"));
			}
		}
		return encoded.length() == 0 ? "/" : encoded.toString();
	}
}
