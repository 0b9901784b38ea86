/*
 * Backs a GridView with a list of InstagramPhoto. The constructor copies the selection state from
 * the map into the photos, then getView inflates or recycles a square cell, loads the thumbnail
 * through the adapter's own ImageLoader, and shows or hides the overlay and number from each
 * photo's flags.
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

/**
 * Square grid of photos. Photos whose source URLs appear in selectedPhotos are shown shaded with their
 * selection number.
 */
public class InstagramPhotoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ArrayList<InstagramPhoto> items;
    private InstagramPhoto item;
    private String thumbnailUrl;
    /**
     * Target size for ImageLoader, which samples each thumbnail down by powers of two while both
     * sides stay at least this many pixels.
     */
    private final int imageSize = 400;
    /**
     * Cell width and height in pixels, fixed for the life of the adapter.
     */
    private int columnSize;

    public InstagramPhotoAdapter(Context c, ArrayList<InstagramPhoto> items, LinkedHashMap<String, GenericPhoto> selectedPhotos, int columnSize) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;

        // Marks items already in selectedPhotos, keyed by source URL, before the first getView.
        // Neither items nor selectedPhotos may be null.
        for (InstagramPhoto item : items) {
            if (selectedPhotos.containsKey(item.getSource())) {
                item.setSelected(true);
                // The index comes from the stored GenericPhoto, so the number shown is that
                // photo's position in the existing selection.
                item.setIndexOfPhoto(selectedPhotos.get(item.getSource()).getIndexOfPhoto());
            }
        }

        // Each adapter has its own loader and therefore its own memory cache; thumbnails are not
        // shared with other adapters.
        imageLoader = new ImageLoader(c);
        this.columnSize = columnSize;
    }

    public ArrayList<InstagramPhoto> getItems() {
        return items;
    }

    /**
     * Replaces the list without notifying; the grid redraws only after notifyDataSetChanged.
     */
    public void setItems(ArrayList<InstagramPhoto> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The child views of one cell, stored as the cell's tag so that a recycled cell skips
     * findViewById.
     */
    class UploadGridHolder {
        ImageView image;
        TextView uploadNum;
        ImageView shadeOverlay;
        TextView imageNum;
        ImageView checkMark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UploadGridHolder holder;

        if (convertView != null) {
            // A recycled cell was created in this method, so its tag is always an
            // UploadGridHolder.
            holder = (UploadGridHolder) convertView.getTag();
        } else {
            holder = new UploadGridHolder();
            // Inflated without a parent, which drops the layout root's params; the next line sets
            // them.
            convertView = inflater.inflate(R.layout.grid_item_image_upload, null);
            // Each new cell is columnSize by columnSize; recycled cells keep these params.
            convertView.setLayoutParams(new AbsListView.LayoutParams(columnSize, columnSize));
            holder.image = (ImageView) convertView.findViewById(R.id.imageview_image);
            holder.uploadNum = (TextView) convertView.findViewById(R.id.textview_upload_num);
            holder.shadeOverlay = (ImageView) convertView.findViewById(R.id.imageview_shade_overlay);
            holder.checkMark = (ImageView) convertView.findViewById(R.id.imageview_check);
            holder.imageNum = (TextView) convertView.findViewById(R.id.textview_image_num);
            convertView.setTag(holder);
        }

        item = items.get(position);

        // assign image to imageview
        if (item != null) {
            thumbnailUrl = item.getThumbnailUrl();

            if (thumbnailUrl != null) {
                // The loader records this view's new URL, so a slower load started for the cell's
                // previous position will not overwrite this image.
                imageLoader.displayImage(thumbnailUrl, holder.image, R.drawable.placeholder_featured, imageSize);
            } else {
                // Clear the bitmap so a recycled cell does not keep the previous photo.
                holder.image.setImageBitmap(null);
            }

            // Both branches set visibility because a recycled cell may still show the previous
            // photo's overlay; e.g. indexOfPhoto 2 is shown as "3".
            if (item.isSelected()) {
                // if current image was already selected, show the number over/"check mark" over the image
                holder.shadeOverlay.setVisibility(View.VISIBLE);
                holder.imageNum.setVisibility(View.VISIBLE);
                // 1-based selection number
                holder.imageNum.setText(String.valueOf(item.getIndexOfPhoto() + 1));
            } else {
                // otherwise, hide the number/check mark
                holder.shadeOverlay.setVisibility(View.INVISIBLE);
                holder.imageNum.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }
}
