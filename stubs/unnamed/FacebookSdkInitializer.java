/*
 * Stands in for the Facebook SDK's start-up call. The stand-in needs no app id and does nothing.
 */
package unnamed;

import android.content.Context;

public class FacebookSdkInitializer {

	public static void initialize(Context context, String appId) {
	}
}
