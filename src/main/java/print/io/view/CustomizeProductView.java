/*
 * ImageLoader.loadImage reports through this listener whether a bitmap reached the view.
 */
package print.io.view;

/**
 * Holder of the callback that tells when an image meant for a product view has loaded.
 */
public class CustomizeProductView {

	public static interface ImageLoadListener {
		void onImageLoaded();

		void onImageFailed();
	}
}
