/*
 * Wraps android.util.Log: log writes debug lines under the fixed TAG, while logError takes its
 * caller's tag.
 */
package unnamed;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class AppLog {

	public static final String TAG = "PrintSDK";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void logError(String tag, String message) {
		Log.e(tag, message);
	}
}
