/*
 * loadImage runs on the main thread. A cache hit is shown at once; otherwise a shared pool thread
 * decodes the bytes from openStream, and the result returns to the main thread to be cached and
 * shown. The requests map keeps the last URL each view asked for, which is how a late result for
 * an older URL is dropped. Subclasses change only openStream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import print.io.view.CustomizeProductView;

/**
 * Loads images from URLs into ImageViews off the main thread. The placeholder shows first;
 * loaded images are kept in this loader's memory cache. A view that was handed another URL
 * in the meantime keeps its newer image.
 */
public class ImageLoader {

	/**
	 * Static, so every loader in the process shares these three threads.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	protected final Context context;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by "size:url", so one URL loaded at two sizes is cached twice. Entries stay until
	 * clearCache.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views that are gone be garbage-collected without being removed here.
	 */
	private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Shows the image at url in the view, scaled down to about size pixels (0: full size).
	 */
	public void displayImage(String url, ImageView imageView, int placeholderResId, int size) {
		loadImage(url, imageView, placeholderResId, size, null);
	}

	/**
	 * As displayImage, then tells the listener whether the image loaded.
	 */
	public void loadImage(final String url, final ImageView imageView, int placeholderResId, final int size,
			final CustomizeProductView.ImageLoadListener listener) {
		// Recorded before the cache check so that a pending load of an earlier URL for this view
		// sees the mismatch and leaves the view alone. String.valueOf turns a null url into
		// "null".
		requests.put(imageView, String.valueOf(url));
		final String key = size + ":" + url;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			if (listener != null) {
				listener.onImageLoaded();
			}
			return;
		}
		if (placeholderResId != 0) {
			imageView.setImageResource(placeholderResId);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				if (url != null) {
					try {
						// Runs on a pool thread; a null url skips decoding and ends as a failure.
						loaded = decode(url, size);
					} catch (IOException e) {
						AppLog.log("Image not loaded: " + url + " " + e);
					}
				}
				final Bitmap bitmap = loaded;
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							// Cached even when the view has since moved on, so a later request for
							// the same key is a hit.
							cache.put(key, bitmap);
						}
						if (!String.valueOf(url).equals(requests.get(imageView))) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
						if (listener != null) {
							if (bitmap != null) {
								listener.onImageLoaded();
							} else {
								listener.onImageFailed();
							}
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		cache.clear();
	}

	/** Opens the image's bytes; loaders of other services add their sign-in here. */
	protected InputStream openStream(String url) throws IOException {
		return new URL(url).openStream();
	}

	/**
	 * Options that decode an image whose bounds are in "measured" at the largest power-of-two
	 * reduction still at least size pixels on both sides.
	 */
	static BitmapFactory.Options sampled(BitmapFactory.Options measured, int size) {
		int sample = 1;
		// Doubles the sample while both reduced sides stay at least size; e.g. 3000x2000 at size
		// 400 passes at 1500x1000 and 750x500, fails at 375, and gives inSampleSize 4.
		while (measured.outWidth / (sample * 2) >= size && measured.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return options;
	}

	private Bitmap decode(String url, int size) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size > 0) {
			// This first pass only measures the image, and it consumes the stream, so the stream
			// is opened again below for the pixels.
			options.inJustDecodeBounds = true;
			InputStream bounds = openStream(url);
			try {
				BitmapFactory.decodeStream(bounds, null, options);
			} finally {
				bounds.close();
			}
			options = sampled(options, size);
		}
		InputStream in = openStream(url);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			if (bitmap == null) {
				throw new IOException("not an image");
			}
			return bitmap;
		} finally {
			in.close();
		}
	}
}
