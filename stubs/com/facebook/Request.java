/*
 * Stands in for the Facebook SDK's Graph request (com.facebook.Request): a Graph call
 * against the Graph stand-in under PIO's server address, signed with the session's token.
 * newMeRequest and newMyFriendsRequest make the "me" and "me/friends" requests,
 * executeBatchAsync runs requests as a batch and executeAsync runs one; callbacks run on the main
 * thread.
 */
package com.facebook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;

import print.io.PIO;
import unnamed.FacebookError;
import unnamed.FacebookRequestBatch;
import unnamed.FacebookRequestTask;
import unnamed.FacebookResponse;
import unnamed.FacebookSession;
import unnamed.FacebookUser;
import unnamed.GraphHttpMethod;
import unnamed.GraphResult;

public class Request {

	public static interface Callback {
		void onCompleted(FacebookResponse response);
	}

	/** Gets the signed-in user (null when the call failed). */
	public static interface GraphUserCallback {
		void onCompleted(FacebookUser user, FacebookResponse response);
	}

	/** Gets the signed-in user's friends (empty when the call failed). */
	public static interface GraphUserListCallback {
		void onCompleted(List<FacebookUser> users, FacebookResponse response);
	}

	private final FacebookSession session;
	private final String graphPath;
	private final Bundle parameters;
	private final GraphHttpMethod method;
	private Callback callback;

	/**
	 * graphPath is a Graph path such as "me/albums", or a whole address (a next page); a null
	 * method is GET.
	 */
	public Request(FacebookSession session, String graphPath, Bundle parameters, GraphHttpMethod method, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.method = method == null ? GraphHttpMethod.GET : method;
		this.callback = callback;
	}

	public static Request newMeRequest(FacebookSession session, final GraphUserCallback callback) {
		return new Request(session, "me", null, GraphHttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(FacebookResponse response) {
				GraphResult result = response.getGraphResult();
				callback.onCompleted(result == null ? null : new FacebookUser(result.getJson()), response);
			}
		});
	}

	public static Request newMyFriendsRequest(FacebookSession session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, GraphHttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(FacebookResponse response) {
				List<FacebookUser> users = new ArrayList<FacebookUser>();
				GraphResult result = response.getGraphResult();
				JSONArray data = result == null ? null : result.getJson().optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					users.add(new FacebookUser(data.optJSONObject(i)));
				}
				callback.onCompleted(users, response);
			}
		});
	}

	/**
	 * Returns nothing, whereas the SDK's executeBatchAsync returns the RequestAsyncTask it
	 * started.
	 */
	public static void executeBatchAsync(Request... requests) {
		FacebookRequestBatch batch = new FacebookRequestBatch();
		for (Request request : requests) {
			batch.addRequest(request);
		}
		batch.executeAsync();
	}

	/**
	 * Returns nothing, whereas the SDK's executeAsync returns its RequestAsyncTask.
	 */
	public void executeAsync() {
		new FacebookRequestTask(this).execute();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public Callback getCallback() {
		return callback;
	}

	public FacebookSession getSession() {
		return session;
	}

	/** Makes the call and waits for the answer; not for the main thread. */
	public FacebookResponse executeAndWait() {
		try {
			StringBuilder query = new StringBuilder();
			if (parameters != null) {
				for (String key : parameters.keySet()) {
					append(query, key, String.valueOf(parameters.get(key)));
				}
			}
			boolean absoluteUrl = graphPath.startsWith("http");
			if (!absoluteUrl && session != null && session.getAccessToken() != null) {
				append(query, "access_token", session.getAccessToken());
			}
			String url = absoluteUrl ? graphPath : PIO.getServerUrl() + "/facebook/" + graphPath;
			boolean post = method == GraphHttpMethod.POST;
			if (!post && query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (post) {
					connection.setDoOutput(true);
					// POST parameters go as a form-urlencoded body here, whereas the SDK sends
					// request bodies as multipart/form-data.
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(query.toString().getBytes("UTF-8"));
					out.close();
				}
				int status = connection.getResponseCode();
				JSONObject json = new JSONObject(read(status < 400 ? connection.getInputStream() : connection.getErrorStream()));
				JSONObject error = json.optJSONObject("error");
				if (error != null) {
					return new FacebookResponse(this, null, new FacebookError(error.optString("message")));
				}
				return new FacebookResponse(this, new GraphResult(json), null);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return new FacebookResponse(this, null, new FacebookError(String.valueOf(e)));
		} catch (JSONException e) {
			return new FacebookResponse(this, null, new FacebookError(String.valueOf(e)));
		}
	}

	private static void append(StringBuilder query, String key, String value) throws IOException {
		query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
				.append(URLEncoder.encode(value, "UTF-8"));
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
