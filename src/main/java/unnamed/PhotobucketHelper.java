package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import print.io.PIO;
import print.io.beans.PhotoBucketPhoto;

/**
 * Photobucket sign-in with user name and password, the user's albums and an album's photos.
 * Every call waits for its answer, so callers run them off the main thread. The token and the
 * last lists loaded are kept here for the session of the app.
 */
public class PhotobucketHelper {

	private static volatile String authToken;
	private static volatile ArrayList<PhotoBucketAlbum> albums = new ArrayList<PhotoBucketAlbum>();
	private static volatile ArrayList<PhotoBucketPhoto> photos = new ArrayList<PhotoBucketPhoto>();

	/** Signs in, then loads the albums; true when both worked. */
	public static boolean login(Context context, String username, String password) {
		try {
			String form = "service=photobucket&username=" + URLEncoder.encode(username, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8");
			authToken = new JSONObject(request(PIO.getServerUrl() + "/oauth/token", form)).getString("access_token");
		} catch (IOException e) {
			AppLog.log("Photobucket sign-in failed: " + e);
			return false;
		} catch (JSONException e) {
			return false;
		}
		return loadAlbums();
	}

	public static String getAuthToken() {
		return authToken;
	}

	public static boolean loadAlbums() {
		try {
			JSONArray list = new JSONObject(request(PIO.getServerUrl() + "/photobucket/albums?oauth_token=" + authToken, null)).getJSONArray("albums");
			ArrayList<PhotoBucketAlbum> loaded = new ArrayList<PhotoBucketAlbum>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject album = list.getJSONObject(i);
				loaded.add(new PhotoBucketAlbum(album.getString("id"), album.getString("name")));
			}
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
			JSONArray list = new JSONObject(request(url, null)).getJSONArray("media");
			ArrayList<PhotoBucketPhoto> loaded = new ArrayList<PhotoBucketPhoto>();
			for (int i = 0; i < list.length(); i++) {
				PhotoBucketPhoto photo = PhotoBucketPhoto.fromJson(list.getJSONObject(i).toString());
				if (photo != null) {
					loaded.add(photo);
				}
			}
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

	/** GETs the url, or POSTs the form when there is one; a status outside 2xx throws. */
	private static String request(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
