/*
 * Lists friends by name with a profile picture, and lets a text prefix narrow the list. friends is
 * the list on screen. allFriends is a snapshot of the full list taken on the first filtering pass.
 * FriendsFilter matches against that snapshot, and publishResults replaces friends with the
 * result, so an empty prefix brings back everyone.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;

public class FacebookFriendsAdapter extends BaseAdapter implements Filterable {
	private ArrayList<FacebookFriend> friends;
	private ArrayList<FacebookFriend> allFriends;

	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Context context;
	private int avatarSize = 70;
	private int textColor = Color.WHITE;

	/**
	 * A null list becomes an empty one, so getCount and the first filter snapshot work even when
	 * no friends are given.
	 */
	public FacebookFriendsAdapter(Activity activity, ArrayList<FacebookFriend> friends) {
		inflater = activity.getLayoutInflater();
		imageLoader = new ImageLoader(activity);
		context = activity;

		if (friends != null) {
			this.friends = friends;
		} else {
			this.friends = new ArrayList<FacebookFriend>();
		}
	}
	
	/**
	 * textColor is set only at construction, so every row is styled the same way for the adapter's
	 * whole life.
	 */
	public FacebookFriendsAdapter(Activity activity, ArrayList<FacebookFriend> friends, int avatarSize, int textColor) {
		this(activity, friends);
		this.avatarSize = avatarSize;
		this.textColor = textColor;
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder;
		if (convertView == null) {
			// inflate the layout
			convertView = inflater.inflate(R.layout.list_item_facebook_friends, null);
			// The holder looks up the name and picture views once; later binds of this view get
			// them back from the tag.
			holder = new FriendViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}

		FacebookFriend friend = friends.get(position);
		holder.name.setText(friend.getName());
		
		holder.name.setTextColor(textColor);
		
		// A non-white text color switches the row to the white selector background and hides the dummy views.
		if (textColor != Color.WHITE) {
			// Because textColor never changes, every recycled row takes the same branch, so the
			// background and hidden views never need to be reset.
			convertView.setBackgroundResource(R.drawable.bg_selector_white);
			convertView.findViewById(R.id.dummy1).setVisibility(View.GONE);
			convertView.findViewById(R.id.dummy2).setVisibility(View.GONE);
		}
		
		// ProfilePictureView fetches and shows the picture for this friend id by itself.
		holder.profilePicture.setProfileId(friend.getId());
		
		return convertView;
	}

	public static class FriendViewHolder {
		public TextView name;
		public ProfilePictureView profilePicture;
		
		public FriendViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.textview_product);
			profilePicture = (ProfilePictureView) view.findViewById(R.id.fb_friends_profile_picture_view);
		}
	}
	
    /**
     * Created on first use and then reused, so all callers share one FriendsFilter.
     */
    public Filter getFilter() {
        if (filter == null){
            filter = new FriendsFilter();
        }
        return filter;
    }

    /**
     * Guards the copies of allFriends, because Filter runs performFiltering on a background
     * thread.
     */
    private final Object lock = new Object();
    private FriendsFilter filter;
	
	/**
     * <p>An array filter constrains the content of the array adapter with
     * a prefix.</p>
     */
    private class FriendsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filtering pass snapshots the full list. Later passes match against this
            // snapshot, even though friends has since been replaced by a filtered result.
            if (allFriends == null) {
                synchronized (lock) {
                	allFriends = new ArrayList<FacebookFriend>(friends);
                }
            }
            
            // A null or empty prefix returns a copy of the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<FacebookFriend> list;
                synchronized (lock) {
                    list = new ArrayList<FacebookFriend>(allFriends);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Both the prefix and each name are lowercased, which makes matching
                // case-insensitive.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<FacebookFriend> values;
                synchronized (lock) {
                	values = new ArrayList<FacebookFriend>(allFriends);
                }
                
                final int count = values.size();
                final ArrayList<FacebookFriend> newValues = new ArrayList<FacebookFriend>();

                for (int i = 0; i < count; i++) {
                    final FacebookFriend value = values.get(i);
                    final String valueText = value.getName().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(values.get(i));
                    } else {
                        // Otherwise each space-separated word is tried, so prefix "sm" matches a
                        // name whose second word starts with "sm". The break stops one name from
                        // being added twice.
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(values.get(i));
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	// The shown list is replaced, so getCount and getItem follow the latest result. An
        	// empty result invalidates the views instead of reporting a change.
        	friends = (ArrayList<FacebookFriend>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    } 
}
