/*
 * An image item that holds an Android Bitmap in a package-visible field.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapWrapper extends ImageItem
{
    Bitmap bitmap;
}
