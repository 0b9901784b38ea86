/*
 * Backs a grid of photos from a list that may contain a 'back' entry, which is drawn as a corner
 * icon instead of a photo. Selection state comes from a shared map keyed by each photo's source.
 * The constructor and the overridden notifyDataSetChanged both copy the selected flag and order
 * index from that map onto matching items before rows are drawn. getView reuses or inflates square
 * cells, loads the picture URL for normal items and shows a one-based order number on selected
 * ones, so callers change the map and then call notifyDataSetChanged to refresh badges.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.beans.GenericPhoto;

public class PhotoUploadAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<FacebookPhoto> items;
	private Context context;
	private FacebookPhoto currentItem;
	private ImageLoader imageLoader;
	private LinkedHashMap<String, GenericPhoto> photoMap;
	
	private int cellSize;
	
	private String currentUrl;
	
	// Requested thumbnail size for loaded images
	private final int thumbnailSize = 400;

	public PhotoUploadAdapter(Context context, ArrayList<FacebookPhoto> items, LinkedHashMap<String, GenericPhoto> allSelectedMap, int cellSize) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.items = items;
		// Only the reference is stored, so later changes the owner makes to the map are picked up
		// on the next notifyDataSetChanged.
		photoMap = allSelectedMap;
		
		for (FacebookPhoto currentPhoto : items) {
			if (allSelectedMap.containsKey(currentPhoto.getSource())) {
				currentPhoto.setSelected(true);
				currentPhoto.setIndexOfPhoto(allSelectedMap.get(currentPhoto.getSource()).getIndexOfPhoto());
			}
		}
		
		imageLoader = new ImageLoader(context);
		
		this.cellSize = cellSize;
	}
	
	public ArrayList<FacebookPhoto> getItems() {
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
		
		// The item is read before inflation because the choice of image view below depends on it.
		currentItem = items.get(position);
		
		// If we have not already used it, then we can create a holder to hold its information
		PhotoCellHolder holder;
		
		if (convertView != null) {
			holder = (PhotoCellHolder) convertView.getTag();
		} else {
			holder = new PhotoCellHolder();
			convertView = inflater.inflate(R.layout.grid_item_image_upload, null);
			convertView.setLayoutParams(new LayoutParams(cellSize, cellSize));

			// A back entry has id "-1" and zero width and height. Which image view the holder uses
			// is fixed when the cell is inflated; a recycled cell keeps that choice for whatever
			// item it later shows.
			if (currentItem != null && currentItem.getId().equalsIgnoreCase("-1") && currentItem.getWidth() == 0 && currentItem.getHeight() == 0) {
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageview_image_back);
				holder.imageView.setVisibility(View.VISIBLE);
				((ImageView) convertView.findViewById(R.id.imageview_image)).setVisibility(View.GONE);
			} else {
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageview_image);
			}
			
			holder.uploadCountText = (TextView) convertView.findViewById(R.id.textview_upload_num);
			holder.shadeView = (ImageView) convertView.findViewById(R.id.imageview_shade_overlay);
			holder.checkView = (ImageView) convertView.findViewById(R.id.imageview_check);
			holder.imageCountText = (TextView) convertView.findViewById(R.id.textview_image_num);

			convertView.setTag(holder);
		}
		
		// Now that we have a holder with the old/current position info, 
		// we can test whether it's the 'back' position or actually has content instead
		if (currentItem != null) {
			// Is this the 'back' position?
			if (currentItem.getId().equalsIgnoreCase("-1") && currentItem.getWidth() == 0 && currentItem.getHeight() == 0) {
				holder.imageView.setScaleType(ScaleType.CENTER_INSIDE);
				
				holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_back_corner));
				holder.shadeView.setVisibility(View.INVISIBLE);
				holder.imageCountText.setVisibility(View.INVISIBLE);
			} else {
				// Selection matching uses getSource, while the cell displays getPicture.
				currentUrl = currentItem.getPicture();
				
				if (currentUrl != null) {
					// The scale type is set only when a URL exists; on the null path the cell
					// keeps the scale type from its previous use.
					holder.imageView.setScaleType(ScaleType.CENTER_CROP);
					
					imageLoader.displayImage(currentUrl, holder.imageView, R.drawable.placeholder_featured, thumbnailSize);
				} else {
					// Clear out the old image if we can't load in a new one
					holder.imageView.setImageBitmap(null);
				}
				
				if (currentItem.isSelected())
				{
					holder.shadeView.setVisibility(View.VISIBLE);
					holder.imageCountText.setVisibility(View.VISIBLE);
					
					// The zero-based index is shown one-based, so index 2 appears as "3".
					holder.imageCountText.setText(String.valueOf(currentItem.getIndexOfPhoto()+1));
				}
				else
				{
					holder.shadeView.setVisibility(View.INVISIBLE);
					holder.imageCountText.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}

	/**
	 * Refreshes selection before delegating to BaseAdapter so that observers redraw with current
	 * badges. It only ever sets flags; an item whose source is no longer in the map keeps its
	 * earlier flag and index.
	 */
	public void notifyDataSetChanged()
	{
		// Update the items in the array to be 'selected' if they are in the photoMap
		for(FacebookPhoto currentPhoto : items)
		{
			if (photoMap.containsKey(currentPhoto.getSource()))
			{
				currentPhoto.setSelected(true);
				currentPhoto.setIndexOfPhoto(photoMap.get(currentPhoto.getSource()).getIndexOfPhoto());
			}
		}
		super.notifyDataSetChanged();
	}
	
	class PhotoCellHolder {
		ImageView imageView;
		TextView uploadCountText;
		ImageView shadeView;
		ImageView checkView;
		TextView imageCountText;
	}
}
