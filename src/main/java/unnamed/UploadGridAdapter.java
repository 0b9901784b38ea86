/*
 * Backs a grid of Dropbox entries in which a 'back' entry, recognised by all of its fields being
 * empty, appears beside entries that carry upload and selection badges. The constructor copies
 * selection state from the shared map, keyed by entry path, onto the items, and asks
 * Dropbox.loadClient for a client, building the thumbnail loader in the callback. getView reuses
 * or inflates square cells, loads thumbnails only for image entries and chooses between an upload
 * count, a selection number or no badge.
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
import print.io.social.Dropbox;

public class UploadGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<DropboxEntry> items;
	private DropboxEntry currentItem;
	private DropboxImageLoader dropboxLoader;

	private int cellSize;

	private String currentUrl;

	// Requested thumbnail size for loaded images
	private final int thumbnailSize = 400;

	public UploadGridAdapter(final Context context, ArrayList<DropboxEntry> items, LinkedHashMap<String, GenericPhoto> allSelectedMap, int cellSize) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.items = items;

		// Only sets flags; entries whose path is absent from the map keep whatever state they
		// already carry.
		for (DropboxEntry currentImage : items) {
			if (allSelectedMap.containsKey(currentImage.getPath())) {
				currentImage.setSelected(true);
				currentImage.setIndexOfPhoto(allSelectedMap.get(currentImage.getPath()).getIndexOfPhoto());
			}
		}

		// Set up the Dropbox image loader once the client is available
		Dropbox.loadClient(context, new DropboxClient.LoadCallback() {
			
			@Override
			public void onLoaded(DropboxClient dropbox) {
		        // dropboxLoader stays null until this callback runs, and getView uses it for any
		        // image entry that has a thumbnail URL.
		        dropboxLoader = new DropboxImageLoader(context, dropbox);
			}
		});
		
		this.cellSize = cellSize;
	}

	/**
	 * Returns the live list, including the selection flags the constructor set.
	 */
	public ArrayList<DropboxEntry> getItems() {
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

		// Get the next position of the grid
		currentItem = items.get(position);

		// If we have not already used it, then we can create a holder to hold its information 
		UploadCellHolder holder;

		if (convertView != null) {
			holder = (UploadCellHolder) convertView.getTag();
		} else {
			holder = new UploadCellHolder();
			convertView = inflater.inflate(R.layout.grid_item_image_upload, null);
			convertView.setLayoutParams(new LayoutParams(cellSize, cellSize));

			// A back entry has width and height 0, null path, upload count and thumbnail URL, and
			// false uploaded, selected and image flags; the same test is repeated below. Which
			// image view the holder uses is fixed at inflation.
			if (currentItem != null && currentItem.getWidth() == 0 && currentItem.getPath() == null && currentItem.getUploadCount() == null && currentItem.getThumbnailUrl() == null && currentItem.getHeight() == 0 && !currentItem.isUploaded() && !currentItem.isSelected() && !currentItem.isImage()) {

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
			if (currentItem.getWidth() == 0 && currentItem.getPath() == null && currentItem.getUploadCount() == null && currentItem.getThumbnailUrl() == null && currentItem.getHeight() == 0 && !currentItem.isUploaded() && !currentItem.isSelected() && !currentItem.isImage()) {
				// Every badge view is hidden here, since a recycled cell may have shown any of
				// them.
				holder.imageView.setScaleType(ScaleType.CENTER_INSIDE);

				holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_back_corner));

				holder.uploadCountText.setVisibility(View.INVISIBLE);
				holder.shadeView.setVisibility(View.INVISIBLE);
				holder.checkView.setVisibility(View.INVISIBLE);
				holder.imageCountText.setVisibility(View.INVISIBLE);

			} else {
				if (currentItem.isImage()) {
					currentUrl = currentItem.getThumbnailUrl();
					if (currentUrl != null) {
						// The scale type changes only on this path; cleared cells keep the
						// previous one.
						holder.imageView.setScaleType(ScaleType.CENTER_CROP);

						dropboxLoader.displayImage(currentUrl, holder.imageView, R.drawable.placeholder_featured, thumbnailSize);
					} else {
						// Clear out the old image if we can't load in a new one
						holder.imageView.setImageBitmap(null);
					}

				} else {
					// Clear out the old image if we are not a valid image
					holder.imageView.setImageBitmap(null);
				}

				// Change the count of number of times uploaded
				if (currentItem.isUploaded()) {
					// Uploaded takes precedence: an uploaded entry shows its upload count and
					// never the selection shade or number, even if it is also selected.
					holder.uploadCountText.setVisibility(View.VISIBLE);
					holder.uploadCountText.setText(currentItem.getUploadCount());
					holder.shadeView.setVisibility(View.INVISIBLE);
					holder.imageCountText.setVisibility(View.INVISIBLE);

				} else {
					holder.uploadCountText.setVisibility(View.INVISIBLE);
					// Clearing the text as well as hiding it keeps a recycled cell from holding
					// another entry's count.
					holder.uploadCountText.setText(null);

					if (currentItem.isSelected()) {
						holder.shadeView.setVisibility(View.VISIBLE);
						holder.imageCountText.setVisibility(View.VISIBLE);

						// The zero-based index is shown one-based, so index 4 appears as "5".
						holder.imageCountText.setText(String.valueOf(currentItem.getIndexOfPhoto() + 1));

					} else {
						holder.shadeView.setVisibility(View.INVISIBLE);
						holder.imageCountText.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		return convertView;
	}

	class UploadCellHolder {
		ImageView imageView;
		TextView uploadCountText;
		ImageView shadeView;
		ImageView checkView;
		TextView imageCountText;
	}
}
