package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.facebook.Request;

import java.util.ArrayList;

/**
 * Grid of album covers. With fromFacebook set, it adds two synthetic albums at the top.
 */
public class AlbumAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Album> albums;
	private ImageLoader imageLoader;
	private Context context;
	
	private Album currentAlbum;
	
	private int cellSize;
	
	private String currentUrl;
	
	// Requested thumbnail size for loaded images
	private final int thumbnailSize = 400;

	public AlbumAdapter(Context context, ArrayList<Album> albums, int cellSize, boolean fromFacebook) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.albums = albums;

		imageLoader = new ImageLoader(context);
		
		this.cellSize = cellSize;
		
		// Each is inserted at 0, so the final order is "me", then "friends". The caller's list is
		// modified. Count -1 hides their photo count.
		if(fromFacebook) {
			Album me = new Album("me", "0", "Photos Of Me", -1);
			Album friends = new Album("friends", "0", "Photos Of Friends", -1);
			this.albums.add(0, friends);
			this.albums.add(0, me);
			
			// Runs after the inserts so that index 0 is the "me" album.
			loadFirstAlbumCover();
		}
	}
	
	/**
	 * Gives album 0 the user's profile picture as its cover. This holds only while nothing has
	 * been inserted ahead of "me" by the time the callback runs.
	 */
	private void loadFirstAlbumCover() {
		// Fetch the user and use their picture as the first album's cover
		Request request = Request.newMeRequest(FacebookSession.getActiveSession(), new Request.GraphUserCallback() {
			
			public void onCompleted(FacebookUser user, FacebookResponse response) {
				
				// With no user, the cover stays unset and the cell clears its image.
				if(user != null) {
					albums.get(0).setCoverUrl(FacebookFriend.getPictureUrl(user.getId()));
					
					notifyDataSetChanged();
				}
			}
		});
		
		Request.executeBatchAsync(request);
	}
	
	@Override
	public int getCount() {
		return albums.size();
	}
	
	@Override
	public Object getItem(int location) {
		return albums.get(location);
	}
	
	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// If we have not already used it, then we can create a holder to hold its information
		AlbumHolder holder;
		
		if (convertView != null) {
			holder = (AlbumHolder) convertView.getTag();
		} else {
			holder = new AlbumHolder();
			convertView = inflater.inflate(R.layout.grid_item_album, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview_image);
			
			// The image's parent RelativeLayout is sized square, not the whole item.
			LayoutParams layoutParams = new LayoutParams(cellSize, cellSize);
			((RelativeLayout) holder.imageView.getParent()).setLayoutParams(layoutParams);

			holder.nameText = (TextView)convertView.findViewById(R.id.textview_album_name);
			holder.countText = (TextView)convertView.findViewById(R.id.textview_photos_count);

			convertView.setTag(holder);
		}
		
		// Now that we have a holder with the current information,
		// we can test whether it's the 'back' album or actually has content instead
		currentAlbum = albums.get(position);
		
		if (currentAlbum != null) {
			// The back album is marked by id "-1", cover id "-1", an empty name and count -1.
			// These getters must not return null for a non-null album.
			if (currentAlbum.getId().equalsIgnoreCase("-1") && currentAlbum.getCoverId().equalsIgnoreCase("-1") && currentAlbum.getName().equals("") && currentAlbum.getCount() == -1) {
				holder.imageView.setScaleType(ScaleType.CENTER_INSIDE);
				
				holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_back_corner));

				holder.nameText.setText(currentAlbum.getName());
				holder.countText.setVisibility(View.INVISIBLE);
			} else {
				currentUrl = currentAlbum.getCoverUrl();
				
				holder.imageView.setScaleType(ScaleType.CENTER_CROP);
				
				if (currentUrl != null) {
					imageLoader.displayImage(currentUrl, holder.imageView, R.drawable.placeholder_featured, thumbnailSize);
				} else {
					// Clear out the old image if we can't load in a new one
					holder.imageView.setImageBitmap(null);
				}
				
				// Set the album name
				holder.nameText.setText(currentAlbum.getName());
				
				// Change the count of the number of photo in the album
				if (currentAlbum.getCount() == -1) {
					holder.countText.setVisibility(View.INVISIBLE);
				} else {
					holder.countText.setVisibility(View.VISIBLE);
					holder.countText.setText(Integer.toString(currentAlbum.getCount()));
				}
			}
		}
		
		return convertView;
	}
	
	class AlbumHolder {
		ImageView imageView;
		TextView nameText;
		TextView countText;
	}
}
