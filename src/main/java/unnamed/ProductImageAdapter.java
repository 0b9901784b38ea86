/*
 * Pages through the product images tagged AppDetails. The URLs are gathered once in the
 * constructor, and each page is a new ImageView that ImageLoader fills, removed again when the
 * pager drops it.
 */
package unnamed;

import java.util.ArrayList;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of the product's details images (those tagged "AppDetails").
 */
public class ProductImageAdapter extends PagerAdapter {

	private final Context context;
	private final ImageView.ScaleType scaleType;
	private final ArrayList<String> imageUrls = new ArrayList<String>();
	private final ImageLoader imageLoader;

	public ProductImageAdapter(Context context, Product product, ImageView.ScaleType scaleType) {
		this.context = context;
		this.scaleType = scaleType;
		imageLoader = new ImageLoader(context);
		// A null product gives zero pages.
		if (product != null) {
			for (Product.Tags tags : product.getTags()) {
				for (String value : tags.getValues()) {
					// The tag is matched ignoring case. break adds an image once even if its tags
					// repeat the tag.
					if (value.equalsIgnoreCase("AppDetails")) {
						imageUrls.add(tags.getImageUrl());
						break;
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(scaleType);
		// 0 is passed as the size, where the other adapters pass a pixel size.
		imageLoader.displayImage(imageUrls.get(position), imageView, R.drawable.placeholder_featured, 0);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page view itself, so identity matches
		// them.
		return view == object;
	}
}
