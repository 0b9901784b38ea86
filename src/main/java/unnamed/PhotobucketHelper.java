/*
 * Signs in through the print server's token endpoint, then lists the user's albums and one album's
 * media through that same server, each as a blocking RestClient request. login stores the access
 * token in a static field and then calls loadAlbums. loadAlbumPhotos sends the same token, so it
 * only works after a successful login. Each load builds a new list and swaps it into its static
 * field only after every entry has parsed, so getAlbums and getPhotos keep the last good lists
 * when a load fails.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import print.io.PIO;
import print.io.beans.PhotoBucketPhoto;
import print.io.network.RestClient;

/**
 * Photobucket sign-in with user name and password, the user's albums and an album's photos.
 * Every call waits for its answer, so callers run them off the main thread. The token and the
 * last lists loaded are kept here for the session of the app.
 */
public class PhotobucketHelper {

	/**
	 * Volatile, so threads that read these later see values written on the thread that ran login.
	 * This code replaces the lists whole and never edits them in place.
	 */
	private static volatile String authToken;
	private static volatile ArrayList<PhotoBucketAlbum> albums = new ArrayList<PhotoBucketAlbum>();
	private static volatile ArrayList<PhotoBucketPhoto> photos = new ArrayList<PhotoBucketPhoto>();

	/** Signs in, then loads the albums; true when both worked. */
	public static boolean login(Context context, String username, String password) {
		try {
			// Both values go through RestClient.encode before being joined into the form body,
			// which is then sent as UTF-8 bytes.
			String form = "service=photobucket&username=" + RestClient.encode(username)
					+ "&password=" + RestClient.encode(password);
			// authToken is assigned only after getString succeeds. A reply without access_token
			// throws JSONException, which returns false without a log line and leaves the old
			// token in place.
			authToken = new JSONObject(RestClient.request("POST", PIO.getServerUrl() + "/oauth/token",
					"application/x-www-form-urlencoded", form.getBytes("UTF-8"))).getString("access_token");
		} catch (IOException e) {
			AppLog.log("Photobucket sign-in failed: " + e);
			return false;
		} catch (JSONException e) {
			return false;
		}
		// The result counts the album load too: if the token was stored but the albums fail, login
		// still returns false.
		return loadAlbums();
	}

	public static String getAuthToken() {
		return authToken;
	}

	public static boolean loadAlbums() {
		try {
			JSONArray list = new JSONObject(RestClient.request("GET", PIO.getServerUrl() + "/photobucket/albums?oauth_token=" + authToken, null, null)).getJSONArray("albums");
			ArrayList<PhotoBucketAlbum> loaded = new ArrayList<PhotoBucketAlbum>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject album = list.getJSONObject(i);
				loaded.add(new PhotoBucketAlbum(album.getString("id"), album.getString("name")));
			}
			// Reached only after the whole loop has run. A single entry without id or name throws
			// before this line, so the previous list is kept.
			albums = loaded;
			return true;
		} catch (IOException e) {
			AppLog.log("Photobucket albums not loaded: " + e);
			return false;
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean loadAlbumPhotos(String albumId) {
		try {
			String url = PIO.getServerUrl() + "/photobucket/albums/" + albumId + "/media?oauth_token=" + authToken;
			JSONArray list = new JSONObject(RestClient.request("GET", url, null, null)).getJSONArray("media");
			ArrayList<PhotoBucketPhoto> loaded = new ArrayList<PhotoBucketPhoto>();
			for (int i = 0; i < list.length(); i++) {
				// Each media object is handed over as its JSON text. Entries that fromJson turns
				// into null are skipped, so the list can be shorter than the reply.
				PhotoBucketPhoto photo = PhotoBucketPhoto.fromJson(list.getJSONObject(i).toString());
				if (photo != null) {
					loaded.add(photo);
				}
			}
			// The new list replaces the old one whole, so getPhotos always returns the list of one
			// complete load.
			photos = loaded;
			return true;
		} catch (IOException e) {
			AppLog.log("Photobucket photos not loaded: " + e);
			return false;
		} catch (JSONException e) {
			return false;
		}
	}

	public static ArrayList<PhotoBucketAlbum> getAlbums() {
		return albums;
	}

	public static ArrayList<PhotoBucketPhoto> getPhotos() {
		return photos;
	}
}
