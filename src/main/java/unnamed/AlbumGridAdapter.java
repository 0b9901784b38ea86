/*
 * Fills a grid with one cell per PicasaAlbum, showing its cover, title and photo count. The
 * constructor keeps the caller's list by reference and creates an ImageLoader. getView reuses
 * recycled cells through an AlbumGridHolder kept in the view tag, so the view lookups and sizing
 * happen only when a new cell is inflated. Covers are loaded with a placeholder, and the text is
 * set again on every bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

public class AlbumGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ArrayList<PicasaAlbum> albums;
    private PicasaAlbum album;
    private String coverUrl;
    private int columnSize;
    private final int imageSize = 400;

    /**
     * columnSize is used in pixels as both the width and the height of each cover container, which
     * makes the cells square.
     */
    public AlbumGridAdapter(Context c, ArrayList<PicasaAlbum> albums, int columnSize) {
        super();

        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.albums = albums;
        imageLoader = new ImageLoader(c);
        this.columnSize = columnSize;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class AlbumGridHolder {
        ImageView cover;
        TextView title;
        TextView count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumGridHolder holder;

        // A recycled cell already carries its holder in the tag, so the findViewById lookups and
        // layout sizing are paid only once per inflated cell.
        if (convertView != null) {
            holder = (AlbumGridHolder) convertView.getTag();
        } else {
            holder = new AlbumGridHolder();
            convertView = inflater.inflate(R.layout.grid_item_album, null);

            holder.cover = (ImageView) convertView.findViewById(R.id.imageview_image);
            LayoutParams lp = new LayoutParams(columnSize, columnSize);
            // The size goes on the image's parent RelativeLayout rather than on the ImageView, so
            // the whole cover box is columnSize by columnSize.
            RelativeLayout coverContainer = (RelativeLayout) holder.cover.getParent();
            coverContainer.setLayoutParams(lp);

            holder.title = (TextView) convertView.findViewById(R.id.textview_album_name);
            holder.count = (TextView) convertView.findViewById(R.id.textview_photos_count);

            convertView.setTag(holder);
        }

        album = albums.get(position);

        if (album != null) {
            coverUrl = album.getCoverUrl();

            if (coverUrl != null) {
                imageLoader.displayImage(coverUrl, holder.cover, R.drawable.placeholder_featured, imageSize);
            } else {
                holder.cover.setImageBitmap(null);
            }

            holder.title.setText(album.getTitle());
            holder.count.setText(Integer.toString(album.getCount()));
        }

        return convertView;
    }
}
