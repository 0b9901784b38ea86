/*
 * Adapts layout options to grid cells. Each cell is a square-height ImageView that shows the
 * design overlay of the option's first build space, or the placeholder while it loads. ImageLoader
 * does the fetching, and cells are recycled through convertView.
 */
package unnamed;

import java.util.ArrayList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductBuildOption;

/**
 * The layouts grid: one cell per layout option, showing the design (overlay) image of the
 * option's first space.
 */
public class ProductAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<ProductBuildOption> options;
	private final ImageLoader imageLoader;
	private final int cellSize;

	public ProductAdapter(Context context, ArrayList<ProductBuildOption> options) {
		this.context = context;
		this.options = options;
		imageLoader = new ImageLoader(context);
		// Converts 160 dp to pixels: at density 2.0 this gives 320 px.
		cellSize = (int) (160 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list doesn't change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell already has its layout and scale set, so only its image is replaced
		// below.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		String overlayUrl = null;
		// Only the first space is read, and get(0) assumes there is one. When several DESIGN infos
		// exist, the last one wins. With none, overlayUrl stays null.
		for (ProductBuildInfo info : options.get(position).getProductBuildInfoSpaces().get(0).getProductBuildInfos()) {
			if (info.getType() == ProductBuildInfo.ProductBuildInfoType.DESIGN) {
				overlayUrl = info.getOverlayImageUrl();
			}
		}
		// cellSize is also passed as the size to load.
		imageLoader.displayImage(overlayUrl, imageView, R.drawable.placeholder_featured, cellSize);
		return imageView;
	}
}
