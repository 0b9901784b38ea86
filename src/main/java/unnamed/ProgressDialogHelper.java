/*
 * A progress dialog preset to spin without a value and to ignore Back and outside taps.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "please wait" spinner shown while the screens load from the network.
 */
public class ProgressDialogHelper extends ProgressDialog {

	public ProgressDialogHelper(Context context) {
		super(context);
		setIndeterminate(true);
		setCancelable(false);
	}
}
