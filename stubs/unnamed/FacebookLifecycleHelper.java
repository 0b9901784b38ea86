/*
 * Stands in for the Facebook SDK's lifecycle helper of an activity: while the activity is
 * resumed, its status callback (if any) follows the active session.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class FacebookLifecycleHelper {

	private final FacebookSession.StatusCallback callback;

	/**
	 * The activity goes unused here, unlike the SDK's UiLifecycleHelper, which stores it.
	 */
	public FacebookLifecycleHelper(Activity activity, FacebookSession.StatusCallback callback) {
		this.callback = callback;
	}

	public void resume() {
		FacebookSession session = FacebookSession.getActiveSession();
		if (session != null) {
			session.addCallback(callback);
		}
	}

	public void pause() {
		FacebookSession session = FacebookSession.getActiveSession();
		if (session != null) {
			session.removeCallback(callback);
		}
	}

	public void release() {
		pause();
	}

	/** The session lives in the app's preferences, so there is no state to save here. */
	public void saveState(Bundle outState) {
	}
}
