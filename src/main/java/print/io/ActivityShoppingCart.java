/*
 * Static uploadTask is one app-wide slot: assigning it replaces any earlier reference for every
 * reader.
 */
package print.io;

import unnamed.UploadImagesTask;

/**
 * Screen outside this code, only reached as an intent target here; it holds the running order upload.
 */
public class ActivityShoppingCart extends ActivitySideMenu {

	public static UploadImagesTask uploadTask;
}
