/*
 * Backs a list of PhotoBucketAlbum entries and shows only each album's name. The list is kept by
 * reference. Each row stores a holder in its view tag, so the name TextView is looked up once per
 * inflated row. Binding logs the list size and the album name, then sets the text.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PhotoBucketAlbum> albums;
    private Context context;

    public AlbumListAdapter(Context c, ArrayList<PhotoBucketAlbum> albums) {
        this.albums = albums;
        this.context = c;
        inflater = LayoutInflater.from(context);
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

    class AlbumListHolder {
        public TextView albumName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumListHolder holder;

        if (convertView != null) {
            holder = (AlbumListHolder) convertView.getTag();
        } else {
            holder = new AlbumListHolder();
            convertView = inflater.inflate(R.layout.grid_item_album, null);

            holder.albumName = (TextView) convertView.findViewById(R.id.textview_album_name);
            convertView.setTag(holder);
        }

        // A NullPointerException during binding, for example from a null album entry, is caught
        // and printed, and the row keeps its previous text.
        try {
            Log.d("PhotoBucket", " size " + albums.size());
            Log.d("PhotoBucket", " album " + albums.get(position).getName());

            holder.albumName.setText(albums.get(position).getName());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
