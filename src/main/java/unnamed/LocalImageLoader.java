/*
 * Keeps one process-wide instance, created on the first load, that reads paths as files. imageSize
 * is static and shared by every caller.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageLoader for photo files of the device.
 */
public class LocalImageLoader extends ImageLoader {

	private static LocalImageLoader instance;

	/** Size in pixels the files are scaled down to, about; 0 keeps them whole. */
	private static int imageSize;

	private LocalImageLoader(Context context) {
		super(context);
	}

	public static void setImageSize(int size) {
		imageSize = size;
	}

	/**
	 * Shows the placeholder, then the file at path, scaled down to about the size set with
	 * setImageSize unless fullSize is set.
	 */
	public static void load(Context context, String path, ImageView imageView, int placeholderResId, boolean fullSize) {
		if (instance == null) {
			// Built on the application context so that the static instance holds no activity.
			instance = new LocalImageLoader(context.getApplicationContext());
		}
		// e.g. with imageSize 300, a 4000x3000 file is decoded at inSampleSize 8, about 500x375;
		// fullSize, or a size still 0, decodes it whole.
		instance.displayImage(path, imageView, placeholderResId, fullSize ? 0 : imageSize);
	}

	@Override
	protected InputStream openStream(String path) throws IOException {
		return new FileInputStream(path);
	}
}
