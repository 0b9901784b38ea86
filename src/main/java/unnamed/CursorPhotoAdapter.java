/*
 * Shows the device's photos in a square, selectable grid. The constructor starts a worker thread
 * that walks the Cursor and builds a PhonePhoto for each non-null path. Paths found in the pinned
 * or selected maps are marked and get their stored index. Finished results go to the constructing
 * thread through a Handler and replace items, so the grid stays empty until loading ends. getView
 * loads each image through LocalImageLoader and shows a shade and a number over selected items.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

import print.io.beans.GenericPhoto;

public class CursorPhotoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PhonePhoto> items;
    private PhonePhoto item;
    private String path;
    private Cursor cursor;
    private Context context;
    private final int imageSize = 400;
    private int columnSize;

    /**
     * Both maps are keyed by the same path string read from the cursor. pinnedPhotos is only
     * consulted when showAlreadyPinned is true, while selectedPhotos is consulted for every row
     * that is not pinned.
     */
    public CursorPhotoAdapter(Context c, Cursor cursor, final LinkedHashMap<String, GenericPhoto> selectedPhotos,
                              final LinkedHashMap<String, GenericPhoto> pinnedPhotos, final boolean showAlreadyPinned, int columnSize) {
        this.context = c;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cursor = cursor;
        items = new ArrayList<PhonePhoto>();

        // The Handler binds to the constructing thread's Looper, so the constructor must run on a
        // thread that has one, and the posted result runs there.
        final Handler handler = new Handler();

        // load the cursor rows in the background, pinned photos first
        new Thread() {
            // This list is filled entirely on the worker thread and published only when complete,
            // so the adapter never sees a half-built list.
            private ArrayList<PhonePhoto> loaded;

            @Override
            public void run() {
                loaded = new ArrayList<PhonePhoto>();
                final ArrayList<PhonePhoto> pinned = new ArrayList<PhonePhoto>();

                // With a null cursor nothing is posted, and items stays the empty list created in
                // the constructor.
                if (CursorPhotoAdapter.this.cursor != null) {
                    while (CursorPhotoAdapter.this.cursor.moveToNext()) {
                        // Column index 1 of each row is used both as the key into the maps and as
                        // the image path.
                        path = CursorPhotoAdapter.this.cursor.getString(1);
                        if (path != null) {
                            PhonePhoto item = new PhonePhoto(path, 0, 0);

                            // A pinned item takes its index from pinnedPhotos and skips the
                            // selection check below. It is never marked selected, even if its path
                            // is also in selectedPhotos.
                            if (showAlreadyPinned && pinnedPhotos.containsKey(path)) {
                                item.setPinned(true);
                                item.setIndexOfPhoto(pinnedPhotos.get(path).getIndexOfPhoto());

                                pinned.add(item);
                            }

                            if (!item.isPinned()) {
                                if (selectedPhotos.containsKey(path)) {
                                    item.setSelected(true);
                                    item.setIndexOfPhoto(selectedPhotos.get(path).getIndexOfPhoto());
                                }

                                loaded.add(item);
                            }
                        }
                    }

                    //sort pinned
                    Collections.sort(pinned, new Comparator<PhonePhoto>() {
                        public int compareByIndex(PhonePhoto source, PhonePhoto target) {
                            // Sorts ascending by index; for example, pinned items with indexes 2,
                            // 0 and 1 end up in the order 0, 1, 2.
                            return source.getIndexOfPhoto() - target.getIndexOfPhoto();
                        }

                        public int compare(PhonePhoto source, PhonePhoto target) {
                            return compareByIndex(source, target);
                        }
                    });

                    // Inserting at position 0 puts the sorted pinned block ahead of all unpinned
                    // photos, which keep their cursor order.
                    loaded.addAll(0, pinned);
                    handler.post(new Runnable() {
                        public void run() {
                            // The reference is swapped and the notify happens on the Handler's
                            // thread, so getCount and getView always read the same list.
                            CursorPhotoAdapter.this.items = loaded;
                            CursorPhotoAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            }
        }.start();

        this.columnSize = columnSize;
        // This is a static setter, so the size applies to LocalImageLoader as a whole.
        LocalImageLoader.setImageSize(imageSize);
    }

    /**
     * Before loading finishes this returns the initial empty list, which is later replaced rather
     * than filled.
     */
    public ArrayList<PhonePhoto> getItems() {
        return items;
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

    class CursorGridHolder {
        ImageView image;
        TextView uploadNum;
        ImageView shadeOverlay;
        TextView imageNum;
        ImageView checkMark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CursorGridHolder holder;

        if (convertView != null) {
            holder = (CursorGridHolder) convertView.getTag();
        } else {
            holder = new CursorGridHolder();
            convertView = inflater.inflate(R.layout.grid_item_image_upload, null);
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
            path = item.getPath();

            if (path != null) {
                LocalImageLoader.load(context, path, holder.image, R.drawable.placeholder_featured, false);
            } else {
                holder.image.setImageBitmap(null);
            }

            // Pinned items never have selected set, so they show no shade and no number.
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
