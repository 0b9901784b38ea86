/*
 * An ImageView that also carries the ProductBuildInfo of the layer it shows. The value is null
 * until setProductBuildInfo is called, and drawing is unchanged from ImageView.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import print.io.beans.productvariants.ProductBuildInfo;

/**
 * ImageView for one layer (image or overlay) of a book or sticker product.
 */
public class ImageViewBookProducts extends ImageView {

	private ProductBuildInfo productBuildInfo;

	public ImageViewBookProducts(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProductBuildInfo(ProductBuildInfo productBuildInfo) {
		this.productBuildInfo = productBuildInfo;
	}
}
