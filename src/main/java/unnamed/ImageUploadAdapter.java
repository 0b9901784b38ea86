/*
 * Backs a grid of photo thumbnails that carry selection badges. The constructor marks each item
 * whose large URL is a key of the selection map as selected and copies that entry's order index
 * onto it. getView then reuses or inflates a fixed-size cell, starts the thumbnail load and, for
 * selected items, shows the shade and a one-based order number. The caller's list is changed in
 * place and handed back through getItems.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.beans.GenericPhoto;

public class ImageUploadAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<FlickrPhoto> items;
	private FlickrPhoto currentItem;
	private ImageLoader imageLoader;
	
	private int cellSize;
	
	private String currentUrl;
	
	// Requested thumbnail size for loaded images
	private final int thumbnailSize = 400;

	public ImageUploadAdapter(Context context, ArrayList<FlickrPhoto> items, LinkedHashMap<String, GenericPhoto> allSelectedMap, int cellSize) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.items = items;

		// Matching uses the large URL while cells display the thumbnail URL; items not in the map
		// keep whatever selected flag and index they already carry.
		for (FlickrPhoto currentPhoto : items) {
			if (allSelectedMap.containsKey(currentPhoto.getLargeUrl())) {
				currentPhoto.setSelected(true);
				currentPhoto.setIndexOfPhoto(allSelectedMap.get(currentPhoto.getLargeUrl()).getIndexOfPhoto());
			}
		}
		
		imageLoader = new ImageLoader(context);
		
		this.cellSize = cellSize;
	}
	
	public ArrayList<FlickrPhoto> getItems() {
		return items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int location) {
		return items.get(location);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// If we have not already used it, then we can create a holder to hold its information
		ImageCellHolder holder;
		
		if (convertView != null) {
			holder = (ImageCellHolder) convertView.getTag();
		} else {
			holder = new ImageCellHolder();
			convertView = inflater.inflate(R.layout.grid_item_image_upload, null);
			// AbsListView layout params make every cell a cellSize by cellSize square, whatever
			// size the inflated layout declares.
			convertView.setLayoutParams(new LayoutParams(cellSize, cellSize));
			
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview_image);
			holder.uploadCountText = (TextView) convertView.findViewById(R.id.textview_upload_num);
			holder.shadeView = (ImageView) convertView.findViewById(R.id.imageview_shade_overlay);
			holder.checkView = (ImageView) convertView.findViewById(R.id.imageview_check);
			holder.imageCountText = (TextView) convertView.findViewById(R.id.textview_image_num);

			convertView.setTag(holder);
		}
		
		
		// currentItem and currentUrl are fields but only hold meaningful values for the duration
		// of one getView call.
		currentItem = items.get(position);
		if (currentItem != null) {
			currentUrl = currentItem.getThumbUrl();
			
			if (currentUrl != null) {
				imageLoader.displayImage(currentUrl, holder.imageView, R.drawable.placeholder_featured, thumbnailSize);
			} else {
				// Clear out the old image if we can't load in a new one
				holder.imageView.setImageBitmap(null);
			}
			
			if (currentItem.isSelected())
			{
				holder.shadeView.setVisibility(View.VISIBLE);
				holder.imageCountText.setVisibility(View.VISIBLE);
				
				// Indexes are zero-based, so the first selected photo (index 0) shows "1".
				holder.imageCountText.setText(String.valueOf(currentItem.getIndexOfPhoto()+1));


			}
			else {
				// Both views are hidden explicitly because a recycled cell may still show them
				// from a selected item.
				holder.shadeView.setVisibility(View.INVISIBLE);
				holder.imageCountText.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	class ImageCellHolder {
		ImageView imageView;
		TextView uploadCountText;
		ImageView shadeView;
		ImageView checkView;
		TextView imageCountText;
	}
}
