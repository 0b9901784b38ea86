package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Shows photo files of the device in ImageViews, decoded off the main thread. A view handed
 * another path in the meantime keeps its newer image.
 */
public class LocalImageLoader {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private static final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/** Size in pixels the files are scaled down to, about; 0 keeps them whole. */
	private static volatile int imageSize;

	public static void setImageSize(int size) {
		imageSize = size;
	}

	/**
	 * Shows the placeholder, then the file at path, scaled down to about the size set with
	 * setImageSize unless fullSize is set.
	 */
	public static void load(Context context, final String path, final ImageView imageView, int placeholderResId, final boolean fullSize) {
		requests.put(imageView, path);
		if (placeholderResId != 0) {
			imageView.setImageResource(placeholderResId);
		}
		final Handler mainThread = new Handler(context.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, fullSize ? 0 : imageSize);
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && path.equals(requests.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options = ImageLoader.sampled(options, size);
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
