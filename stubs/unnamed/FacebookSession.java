/*
 * Stands in for the Facebook SDK's session. It opens with a token from the stand-in server's
 * token endpoint, asked for the permissions wanted, and keeps the token and the permissions
 * granted in the app's preferences, so a later session opens from them without signing in.
 * Its status callbacks are told when it opens and when it closes; a permission request's callback
 * is told once when the grant is settled, with an exception if it was refused.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import print.io.social.SignIn;

public class FacebookSession {

	public static interface StatusCallback {
		void call(FacebookSession session, FacebookSessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> permissions = Collections.emptyList();
		private StatusCallback callback;

		/**
		 * The activity is ignored here, while the SDK's OpenRequest keeps it to start its login
		 * screen.
		 */
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class PermissionsRequest {
		private final List<String> permissions;
		private StatusCallback callback;

		public PermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public PermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static final String SERVICE = "facebook";
	private static final String PERMISSIONS_KEY = "facebook_permissions";
	private static final List<String> BASIC_PERMISSIONS = Arrays.asList("basic_info");

	private static FacebookSession activeSession;

	private final Context context;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private FacebookSessionState state = FacebookSessionState.CREATED;
	private String accessToken;
	private List<String> permissions = Collections.emptyList();

	public FacebookSession(Context context) {
		this.context = context.getApplicationContext();
	}

	public static FacebookSession getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(FacebookSession session) {
		activeSession = session;
	}

	/**
	 * Opens a session and makes it the active one. An open (or opening) active session is kept.
	 * A stored token opens at once; without one the user signs in when allowLoginUI is set, and
	 * otherwise nothing opens and null is returned. The callback is told when the session opens
	 * (at once if it is open already) and, if it opened this session, when it closes.
	 */
	public static FacebookSession openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		FacebookSession session = activeSession;
		if (session != null && (session.state == FacebookSessionState.OPENED || session.state == FacebookSessionState.OPENING)) {
			if (session.state == FacebookSessionState.OPENED) {
				if (callback != null) {
					callback.call(session, session.state, null);
				}
			} else {
				session.addCallback(callback);
			}
			return session;
		}
		String token = SignIn.getToken(activity, SERVICE);
		if (token == null && !allowLoginUI) {
			return null;
		}
		session = new FacebookSession(activity);
		setActiveSession(session);
		session.addCallback(callback);
		if (token != null) {
			String stored = DialogUtil.getPreferences(activity).getString(PERMISSIONS_KEY, "");
			session.opened(token, Arrays.asList(TextUtils.split(stored, ",")));
		} else {
			session.signIn(BASIC_PERMISSIONS, true, null);
		}
		return session;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public boolean isOpened() {
		return state == FacebookSessionState.OPENED;
	}

	public boolean isClosed() {
		return state == FacebookSessionState.CLOSED;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	/** Sign-in needs no screen of its own here, so no result is ever this session's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void openForPublish(OpenRequest request) {
		// No state check here, unlike the SDK's Session, which throws
		// UnsupportedOperationException when a session that is already opened is opened again.
		addCallback(request.callback);
		signIn(request.permissions, true, null);
	}

	public void requestReadPermissions(PermissionsRequest request) {
		// Runs on a session that is not open, unlike the SDK, which throws
		// UnsupportedOperationException; here a grant to such a session only stores the granted
		// permissions and tells the callback.
		signIn(request.permissions, false, request.callback);
	}

	public void requestPublishPermissions(PermissionsRequest request) {
		signIn(request.permissions, false, request.callback);
	}

	public void closeAndClearTokenInformation() {
		SignIn.setToken(context, SERVICE, null);
		DialogUtil.getPreferences(context).edit().remove(PERMISSIONS_KEY).apply();
		accessToken = null;
		permissions = Collections.emptyList();
		close();
	}

	public void close() {
		if (state != FacebookSessionState.CLOSED) {
			changeState(FacebookSessionState.CLOSED);
		}
	}

	/**
	 * Asks the token endpoint for a token holding the permissions already granted plus the ones
	 * given. When opening, the callbacks are told the outcome; a grant of more permissions to an
	 * open session only replaces its token and permissions. Then done (if any) is told.
	 */
	private void signIn(List<String> wanted, final boolean opening, final StatusCallback done) {
		Set<String> scope = new LinkedHashSet<String>(permissions);
		scope.addAll(wanted);
		if (opening) {
			state = FacebookSessionState.OPENING;
		}
		Bundle params = new Bundle();
		params.putString("scope", TextUtils.join(",", scope));
		SignIn.authorize(context, SERVICE, params, new ResultCallback() {
			@Override
			public void onResult(boolean granted, String response) {
				if (state == FacebookSessionState.CLOSED) {
					return;
				}
				if (granted) {
					try {
						JSONObject answer = new JSONObject(response);
						String scope = answer.optString("scope");
						DialogUtil.getPreferences(context).edit().putString(PERMISSIONS_KEY, scope).apply();
						if (opening || isOpened()) {
							opened(answer.getString("access_token"), Arrays.asList(TextUtils.split(scope, ",")));
						}
						if (done != null) {
							done.call(FacebookSession.this, state, null);
						}
						return;
					} catch (JSONException e) {
						// not an answer of the token endpoint
					}
				}
				if (opening) {
					changeState(FacebookSessionState.CLOSED);
				}
				if (done != null) {
					done.call(FacebookSession.this, state, new FacebookException());
				}
			}
		});
	}

	private void opened(String token, List<String> granted) {
		accessToken = token;
		permissions = Collections.unmodifiableList(new ArrayList<String>(granted));
		if (!isOpened()) {
			changeState(FacebookSessionState.OPENED);
		}
	}

	private void changeState(FacebookSessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
