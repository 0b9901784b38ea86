/*
 * Shows PhotoBucketPhoto thumbnails in a square grid and marks the ones already selected. The
 * constructor walks the list once. Each photo whose file URL is a key of selectedPhotos is marked
 * selected with its stored index, so earlier choices reappear. getView reuses cells through a
 * holder in the view tag and loads thumbnails through ImageLoader with a placeholder.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import print.io.beans.GenericPhoto;
import print.io.beans.PhotoBucketPhoto;

public class PhotoBucketAdapter extends BaseAdapter {
    // Data set
    private ArrayList<PhotoBucketPhoto> photos;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private PhotoBucketPhoto photo;
    private String thumbUrl;

    private int columnSize;
    private Context context;

    private final int imageSize = 400;

    /**
     * photos and selectedPhotos must be non-null. photos is kept by reference, so the selection
     * marks are set on the caller's own photo objects.
     */
    public PhotoBucketAdapter(Context context, ArrayList<PhotoBucketPhoto> photos, LinkedHashMap<String, GenericPhoto> selectedPhotos, int columnSize) {
        this.context = context;
        this.photos = photos;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);

        this.columnSize = columnSize;

        // Makes the images that were previously selected display with checks over them
        for (PhotoBucketPhoto photo : photos) {
            // Selection is matched by the full file URL, while the grid shows the thumbnail URL. A
            // photo already marked selected stays marked, even if its URL is not in the map.
            if (selectedPhotos.containsKey(photo.getFileUrl())) {
                photo.setSelected(true);
                photo.setIndexOfPhoto(selectedPhotos.get(photo.getFileUrl()).getIndexOfPhoto());
            }
        }
    }

    /**
     * Returns the same list object the adapter displays.
     */
    public ArrayList<PhotoBucketPhoto> getPhotos() {
        return photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class BucketGridHolder {
        ImageView image;
        TextView uploadNum;
        ImageView shadeOverlay;
        TextView imageNum;
        ImageView checkMark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BucketGridHolder holder;

        if (convertView != null) {
            holder = (BucketGridHolder) convertView.getTag();
        } else {
            holder = new BucketGridHolder();

            convertView = inflater.inflate(R.layout.grid_item_image_upload, null);
            // Fixes each cell at columnSize pixels square inside the grid.
            convertView.setLayoutParams(new AbsListView.LayoutParams(columnSize, columnSize));

            holder.image = (ImageView) convertView.findViewById(R.id.imageview_image);
            holder.uploadNum = (TextView) convertView.findViewById(R.id.textview_upload_num);
            holder.shadeOverlay = (ImageView) convertView.findViewById(R.id.imageview_shade_overlay);
            holder.checkMark = (ImageView) convertView.findViewById(R.id.imageview_check);
            holder.imageNum = (TextView) convertView.findViewById(R.id.textview_image_num);

            convertView.setTag(holder);
        }

        // A null entry skips binding, so a recycled cell keeps its previous image and overlay.
        photo = photos.get(position);

        if (photo != null) {
            thumbUrl = photo.getThumbnailUrl();

            if (thumbUrl != null) {
                imageLoader.displayImage(thumbUrl, holder.image, R.drawable.placeholder_featured, imageSize);
            } else {
                // Clears the old thumbnail from a recycled cell when this photo has no thumbnail
                // URL.
                holder.image.setImageBitmap(null);
            }

            if (photo.isSelected()) {
                // If current image was already selected, show the number over/"check mark" over the image.
                holder.shadeOverlay.setVisibility(View.VISIBLE);
                holder.imageNum.setVisibility(View.VISIBLE);

                // 1-based selection number
                holder.imageNum.setText(String.valueOf(photo.getIndexOfPhoto() + 1));
            } else {
                // Hide the shade and number, since a recycled view may still show them from a previous item.
                holder.shadeOverlay.setVisibility(View.INVISIBLE);
                holder.imageNum.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }
}
