/*
 * Lists products with an icon and name, and filters them by the typed text. products is the full
 * list and shown is what the list displays. The filter builds a subset of products on a worker
 * thread, then swaps it into shown when results are published. Rows are LinearLayouts with an
 * image at child 0 and a name at child 1, an order that getView depends on.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Locale;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The side menu's product list: a row per product with its first image (imageSize pixels
 * square) and name. The filter keeps the products with a word of the name starting with the
 * typed text, ignoring case.
 */
public class ProductListAdapter extends BaseAdapter implements Filterable {

	private final Context context;
	private final ArrayList<Product> products;
	/**
	 * Starts as the same list as products. After filtering it is a new list, while products is
	 * never changed.
	 */
	private ArrayList<Product> shown;
	private final int imageSize;
	private final ImageLoader imageLoader;
	private Filter filter;

	/**
	 * @param categoryId not read: the side menu lists every product and passes -1.
	 */
	public ProductListAdapter(Context context, ArrayList<Product> products, int imageSize, int categoryId) {
		this.context = context;
		this.products = products;
		shown = products;
		this.imageSize = imageSize;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The product's catalogue id, not the position, so the id stays with the product through
		// filtering.
		return shown.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.addView(new ImageView(context), new LinearLayout.LayoutParams(imageSize, imageSize));
			TextView name = new TextView(context);
			// The left padding is a fifth of the image size: for a 100 px image, 20 px between
			// icon and name.
			name.setPadding(imageSize / 5, 0, 0, 0);
			row.addView(name);
		}
		Product product = shown.get(position);
		Product.Tags[] images = product.getTags();
		// The first image's URL, or null when the product has no images.
		imageLoader.displayImage(images.length > 0 ? images[0].getImageUrl() : null, (ImageView) row.getChildAt(0),
				R.drawable.placeholder_featured, imageSize);
		((TextView) row.getChildAt(1)).setText(product.getName());
		return row;
	}

	@Override
	public Filter getFilter() {
		// Created on first use and reused afterwards, as Filterable callers expect.
		if (filter != null) {
			return filter;
		}
		filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null constraint becomes "", which every name starts with, so clearing the text
				// shows all products.
				String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
				ArrayList<Product> found = new ArrayList<Product>();
				for (Product product : products) {
					String name = product.getName().toLowerCase(Locale.getDefault());
					// For "ph", both "Photo Book" and "Canvas Photo" (via " ph") match, but
					// "Graphic" does not.
					if (name.startsWith(typed) || name.contains(" " + typed)) {
						found.add(product);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter calls this on the UI thread, so shown only changes there, followed by a
				// redraw.
				shown = (ArrayList<Product>) results.values;
				notifyDataSetChanged();
			}
		};
		return filter;
	}
}
