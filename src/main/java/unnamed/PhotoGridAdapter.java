/*
 * Shows PicasaPhoto images in a square grid whose first cell is a back tile, and marks photos
 * already selected. The constructor marks each photo whose URL is a key of selectedPhotos with its
 * stored index, then inserts null at position 0 of the caller's list. getView draws that null as a
 * centered back icon with no overlay. Real photos are center-cropped and loaded through
 * ImageLoader.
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

public class PhotoGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ArrayList<PicasaPhoto> photos;
    private PicasaPhoto photo;
    private String url;
    private int columnSize;
    private Context context;

    private final int imageSize = 400;

    /**
     * The caller's list is changed in place: elements may be marked selected, and a null is added
     * at the front. Its size grows by one, and photo i moves to position i + 1.
     */
    public PhotoGridAdapter(Context c, ArrayList<PicasaPhoto> photos, LinkedHashMap<String, GenericPhoto> selectedPhotos, int columnSize) {
        super();

        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.photos = photos;

        // Marking runs before the null is inserted, so this loop never meets the back entry.
        for (PicasaPhoto photo : photos) {
            if (selectedPhotos.containsKey(photo.getUrl())) {
                photo.setSelected(true);
                photo.setIndexOfPhoto(selectedPhotos.get(photo.getUrl()).getIndexOfPhoto());
            }
        }

        imageLoader = new ImageLoader(c);
        this.columnSize = columnSize;
        this.context = c;

        // the first cell is the "back" entry
        photos.add(0, null);
    }

    /**
     * The returned list includes the leading null, so callers must skip index 0 or handle a null
     * entry.
     */
    public ArrayList<PicasaPhoto> getPhotos() {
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

    class PhotoGridHolder {
        ImageView image;
        TextView uploadNum;
        ImageView shadeOverlay;
        TextView imageNum;
        ImageView checkMark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoGridHolder holder;

        if (convertView != null) {
            holder = (PhotoGridHolder) convertView.getTag();
        } else {
            holder = new PhotoGridHolder();
            convertView = inflater.inflate(R.layout.grid_item_image_upload, null);
            // Each cell is columnSize pixels square.
            convertView.setLayoutParams(new AbsListView.LayoutParams(columnSize, columnSize));
            holder.image = (ImageView) convertView.findViewById(R.id.imageview_image);
            holder.uploadNum = (TextView) convertView.findViewById(R.id.textview_upload_num);
            holder.shadeOverlay = (ImageView) convertView.findViewById(R.id.imageview_shade_overlay);
            holder.checkMark = (ImageView) convertView.findViewById(R.id.imageview_check);
            holder.imageNum = (TextView) convertView.findViewById(R.id.textview_image_num);
            convertView.setTag(holder);
        }

        photo = photos.get(position);

        // assign image to imageview
        if (photo != null) {
            url = photo.getUrl();

            if (url != null) {
                // The scale type is set on every bind, because the back tile switches whichever
                // recycled view it gets to CENTER_INSIDE.
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageLoader.displayImage(url, holder.image, R.drawable.placeholder_featured, imageSize);
            } else {
                // Clears an old image from a recycled cell when this photo has no URL.
                holder.image.setImageBitmap(null);
            }

            if (photo.isSelected()) {
                // if current image was already selected, show the number over/"check mark" over the image
                holder.shadeOverlay.setVisibility(View.VISIBLE);
                holder.imageNum.setVisibility(View.VISIBLE);
                // 1-based selection number
                holder.imageNum.setText(String.valueOf(photo.getIndexOfPhoto() + 1));
            } else {
                // otherwise, hide the number/check mark
                holder.shadeOverlay.setVisibility(View.INVISIBLE);
                holder.imageNum.setVisibility(View.INVISIBLE);
            }
        } else {
            // The null at position 0 gets the back icon. Hiding the overlay stops a recycled
            // selected cell from showing its number on the back tile.
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_back_corner));
            holder.shadeOverlay.setVisibility(View.INVISIBLE);
            holder.imageNum.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
