/*
 * Static helpers with no state of their own. getPreferences opens the one private preferences file
 * that SignIn also uses, logEvent and logMatrix format values into AppLog debug lines, and
 * showAlert builds and shows a dialog with a single OK button.
 */
package unnamed;

import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Matrix;

/**
 * Preferences, alerts and log helpers shared by the screens.
 */
public class DialogUtil {

	public static final String PREFERENCES_NAME = "print_io_sdk";

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Records a user action (category, action, label, value) in the log.
	 */
	public static void logEvent(Context context, String category, String action, String label, Long value) {
		// A null label or value is left out rather than printed; e.g. ("ui", "tap", null, 3L) logs
		// "Event ui/tap=3".
		AppLog.log("Event " + category + "/" + action + (label != null ? "/" + label : "")
				+ (value != null ? "=" + value : ""));
	}

	public static void logMatrix(Matrix matrix, String title) {
		// getValues fills all nine entries of the 3x3 matrix in row-major order.
		float[] values = new float[9];
		matrix.getValues(values);
		AppLog.log(title + " " + Arrays.toString(values));
	}

	/**
	 * Shows an alert with an OK button and the given listeners.
	 */
	public static void showAlert(Activity activity, String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnCancelListener cancelListener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, okListener).setOnCancelListener(cancelListener).show();
	}
}
