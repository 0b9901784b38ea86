/*
 * Stands in for the Facebook SDK's start-up call. The stand-in needs no app id; it keeps the
 * one given.
 */
package unnamed;

import android.content.Context;

public class FacebookSdkInitializer {

	private static String applicationId;

	public static void initialize(Context context, String appId) {
		applicationId = appId;
	}
}
