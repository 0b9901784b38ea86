/*
 * Lets the user pick photos for a print product from the phone gallery or from online services
 * (Facebook, Instagram, Dropbox, Picasa, Flickr, Photobucket), then hands the picks to the next
 * screen. onCreate works out the product id and maxImages from intent extras or a cart item,
 * preloads passed URLs into passedPhotos and builds the source buttons. Each source click loads
 * its data asynchronously, swaps the grid's adapter and installs the matching item-click listener.
 * Every photo-selection listener toggles a photo in the shared selectedPhotos map and keeps
 * selection indices contiguous, with passed photos counted first. onBackPressed unwinds the
 * Dropbox folder stack or the saved adapters, and submitSelectedPhotos bundles both maps into the
 * intent for the next activity.
 */
package print.io;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.PhotoBucketPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.ProductVariant;
import print.io.network.RestClient;
import print.io.social.Dropbox;
import print.io.social.Flickr;
import print.io.social.Instagram;
import print.io.view.ButtonFontLight;
import print.io.view.GridViewAnim;
import print.io.view.TextViewFontLight;

import unnamed.R;
import unnamed.UploadGridAdapter;
import unnamed.AlbumAdapter;
import unnamed.PhotoUploadAdapter;
import unnamed.ImageUploadAdapter;
import unnamed.FacebookFriendsAdapter;
import unnamed.InstagramPhotoAdapter;
import unnamed.CursorPhotoAdapter;
import unnamed.AlbumListAdapter;
import unnamed.PhotoBucketAdapter;
import unnamed.AlbumGridAdapter;
import unnamed.PhotoGridAdapter;
import unnamed.DropboxEntry;
import unnamed.Album;
import unnamed.FacebookFriend;
import unnamed.FacebookPhoto;
import unnamed.FlickrPhoto;
import unnamed.InstagramPhoto;
import unnamed.PhonePhoto;
import unnamed.PhotoBucketAlbum;
import unnamed.PicasaAlbum;
import unnamed.PicasaPhoto;
import unnamed.Product;
import unnamed.ResultCallback;
import unnamed.FacebookHelper;
import unnamed.PhotobucketHelper;
import unnamed.PicasaHelper;
import unnamed.AppLog;
import unnamed.DialogUtil;
import unnamed.FacebookResponse;
import unnamed.FacebookSession;
import unnamed.FacebookUser;

/**
 * Receives the phone gallery cursor through the LoaderManager callbacks that onClickPhone starts;
 * every other source loads through helper callbacks or worker threads.
 */
public class ActivityImageUpload extends ActivitySideMenu implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Error overlay made visible when a source fails to load or authorize; onClickOk hides it
	 * again before delegating.
	 */
	private View errorView;

	/**
	 * Set by facebookFriendClickListener just before the grid switches to a friend's albums, so
	 * back can return to the friend list.
	 */
	private BaseAdapter savedFriendsAdapter = null;
	/**
	 * Set by facebookAlbumPhotosClickListener just before a friend's album photos replace that
	 * friend's album grid.
	 */
	private BaseAdapter savedFriendAlbumsAdapter = null;

	/**
	 * Source button the user tapped last. It carries the selected state, and async callbacks
	 * compare it with their own source so that a result arriving after the user switched sources
	 * does not replace the grid.
	 */
	private View selectedSourceView;

	/**
	 * currentAdapter mirrors what the grid shows; previousAdapter keeps one earlier level (a
	 * Facebook section grid or a Picasa album grid) for a single step back.
	 */
	private BaseAdapter previousAdapter, currentAdapter;

	/**
	 * Receives arg1 codes from Photobucket worker threads and applies them on the thread that
	 * built the activity, where the views can be touched.
	 */
	private Handler handler;

	TextViewFontLight picNumText;

	private GridViewAnim gridView;
	private EditText searchEdit;

	/**
	 * Confirm dialog that onClickNext shows when fewer than maxImages photos are chosen; back
	 * closes it before anything else.
	 */
	private View lessPhotosDialog;

	/**
	 * Photo limit for the product; stays 0 when neither the extras nor the cart item supply one.
	 */
	private int maxImages = 0;
	/**
	 * Product id from the product or cart item extra; it selects the limit rules, the help text
	 * and the next screen.
	 */
	private int productId = 0;

	/**
	 * Grid cell width in pixels, computed in onResume and handed to each adapter built afterwards.
	 */
	private int columnWidth;

	/**
	 * Non-null only when the screen was opened with a cart_item extra instead of a product.
	 */
	private CartItem cartItem = null;
	/**
	 * Background thread that retries opening the Facebook albums after resume. A null value lets a
	 * new one start, and once the field points elsewhere the old loop stops.
	 */
	private Thread facebookPollThread;

	/**
	 * Static, so all instances share one map, which onCreate replaces. Keys are the full-size path
	 * or URL, so one photo maps to one entry, and the LinkedHashMap keeps selection order for the
	 * bundles built later.
	 */
	private static LinkedHashMap<String, GenericPhoto> selectedPhotos;
	/**
	 * Photos supplied up front through PIO.getImageUrls(), keyed by URL. They count toward the
	 * limit and hold the lowest selection indices.
	 */
	private static LinkedHashMap<String, GenericPhoto> passedPhotos;
	
	/**
	 * Dropbox folder paths the user entered, deepest last; onClickDropbox starts it over empty.
	 */
	private Stack<String> dropboxFolderStack;

	/**
	 * Called with the finished gallery cursor. The adapter receives both maps so it can mark
	 * chosen photos, plus the PIO flag on placing passed images first in the sources.
	 */
	public void showPhoneImages(Loader<Cursor> cursorLoader, Cursor cursor) {
		hidePhotoSourceView();
		currentAdapter = new CursorPhotoAdapter(getApplicationContext(), cursor, selectedPhotos, passedPhotos, PIO.isPassedImageFirstInPhotoSources(), columnWidth);
		gridView.setAdapter(currentAdapter);
		gridView.setOnItemClickListener(phoneClickListener);
	}

	/**
	 * Shows selected plus passed photos against maxImages; for example 1 passed and 2 selected
	 * with a limit of 4 gives "3/4 " followed by the label. For metal_magnet only the count
	 * appears. A non-null parent also redraws its grid so the selection marks update.
	 */
	private void updatePhotoCount(AdapterView<?> parent) {
		if(productId != Constants.ProductIds.metal_magnet){
			picNumText.setText(selectedPhotos.size() + passedPhotos.size() + "/" + maxImages + " " + getResources().getString(R.string.max_number_of_photos));
		}else{
			picNumText.setText(selectedPhotos.size() + passedPhotos.size() + " " + getResources().getString(R.string.max_number_of_photos));
		}
		if (parent != null)
			((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Phone gallery selection: toggles the tapped photo, applies the limit for some products, and
	 * keeps selection indices dense in both the map and the adapter's items.
	 */
	private AdapterView.OnItemClickListener phoneClickListener = new OnItemClickListener() {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PhonePhoto picture = (PhonePhoto) parent.getItemAtPosition(position);

			// Photos flagged unavailable cannot be picked or unpicked.
			if (picture.isUnavailable()) {
				return;
			}

			// Only these products refuse a pick at the limit, and only for a new selection, so a
			// photo can still be deselected at the cap. Other products are not capped in this
			// listener.
			if (!picture.isSelected() && (productId == Constants.ProductIds.thick_prints || productId  == Constants.ProductIds.magnetgram ||productId  == Constants.ProductIds.coasters  || productId == 50 || productId == 49 || productId == 48)) {
				if (selectedPhotos.size() + passedPhotos.size() == maxImages) {
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			picture.setSelected(!picture.isSelected());

			if (picture.isSelected()) {
				// The new index is the count before insertion: with 2 passed photos at indices 0
				// and 1, the first pick gets 2 and the next gets 3.
				int index = (selectedPhotos.size() + passedPhotos.size());
				picture.setIndexOfPhoto(index);
				// The file path is used as key, image and thumbnail at once.
				selectedPhotos.put(picture.getPath(), new GenericPhoto(picture.getPath(), picture.getPath(), picture.getWidth(), picture.getHeight(), 16, index));
			} else {
				// Read before removal so that later picks can be shifted down by one.
				final int photoIndex = picture.getIndexOfPhoto();

				selectedPhotos.remove(picture.getPath());
				decrementIndicesAbove(photoIndex);

				// showPhoneImages sets this adapter together with this listener. Its items are
				// separate objects from the map's GenericPhoto values, so both need the same
				// shift.
				CursorPhotoAdapter adapter = (CursorPhotoAdapter) gridView.getAdapter();
				ArrayList<PhonePhoto> photos = adapter.getItems();

				for (int i = 0; i < photos.size(); i++) {
					PhonePhoto photo = photos.get(i);

					if (photo.getIndexOfPhoto() > photoIndex) {
						photo.setIndexOfPhoto(photo.getIndexOfPhoto() - 1);
					}
				}
			}

			updatePhotoCount(parent);
			AppLog.log(picture.getPath());
		}
	};

	/**
	 * Closes the gap left by a removed selection: with indices 0, 1, 2, 3 and index 1 removed, the
	 * photos at 2 and 3 become 1 and 2. passedPhotos is a separate map and is not touched.
	 */
	private void decrementIndicesAbove(int index) {
		Set<Map.Entry<String, GenericPhoto>> entries = selectedPhotos.entrySet();

		for (Map.Entry<String, GenericPhoto> entry : entries) {
			GenericPhoto photo = entry.getValue();

			if (photo.getIndexOfPhoto() > index) {
				photo.setIndexOfPhoto(photo.getIndexOfPhoto() - 1);
			}
		}
	}

	/**
	 * Dropbox browsing and selection: a folder opens a deeper level, and a file toggles selection
	 * as in the phone grid, keyed by its Dropbox path with the thumbnail URL for display.
	 */
	private AdapterView.OnItemClickListener dropboxClickListener = new OnItemClickListener() {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DropboxEntry entry = (DropboxEntry) parent.getItemAtPosition(position);

			if (entry.isDirectory()) {
				// The path is pushed right after the load starts, so the stack top is always the
				// folder being shown. onBackPressed pops it to find the parent.
				String path = entry.getPath();
				loadDropboxFolder(path, true);
				dropboxFolderStack.push(path);
				return;
			}

			// Only non-folder entries reach this check. In a subfolder, position 0 holds the back
			// cell that loadDropboxFolder inserts.
			if (position == 0) {
				onBackPressed();
				return;
			}

			if (!entry.isSelected() && (productId == Constants.ProductIds.thick_prints || productId  == Constants.ProductIds.magnetgram ||productId  == Constants.ProductIds.coasters || productId == 50 || productId == 49 || productId == 48)) {
				if (selectedPhotos.size() + passedPhotos.size() == maxImages) {
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			entry.setSelected(!entry.isSelected());

			if (entry.isSelected()) {
				int index = (selectedPhotos.size() + passedPhotos.size());
				entry.setIndexOfPhoto(index);
				selectedPhotos.put(entry.getPath(), new GenericPhoto(entry.getPath(), entry.getThumbnailUrl(), entry.getWidth(), entry.getHeight(), 21, index));
			} else {
				final int photoIndex = entry.getIndexOfPhoto();

				selectedPhotos.remove(entry.getPath());
				decrementIndicesAbove(photoIndex);

				UploadGridAdapter adapter = (UploadGridAdapter) gridView.getAdapter();
				ArrayList<DropboxEntry> entries = adapter.getItems();

				for (int i = 0; i < entries.size(); i++) {
					DropboxEntry gridEntry = entries.get(i);

					if (gridEntry.getIndexOfPhoto() > photoIndex) {
						gridEntry.setIndexOfPhoto(gridEntry.getIndexOfPhoto() - 1);
					}
				}
			}

			updatePhotoCount(parent);
			AppLog.log(entry.getPath());
		}
	};

	/**
	 * Photobucket album tap: loads that album's photos on a worker thread and reports through the
	 * handler.
	 */
	private AdapterView.OnItemClickListener photobucketAlbumClickListener = new OnItemClickListener() {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Indexes the helper's album list by grid position, so it relies on the grid showing
			// exactly that list in the same order.
			final PhotoBucketAlbum album = PhotobucketHelper.getAlbums().get(position);

			showProgressDialog();

			Thread thread = new Thread() {
				@Override
				public void run() {
					boolean loaded = PhotobucketHelper.loadAlbumPhotos(album.getId());

					Message message = new Message();

					// 3 makes the handler show the loaded photos. 4 has no case there, so the
					// progress dialog is dismissed and nothing else happens.
					if (loaded)
						message.arg1 = 3;
					else
						message.arg1 = 4;

					handler.sendMessage(message);
				}
			};

			thread.start();
		}
	};

	/**
	 * Photobucket photo selection, keyed by the file URL with the thumbnail URL for display.
	 */
	private AdapterView.OnItemClickListener photobucketPhotoClickListener = new OnItemClickListener() {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PhotoBucketPhoto photo = (PhotoBucketPhoto) parent.getItemAtPosition(position);

			if (!photo.isSelected() && (productId == Constants.ProductIds.thick_prints || productId  == Constants.ProductIds.magnetgram ||productId  == Constants.ProductIds.coasters || productId == 50 || productId == 49 || productId == 48)) {
				if (selectedPhotos.size() + passedPhotos.size() == maxImages) {
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			photo.setSelected(!photo.isSelected());

			if (photo.isSelected()) {
				int index = (selectedPhotos.size() + passedPhotos.size());
				photo.setIndexOfPhoto(index);
				// Width and height are fixed at 1000 because no size is read from the photo object
				// here.
				selectedPhotos.put(photo.getFileUrl(), new GenericPhoto(photo.getFileUrl(), photo.getThumbnailUrl(), 1000, 1000, 22, index));
			} else {
				final int photoIndex = photo.getIndexOfPhoto();

				selectedPhotos.remove(photo.getFileUrl());
				decrementIndicesAbove(photoIndex);

				PhotoBucketAdapter adapter = (PhotoBucketAdapter) gridView.getAdapter();
				ArrayList<PhotoBucketPhoto> photos = adapter.getPhotos();

				for (int i = 0; i < photos.size(); i++) {
					PhotoBucketPhoto gridPhoto = photos.get(i);

					if (gridPhoto.getIndexOfPhoto() > photoIndex) {
						gridPhoto.setIndexOfPhoto(gridPhoto.getIndexOfPhoto() - 1);
					}
				}
			}

			updatePhotoCount(parent);
			AppLog.log(photo.getFileUrl());
		}
	};

	/**
	 * Holds Instagram photos from every page loaded so far; loadInstagramPhotos clears it before
	 * the first request.
	 */
	private ArrayList<InstagramPhoto> instagramPhotos;
	/**
	 * Static count of Instagram re-authorizations after a token error. Each source click resets
	 * it, which allows one retry per click.
	 */
	private static int loginRetryCount;

	/**
	 * Instagram selection, keyed by the photo's source URL with its picture URL as thumbnail.
	 */
	private AdapterView.OnItemClickListener instagramClickListener = new OnItemClickListener() {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			InstagramPhoto photo = (InstagramPhoto) parent.getItemAtPosition(position);

			if (!photo.isSelected() && (productId == Constants.ProductIds.thick_prints || productId  == Constants.ProductIds.magnetgram ||productId  == Constants.ProductIds.coasters || productId == 50 || productId == 49 || productId == 48)) {
				if (selectedPhotos.size() + passedPhotos.size() == maxImages) {
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			photo.setSelected(!photo.isSelected());

			if (photo.isSelected()) {
				int index = (selectedPhotos.size() + passedPhotos.size());
				photo.setIndexOfPhoto(index);
				selectedPhotos.put(photo.getSource(), new GenericPhoto(photo.getSource(), photo.getPicture(), photo.getWidth(), photo.getHeight(), 17, index));
			} else {
				final int photoIndex = photo.getIndexOfPhoto();

				selectedPhotos.remove(photo.getSource());
				decrementIndicesAbove(photoIndex);

				InstagramPhotoAdapter adapter = (InstagramPhotoAdapter) gridView.getAdapter();
				ArrayList<InstagramPhoto> photos = adapter.getItems();

				for (int i = 0; i < photos.size(); i++) {
					InstagramPhoto gridPhoto = photos.get(i);

					if (gridPhoto.getIndexOfPhoto() > photoIndex) {
						gridPhoto.setIndexOfPhoto(gridPhoto.getIndexOfPhoto() - 1);
					}
				}
			}

			updatePhotoCount(parent);
			AppLog.log(photo.getSource());
		}
	};

	/**
	 * Flickr selection, keyed by the large image URL with the thumb URL for display.
	 */
	private AdapterView.OnItemClickListener flickrClickListener = new OnItemClickListener() {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FlickrPhoto photo = (FlickrPhoto) parent.getItemAtPosition(position);

			if (!photo.isSelected() && (productId == Constants.ProductIds.thick_prints || productId  == Constants.ProductIds.magnetgram ||productId  == Constants.ProductIds.coasters || productId == 50 || productId == 49 || productId == 48)) {
				if (selectedPhotos.size() + passedPhotos.size() == maxImages) {
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			photo.setSelected(!photo.isSelected());

			if (photo.isSelected()) {
				int index = (selectedPhotos.size() + passedPhotos.size());
				photo.setIndexOfPhoto(index);
				selectedPhotos.put(photo.getLargeUrl(), new GenericPhoto(photo.getLargeUrl(), photo.getThumbUrl(), photo.getWidth(), photo.getHeight(), 19, index));
			} else {
				final int photoIndex = photo.getIndexOfPhoto();

				selectedPhotos.remove(photo.getLargeUrl());
				decrementIndicesAbove(photoIndex);

				ImageUploadAdapter adapter = (ImageUploadAdapter) gridView.getAdapter();
				ArrayList<FlickrPhoto> photos = adapter.getItems();

				for (int i = 0; i < photos.size(); i++) {
					FlickrPhoto gridPhoto = photos.get(i);

					if (gridPhoto.getIndexOfPhoto() > photoIndex) {
						gridPhoto.setIndexOfPhoto(gridPhoto.getIndexOfPhoto() - 1);
					}
				}
			}

			updatePhotoCount(parent);
			AppLog.log(photo.getLargeUrl());
		}
	};

	/**
	 * Picasa album tap: saves the album grid as previousAdapter, loads that album's photos and
	 * replaces the grid with them.
	 */
	private AdapterView.OnItemClickListener picasaAlbumClickListener = new OnItemClickListener() {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showProgressDialog();

			previousAdapter = currentAdapter;

			final PicasaAlbum album = (PicasaAlbum) parent.getItemAtPosition(position);
			
			PicasaHelper.loadPhotos(ActivityImageUpload.this, album.getId(), new ResultCallback() {
				@Override
				public void onResult(boolean networkSuccess, String result) {
					dismissProgressDialog();

					if (networkSuccess) {
						// The stored token is set to null and the Picasa flow starts over through
						// onClickPicasa with the same source view.
						if (result != null && result.startsWith("Token invalid")) {
							PicasaHelper.setAccessToken(ActivityImageUpload.this, null);
							onClickPicasa(selectedSourceView);
							return;
						}
						
						try {
							JSONObject jsonResponse = new JSONObject(result);
							JSONObject feed = jsonResponse.optJSONObject("feed");

							if (feed != null) {
								JSONArray photoArray = feed.optJSONArray("entry");

								if (photoArray != null) {
									ArrayList<PicasaPhoto> photos = new ArrayList<PicasaPhoto>();
									int photoArrayLength = photoArray.length();

									// Array items that are not JSON objects are skipped.
									for (int i = 0; i < photoArrayLength; i++) {
										JSONObject photoObject = photoArray.optJSONObject(i);
										if (photoObject != null) {
											photos.add(new PicasaPhoto(photoObject));
										}
									}

									// Reached only when both feed and entry exist; otherwise the
									// album grid stays in place after the dialog closes.
									hidePhotoSourceView();
									currentAdapter = new PhotoGridAdapter(ActivityImageUpload.this, photos, selectedPhotos, columnWidth);
									gridView.setAdapter(currentAdapter);
									gridView.setOnItemClickListener(picasaPhotoClickListener);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						AppLog.log("Could not connect to server");
					}
				}
			});
		}
	};

	/**
	 * Picasa photo selection, keyed by the photo URL; position 0 acts as the back cell.
	 */
	private AdapterView.OnItemClickListener picasaPhotoClickListener = new OnItemClickListener() {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				onBackPressed();
				return;
			}

			PicasaPhoto photo = (PicasaPhoto) parent.getItemAtPosition(position);

			if (!photo.isSelected() && (productId == Constants.ProductIds.thick_prints || productId  == Constants.ProductIds.magnetgram ||productId  == Constants.ProductIds.coasters || productId == 50 || productId == 49 || productId == 48)) {
				if (selectedPhotos.size() + passedPhotos.size() == maxImages) {
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			photo.setSelected(!photo.isSelected());

			if (photo.isSelected()) {
				int index = (selectedPhotos.size() + passedPhotos.size());
				photo.setIndexOfPhoto(index);
				selectedPhotos.put(photo.getUrl(), new GenericPhoto(photo.getUrl(), photo.getThumbnailUrl(), photo.getWidth(), photo.getHeight(), 20, index));
			} else {
				final int photoIndex = photo.getIndexOfPhoto();

				selectedPhotos.remove(photo.getUrl());
				decrementIndicesAbove(photoIndex);

				PhotoGridAdapter adapter = (PhotoGridAdapter) gridView.getAdapter();
				ArrayList<PicasaPhoto> photos = adapter.getPhotos();

				for (int i = 0; i < photos.size(); i++) {
					PicasaPhoto gridPhoto = photos.get(i);

					// Null items in the adapter's list are passed over when indices are shifted.
					if (gridPhoto != null && gridPhoto.getIndexOfPhoto() > photoIndex) {
						gridPhoto.setIndexOfPhoto(gridPhoto.getIndexOfPhoto() - 1);
					}
				}
			}

			updatePhotoCount(parent);
			AppLog.log(photo.getUrl());
		}
	};

	/**
	 * Facebook section tap. The "friends" entry opens a searchable one-column friend list; any
	 * other entry loads that album's photos into the grid.
	 */
	private AdapterView.OnItemClickListener facebookSectionClickListener = new OnItemClickListener() {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showProgressDialog();

			// Saved so back can return to the section grid; onBackPressed reinstalls the section
			// listener when it sees an AlbumAdapter.
			previousAdapter = currentAdapter;

			Album album = (Album) parent.getItemAtPosition(position);
			
			if (album.getId().equals("friends")) {
				Request friendRequest = Request.newMyFriendsRequest(FacebookSession.getActiveSession(), new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<FacebookUser> users, FacebookResponse response) {
						ArrayList<FacebookFriend> friends = new ArrayList<FacebookFriend>();
						
						for (int i = 0, l = users.size(); i < l; i++) {
							friends.add(new FacebookFriend(users.get(i).getName(), users.get(i).getId()));
						}

						// Avatar size shrinks with the screen size class: 70 by default, 50 on
						// normal screens and 30 on small ones.
						int avatarSize = 70;
						if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
							avatarSize = 50;
						if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
							avatarSize = 30;
						
						// Any earlier search text is emptied before the friend list is shown.
						currentAdapter = new FacebookFriendsAdapter(ActivityImageUpload.this, friends, avatarSize, 0xff222222);
						searchEdit.setText("");
						gridView.setNumColumns(1);
						gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
						gridView.setAdapter(currentAdapter);
						findViewById(R.id.relative_layout_search).setVisibility(View.VISIBLE);
						gridView.setOnItemClickListener(facebookFriendClickListener);
						dismissProgressDialog();
					}
				});
				
				// Sent asynchronously; the callback above builds the friend list when the reply
				// arrives.
				Request.executeBatchAsync(friendRequest);
				
				return;
			}

			// Replaced with an empty list before the load, and the adapter below is built from
			// this shared static list.
			FacebookHelper.photos = new ArrayList<FacebookPhoto>();
			

				FacebookHelper.loadPhotos(ActivityImageUpload.this, album.getId(), new ResultCallback() {
					@Override
					public void onResult(boolean networkSuccess, String response) {
						if (networkSuccess) {
							if (response == null)
								dismissProgressDialog();
							// When the response is null, a placeholder photo with id "-1" is put
							// at position 0, which facebookPhotoClickListener treats as the back
							// cell.
							if (response == null) {
								JSONObject backPhoto = new JSONObject();
								try {
									backPhoto.put("id", "-1");
									backPhoto.put("picture", "0");
									backPhoto.put("source", "0");
									backPhoto.put("width", 0);
									backPhoto.put("height", 0);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								FacebookHelper.photos.add(0, new FacebookPhoto(backPhoto));
							}
							currentAdapter = new PhotoUploadAdapter(ActivityImageUpload.this, FacebookHelper.photos, selectedPhotos, columnWidth);
							gridView.setAdapter(currentAdapter);
							gridView.setOnItemClickListener(facebookPhotoClickListener);
						} else {
							dismissProgressDialog();
						}
					}
				});
			
		}
	};

	/**
	 * Friend tap: keeps the friend list for back, marks the Facebook source button selected and
	 * loads that friend's albums into a three-column grid with the search bar hidden.
	 */
	private AdapterView.OnItemClickListener facebookFriendClickListener = new OnItemClickListener() {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
				if(selectedSourceView != null) {
					selectedSourceView.setSelected(false);
				}
				
				selectedSourceView = findViewById(R.id.layout_facebook);
				selectedSourceView.setSelected(true);
			

			savedFriendsAdapter = currentAdapter;
			
			String friendId = ((FacebookFriend) currentAdapter.getItem(position)).getId();
			
			showProgressDialog();
			
			// The friend id goes to the helper in place of "me", which onClickFacebook uses for
			// the user's own albums.
			FacebookHelper.loadAlbums(ActivityImageUpload.this, friendId, new ResultCallback() {
				@Override
				public void onResult(boolean networkSuccess, String response) {
					
					Log.d("FACEBOOK", "onRequestComplete ENTERED, networkSuccess: " + networkSuccess);
					
					if (networkSuccess) {
						dismissProgressDialog();
						// When the response is null, an album with id "-1", cover id "-1", empty name
						// and count -1 is put first. facebookAlbumPhotosClickListener matches
						// exactly this entry to go back.
						if (response == null)
							FacebookHelper.albums.add(0, new Album("-1", "-1" , "", -1));
						// The last argument is false here and true in onClickFacebook, which shows
						// the user's own sections.
						currentAdapter = new AlbumAdapter(ActivityImageUpload.this, FacebookHelper.albums, columnWidth, false);
						gridView.setNumColumns(3);
						gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
						gridView.setAdapter(currentAdapter);
						gridView.setOnItemClickListener(facebookAlbumPhotosClickListener);
						
						findViewById(R.id.relative_layout_search).setVisibility(View.GONE);
					} else {
						dismissProgressDialog();
					}
				}
			});
		}
	};

	private AdapterView.OnItemClickListener facebookAlbumPhotosClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Album album = (Album) parent.getItemAtPosition(position);
			// the placeholder entry at the top leads back
			if(album.getId().equalsIgnoreCase("-1") && album.getCoverId().equalsIgnoreCase("-1") && album.getName().equals("") && album.getCount() == -1 ){
				onBackPressed();
				return;
			}
			showProgressDialog();
			// Stored so that one back press returns to this friend's album grid instead of the
			// friend list.
			savedFriendAlbumsAdapter = currentAdapter;
			FacebookHelper.photos = new ArrayList<FacebookPhoto>();
			
			FacebookHelper.loadPhotos(ActivityImageUpload.this, album.getId(), new ResultCallback() {
				@Override
				public void onResult(boolean networkSuccess, String response) {
					if (networkSuccess) {
						if (response == null)
							dismissProgressDialog();
						if (response == null) {
							JSONObject backPhoto = new JSONObject();
							try {
								backPhoto.put("id", "-1");
								backPhoto.put("picture", "0");
								backPhoto.put("source", "0");
								backPhoto.put("width", 0);
								backPhoto.put("height", 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							FacebookHelper.photos.add(0, new FacebookPhoto(backPhoto));
						}
						currentAdapter = new PhotoUploadAdapter(ActivityImageUpload.this, FacebookHelper.photos, selectedPhotos, columnWidth);
						gridView.setAdapter(currentAdapter);
						gridView.setOnItemClickListener(facebookPhotoClickListener);
					} else {
						dismissProgressDialog();
					}
				}
			});
		}
	};

	/**
	 * Facebook photo selection, keyed by the source URL with the picture URL as thumbnail;
	 * position 0 is the back placeholder.
	 */
	private AdapterView.OnItemClickListener facebookPhotoClickListener = new OnItemClickListener() {
		@Override

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (position == 0) {
				onBackPressed();
				return;
			}
			
			FacebookPhoto photo = (FacebookPhoto) parent.getItemAtPosition(position);
			
			// The cell's image view is read only to log its scale type and size.
			ImageView img = (ImageView) view.findViewById(R.id.imageview_image);
			
			ScaleType scale = img.getScaleType();
			
			Log.d("MyApplication", "scale "+scale);
			
			Log.d("MyApplication", "w "+img.getWidth());
			Log.d("MyApplication", "h "+img.getHeight());
			
			if (!photo.isSelected() && (productId == Constants.ProductIds.thick_prints || productId  == Constants.ProductIds.magnetgram ||productId  == Constants.ProductIds.coasters || productId == 50 || productId == 49 || productId == 48)) {
				if (selectedPhotos.size() + passedPhotos.size() == maxImages) {
					Toast.makeText(ActivityImageUpload.this, R.string.max_image_count_exceed_thickprints_photo_select, Toast.LENGTH_SHORT).show();
					return;
				}
			}

			photo.setSelected(!photo.isSelected());

			if (photo.isSelected()) {
				int index = (selectedPhotos.size() + passedPhotos.size());
				photo.setIndexOfPhoto(index);

				selectedPhotos.put(photo.getSource(), new GenericPhoto(photo.getSource(), photo.getPicture(), photo.getWidth(), photo.getHeight(), 18, index));
			} else {
				final int photoIndex = photo.getIndexOfPhoto();

				selectedPhotos.remove(photo.getSource());
				decrementIndicesAbove(photoIndex);

				PhotoUploadAdapter adapter = (PhotoUploadAdapter) gridView.getAdapter();
				ArrayList<FacebookPhoto> photos = adapter.getItems();

				for (int i = 0; i < photos.size(); i++) {
					FacebookPhoto gridPhoto = photos.get(i);

					if (gridPhoto.getIndexOfPhoto() > photoIndex) {
						gridPhoto.setIndexOfPhoto(gridPhoto.getIndexOfPhoto() - 1);
					}
				}
			}

			updatePhotoCount(parent);
			AppLog.log(photo.getSource());
		}
	};

	/**
	 * Builds the Instagram list and the Photobucket handler during construction, before onCreate,
	 * so both exist for any later callback.
	 */
	public ActivityImageUpload() {
		
		instagramPhotos = new ArrayList<InstagramPhoto>();

		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				dismissProgressDialog();

				// The progress dialog is dismissed first for every message. 1 hides the login
				// dialog and shows the Photobucket album list; 3 shows an album's photos.
				switch (message.arg1) {
					case 1:
						findViewById(R.id.dialog_photobucket_login).setVisibility(View.GONE);
						Toast.makeText(ActivityImageUpload.this, "Login!", Toast.LENGTH_LONG).show();
						hidePhotoSourceView();
						// These grids are set straight on the view without updating
						// currentAdapter, so back navigation goes by whatever adapter was stored
						// before.
						gridView.setAdapter(new AlbumListAdapter(ActivityImageUpload.this, PhotobucketHelper.getAlbums()));
						gridView.setOnItemClickListener(photobucketAlbumClickListener);
						break;
					case 3:
						gridView.setAdapter(new PhotoBucketAdapter(ActivityImageUpload.this, PhotobucketHelper.getPhotos(), selectedPhotos, columnWidth));
						gridView.setOnItemClickListener(photobucketPhotoClickListener);
						break;
				}
			}
		};
	}

	/**
	 * Lists one Dropbox folder (null for the root) and shows its folders and thumbnailed files.
	 * backButton inserts a back cell at position 0 for subfolders.
	 */
	private void loadDropboxFolder(String path, boolean backButton) {
		showProgressDialog();

		Dropbox.loadFolder(this, path, new ResultCallback() {
			@Override
			public void onResult(boolean networkSuccess, String result) {
				dismissProgressDialog();

				if (networkSuccess) {
					try {
						JSONObject jsonResponse = new JSONObject(result);
						JSONArray photoArray = jsonResponse.optJSONArray("contents");

						if (photoArray != null) {
							ArrayList<DropboxEntry> entries = new ArrayList<DropboxEntry>();
							int photoArrayLength = photoArray.length();

							for (int i = 0; i < photoArrayLength; i++) {
								JSONObject entryObject = photoArray.optJSONObject(i);
								if (entryObject != null) {
									// Entries that are neither folders nor have a thumbnail are
									// dropped, so only browsable items appear.
									if (entryObject.optBoolean("is_dir") || entryObject.optBoolean("thumb_exists")){
										Log.i("getDropboxPath:", "entryJson:" + entryObject);
										entries.add(new DropboxEntry(entryObject));
									}
								}
							}

							hidePhotoSourceView();

							if (backButton) {
								// Inserted after filtering so the back cell is at position 0,
								// where dropboxClickListener expects it.
								entries.add(0, new DropboxEntry(false, false, null, null, null, 0, 0, false));
							}
							
							boolean dropboxSelected;
							
							// When PIO supplies the source list, the buttons are inflated without
							// fixed ids, so the label text identifies Dropbox; otherwise the id
							// from the static layout does. A reply for a source no longer selected
							// leaves the grid alone.
							if(PIO.getPhotoSources() != null) {
								dropboxSelected = ((TextView) selectedSourceView.findViewById(R.id.textview_photo_text)).getText().equals(getResources().getString(R.string.dropbox));
							} else {
								dropboxSelected = selectedSourceView.getId() == R.id.layout_dropbox;
							}
							
							if (dropboxSelected) {
								currentAdapter = new UploadGridAdapter(ActivityImageUpload.this, entries, selectedPhotos, columnWidth);
								gridView.setAdapter(currentAdapter);
								gridView.setOnItemClickListener(dropboxClickListener);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					AppLog.log("Error");
					errorView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Loads the user's recent Instagram media through the app server page by page, appending each
	 * page to instagramPhotos and refreshing one shared adapter.
	 */
	private void loadInstagramPhotos() {
		showProgressDialog();

		Bundle params = new Bundle();
		params.putString("access_token", Instagram.getAccessToken(this));

		// Cleared before the first request so that a reload does not repeat earlier photos.
		instagramPhotos.clear();
		
		RestClient.asyncGet(PIO.getServerUrl() + "/instagram/v1/users/self/media/recent", params, new ResultCallback() {
			@Override
			public void onResult(boolean networkSuccess, String result) {
				if (networkSuccess) {
					try {
						JSONObject jsonResponse = new JSONObject(result);
						JSONObject paginationObject = jsonResponse.optJSONObject("pagination");
						String nextRequest = null;

						// getString throws when next_url is absent; the empty catch leaves
						// nextRequest null, which ends the paging.
						if (paginationObject != null) {
							try {
								nextRequest = paginationObject.getString("next_url");
							} catch (Exception e) {
								// do nothing
							}
						}

						JSONObject metaObject = jsonResponse.optJSONObject("meta");

						if (metaObject != null) {
							int code = metaObject.optInt("code");

							// Only a meta code of 200 counts as success; any other code goes to
							// the error branch below.
							if (code == 200) {
								JSONArray dataArray = jsonResponse.optJSONArray("data");

								if (dataArray != null) {
									int dataArrayLength = dataArray.length();

									for (int i = 0; i < dataArrayLength; i++) {
										JSONObject photoObject = dataArray.optJSONObject(i);
										if (photoObject != null) {
											instagramPhotos.add(new InstagramPhoto(photoObject));
										}
									}
								}

								boolean instagramSelected = false;
								
								if(PIO.getPhotoSources() != null) {
									instagramSelected = ((TextView) selectedSourceView.findViewById(R.id.textview_photo_text)).getText().equals(getResources().getString(R.string.instagram));
								} else {
									instagramSelected = selectedSourceView.getId() == R.id.layout_instagram;
								}
								
								if (instagramSelected) {
									// The first page creates the adapter and hides the source
									// chooser; later pages reuse it through setItems and a
									// refresh, so the grid grows in place.
									if (gridView.getAdapter() == null || !(gridView.getAdapter() instanceof InstagramPhotoAdapter)) {
										currentAdapter = new InstagramPhotoAdapter(ActivityImageUpload.this, instagramPhotos, selectedPhotos, columnWidth);
										gridView.setAdapter(currentAdapter);
										dismissProgressDialog();
										hidePhotoSourceView();
									} else {
										((InstagramPhotoAdapter) currentAdapter).setItems(instagramPhotos);
										currentAdapter.notifyDataSetChanged();
									}

									if (gridView.getOnItemClickListener() == null || gridView.getOnItemClickListener() != instagramClickListener) {
										gridView.setOnItemClickListener(instagramClickListener);
									}

									// keep paging until there is no next page
									if (nextRequest != null) {
										// Passes this same callback with no parameters, so the
										// next page goes through the same parsing and may request
										// another page.
										RestClient.asyncGet(nextRequest, null, this);
									}
								}
							} else {
								String errorType = metaObject.optString("error_type");
								String errorMessage = metaObject.optString("error_message");

								// A token error triggers at most one re-authorization per source
								// click, since loginRetryCount is reset there. Any other error, or
								// a second token error, shows an alert with the server's error
								// type and message.
								if (errorType != null && errorType.equals("OAuthAccessTokenException") && loginRetryCount < 1) {
									loginRetryCount++;

									Instagram.authorize(ActivityImageUpload.this, new ResultCallback() {
										@Override
										public void onResult(boolean networkSuccess, String result) {
											if (networkSuccess) {
												loadInstagramPhotos();
											}
										}
									});
								}
								else {
									DialogUtil.showAlert(ActivityImageUpload.this, errorType, errorMessage, null, null);
								}
							}
						}
					} catch (JSONException e) {
						// On a parse failure the raw reply is logged, with "null" written for a
						// null reply.
						AppLog.logError("PictureApp", result + "");
						e.printStackTrace();
					}
				} else {
					errorView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Loads Flickr photos in one request and shows them if Flickr is still the chosen source. A
	 * stat other than "ok" leaves the grid unchanged.
	 */
	private void loadFlickrPhotos() {
		showProgressDialog();

		Flickr.loadPhotos(this, new ResultCallback() {
			@Override
			public void onResult(boolean networkSuccess, String result) {
				dismissProgressDialog();

				if (networkSuccess) {
					try {
						JSONObject jsonResponse = new JSONObject(result);
						String stat = jsonResponse.optString("stat");

						if ("ok".equals(stat)) {
							JSONObject photos = jsonResponse.optJSONObject("photos");

							if (photos != null) {
								JSONArray photoArray = photos.optJSONArray("photo");

								if (photoArray != null) {
									ArrayList<FlickrPhoto> flickrPhotos = new ArrayList<FlickrPhoto>();
									int photoArrayLength = photoArray.length();

									for (int i = 0; i < photoArrayLength; i++) {
										JSONObject photoObject = photoArray.optJSONObject(i);

										if (photoObject != null) {
											flickrPhotos.add(new FlickrPhoto(photoObject));
										}
									}

									hidePhotoSourceView();

									boolean flickrSelected;
									
									if(PIO.getPhotoSources() != null) {
										flickrSelected = ((TextView) selectedSourceView.findViewById(R.id.textview_photo_text)).getText().equals(getResources().getString(R.string.flickr));
									} else {
										flickrSelected = selectedSourceView.getId() == R.id.layout_flickr;
									}
									
									if (flickrSelected) {
										currentAdapter = new ImageUploadAdapter(ActivityImageUpload.this, flickrPhotos, selectedPhotos, columnWidth);
										gridView.setAdapter(currentAdapter);
										gridView.setOnItemClickListener(flickrClickListener);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					errorView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Loads the Picasa album list; taps on an album then go through picasaAlbumClickListener.
	 */
	private void loadPicasaPhotos() {
		showProgressDialog();

		PicasaHelper.loadAlbums(this, new ResultCallback() {
			@Override
			public void onResult(boolean networkSuccess, String result) {	
				dismissProgressDialog();

				if (networkSuccess) {
					// A reply starting with "Token invalid" clears the token and restarts through
					// onClickPicasa before any JSON is parsed.
					if (result != null && result.startsWith("Token invalid")) {
						PicasaHelper.setAccessToken(ActivityImageUpload.this, null);
						onClickPicasa(selectedSourceView);
						return;
					}
					
					try {
						JSONObject jsonResponse = new JSONObject(result);
						JSONObject feed = jsonResponse.optJSONObject("feed");

						if (feed != null) {
							JSONArray albumArray = feed.optJSONArray("entry");

							if (albumArray != null) {
								ArrayList<PicasaAlbum> albums = new ArrayList<PicasaAlbum>();
								int albumArrayLength = albumArray.length();
								
								for (int i = 0; i < albumArrayLength; i++) {
									JSONObject albumObject = albumArray.optJSONObject(i);
									if (albumObject != null) {
										albums.add(new PicasaAlbum(albumObject));
									}
								}

								hidePhotoSourceView();

								boolean picasaSelected;
								
								if(PIO.getPhotoSources() != null) {
									picasaSelected = ((TextView) selectedSourceView.findViewById(R.id.textview_photo_text)).getText().equals(getResources().getString(R.string.picasa));
								} else {
									picasaSelected = selectedSourceView.getId() == R.id.layout_picasa;
								}
								
								if (picasaSelected) {
									currentAdapter = new AlbumGridAdapter(ActivityImageUpload.this, albums, columnWidth);
									gridView.setAdapter(currentAdapter);
									gridView.setOnItemClickListener(picasaAlbumClickListener);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					AppLog.log("Could not connect to server");
					errorView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Fills one inflated source button with the icon, label and click action of its source.
	 * PHOTOBUCKET uses a literal label instead of a string resource, and a source without a case
	 * keeps the blank layout and has no click action.
	 */
	private void setupPhotoSourceView(View view, PIO.PhotoSource photoSource) {
		ImageView icon = (ImageView) view.findViewById(R.id.imageview_photo_icon);
		TextView text = (TextView) view.findViewById(R.id.textview_photo_text);

		// Width 0 with weight 1 makes the buttons in a row share its width equally.
		view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

		switch (photoSource) {
			case PHONE:
				icon.setImageResource(R.drawable.icon_phone_60);
				text.setText(R.string.phone);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickPhone(v);
					}
				});

				break;
			case FACEBOOK:
				icon.setImageResource(R.drawable.icon_facebook_60);
				text.setText(R.string.facebook);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickFacebook(v);
					}
				});

				break;
			case INSTAGRAM:
				icon.setImageResource(R.drawable.icon_instagram_60);
				text.setText(R.string.instagram);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickInstagram(v);
					}
				});

				break;
			case DROPBOX:
				icon.setImageResource(R.drawable.icon_dropbox_60);
				text.setText(R.string.dropbox);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickDropbox(v);
					}
				});

				break;
			case PICASA:
				icon.setImageResource(R.drawable.icon_picasa_60);
				text.setText(R.string.picasa);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickPicasa(v);
					}
				});

				break;
			case FLICKR:
				icon.setImageResource(R.drawable.icon_flickr_60);
				text.setText(R.string.flickr);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickFlickr(v);
					}
				});

				break;
			case PHOTOBUCKET:
				icon.setImageResource(R.drawable.icon_photobucket_60);
				text.setText("Photobucket");

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickPhotoBucket(v);
					}
				});

				break;
			default:
				break;
		}
	}

	private void showPhotoSourceView() {
		findViewById(R.id.scrollview_select_photos_from).setVisibility(View.VISIBLE);
	}

	private void hidePhotoSourceView() {
		findViewById(R.id.scrollview_select_photos_from).setVisibility(View.GONE);
	}

	/**
	 * Copies both maps into bundles under the same keys and starts the product's next screen for a
	 * result. At least one photo in either map is required; otherwise a toast appears and nothing
	 * starts.
	 */
	public void submitSelectedPhotos() {
		if (selectedPhotos.isEmpty() && passedPhotos.isEmpty()) {
			Toast.makeText(ActivityImageUpload.this, "Please select at least one image", Toast.LENGTH_SHORT).show();
			return;
		}

		Bundle photos = new Bundle();
		Set<String> keySet = selectedPhotos.keySet();
		for (String key : keySet) {
			photos.putParcelable(key, selectedPhotos.get(key));
		}
		
		Bundle preselectedPhotos = new Bundle();
		keySet = passedPhotos.keySet();
		for (String key : keySet) {
			preselectedPhotos.putParcelable(key, passedPhotos.get(key));
		}

		Intent intent = null;
		
		// These products go to the customization screen and the next group to the sticker book
		// screen. Coasters choose by type: 4 goes to the sticker book, 1 to customization, and any
		// other type starts nothing.
		if(
				productId == 57 || 
				productId == 58 ||
				productId == 43 || 
				productId == 41 ||
				productId == Constants.ProductIds.premium_metal_print || 
				productId == 47 || 
				productId == 42 || 
				productId == Constants.ProductIds.canvas || 
				productId == Constants.ProductIds.fleece_blanket || 
				productId == Constants.ProductIds.stds || 
				productId == Constants.ProductIds.tw ||
				productId == Constants.ProductIds.ukouva || 
				productId == Constants.ProductIds.ttp || 
				productId == 62
		) {
			intent = new Intent(ActivityImageUpload.this, ActivityCustomizeProduct.class);
		} else if (productId == 49 ||
				productId == 50 ||
				productId == 48 ||
				productId == Constants.ProductIds.thick_prints ||
				productId == Constants.ProductIds.metal_magnet ||
				productId == Constants.ProductIds.magnetgram) {
			intent = new Intent(ActivityImageUpload.this, ActivityStickerBook.class);
		} else if (productId == Constants.ProductIds.coasters) {
			int coastersProductType;
			// The cart item's type is used when present; otherwise the intent extra, whose default
			// of -1 matches neither branch.
			if (cartItem != null) {
				coastersProductType = cartItem.getProductType();
			} else {
				coastersProductType = getIntent().getIntExtra("product_coasters_type", -1);
			}
			
			if (coastersProductType == 4) {
				intent = new Intent(ActivityImageUpload.this, ActivityStickerBook.class);
			} else if (coastersProductType == 1) {
				intent = new Intent(ActivityImageUpload.this, ActivityCustomizeProduct.class);
			}			
		}

		if (intent != null) {
			// All original extras are copied, so the next screen sees the same product, variant or
			// cart data as this one.
			intent.putExtras(getIntent());
			intent.putExtra("photos", photos);
			intent.putExtra("preselectedPhotos", preselectedPhotos);
			// onActivityResult matches this request code.
			startActivityForResult(intent, 48059);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
		}
	}

	/**
	 * When the next screen ends with RESULT_OK, this one ends with RESULT_OK too, passing success
	 * up the chain; any other result keeps the user here to change the selection.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 48059:
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK);
					finish();
				}

				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Back closes overlays first, then steps back through grid levels in a fixed order, and leaves
	 * the screen only when nothing is left to unwind.
	 */
	@Override
	public void onBackPressed() {
		if (lessPhotosDialog.isShown()) {
			lessPhotosDialog.setVisibility(View.GONE);
		} else if (findViewById(R.id.item_coming_soon).getVisibility() == View.VISIBLE) {
			findViewById(R.id.item_coming_soon).setVisibility(View.GONE);
		}
		else if (currentAdapter instanceof UploadGridAdapter) {
			// With /a then /a/b entered the stack is [/a, /a/b]. Back pops to [/a] and reloads /a
			// with a back cell; the next back empties it and reloads the root without one; a
			// further back leaves the screen.
			if (!dropboxFolderStack.empty()) {
				dropboxFolderStack.pop();
				if (!dropboxFolderStack.empty()) {
					loadDropboxFolder(dropboxFolderStack.peek(), true);
				} else {
					loadDropboxFolder(null, false);
				}
			} else {
				super.onBackPressed();
			}
		} else {
			// savedFriendAlbumsAdapter holds a friend's album grid while that friend's photos are shown.
			// Restoring it brings back the album click handler.
			if (savedFriendAlbumsAdapter != null) {
				currentAdapter = savedFriendAlbumsAdapter;
				savedFriendAlbumsAdapter = null;

				gridView.setAdapter(currentAdapter);
				gridView.setOnItemClickListener(facebookAlbumPhotosClickListener);
				return;
			}
			// savedFriendsAdapter holds the friends list. It is shown as a single column with
			// search, so the grid is switched back from three columns.
			if (savedFriendsAdapter != null) {
				currentAdapter = savedFriendsAdapter;
				savedFriendsAdapter = null;

				if (gridView.getNumColumns() == 3) {
					gridView.setNumColumns(1);
					findViewById(R.id.relative_layout_search).setVisibility(View.VISIBLE);
					gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				}

				gridView.setAdapter(currentAdapter);
				gridView.setOnItemClickListener(facebookFriendClickListener);

				return;
			}
	
			// No saved level: leave the screen with the reverse slide animation.
			if (previousAdapter == null) {
				super.onBackPressed();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			} else {
				currentAdapter = previousAdapter;
				previousAdapter = null;

				// A one-column grid means the friend list was showing, so three columns come back
				// and the search bar is hidden again.
				if (gridView.getNumColumns() == 1) {
					gridView.setNumColumns(3);
					gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
					findViewById(R.id.relative_layout_search).setVisibility(View.GONE);
				}

				gridView.setAdapter(currentAdapter);

				// Reinstalls the matching album listener for a Facebook section grid or a Picasa
				// album grid; other adapters keep whatever listener the grid has.
				if (currentAdapter instanceof AlbumAdapter) {
					gridView.setOnItemClickListener(facebookSectionClickListener);
				} else if (currentAdapter instanceof AlbumGridAdapter) {
					gridView.setOnItemClickListener(picasaAlbumClickListener);
				}
			}
		}
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	public void onClickCancelPhotobucket(View view) {
		findViewById(R.id.dialog_photobucket_login).setVisibility(View.GONE);
	}

	@Override
	public void onClickClearText(View view) {
		searchEdit.setText("");
	}

	/**
	 * Dropbox source: resets the folder stack and retry count, shows the help note, then lists the
	 * root folder, authorizing first when no token is stored.
	 */
	public void onClickDropbox(View view) {
		if(selectedSourceView != null) {
			selectedSourceView.setSelected(false);
		}	
		selectedSourceView = view;
		selectedSourceView.setSelected(true);
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		findViewById(R.id.relative_layout_search).setVisibility(View.GONE);

		TextView helptext = (TextView) findViewById(R.id.item_help).findViewById(R.id.textview_help);
		helptext.setText(getResources().getString(R.string.drop_box_notification, getString(R.string.dropbox)));
		findViewById(R.id.item_help).setVisibility(View.VISIBLE);
		
		loginRetryCount = 0;

		dropboxFolderStack = new Stack<String>();
		
		if (Dropbox.getAccessToken(this) != null) {
			loadDropboxFolder(null, false);
		} else {
			Dropbox.authorize(this, new ResultCallback() {
				@Override
				public void onResult(boolean networkSuccess, String result) {
					if (networkSuccess) {
						boolean dropboxSelected;
						
						if(PIO.getPhotoSources() != null) {
							dropboxSelected = ((TextView) selectedSourceView.findViewById(R.id.textview_photo_text)).getText().equals(getResources().getString(R.string.dropbox));
						} else {
							dropboxSelected = selectedSourceView.getId() == R.id.layout_dropbox;
						}
						
						// After an authorization that succeeds, the root is listed only if the
						// user has not switched to another source meanwhile.
						if (dropboxSelected) {
							loadDropboxFolder(null, false);
						}
					} else {
						// show error view
						errorView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Facebook source: loads the user's own albums ("me") and shows them as section cells. Unlike
	 * the other sources, it changes neither the column count nor the search bar.
	 */
	public void onClickFacebook(View view) {
		if(selectedSourceView != null) {
			selectedSourceView.setSelected(false);
		}	
		selectedSourceView = view;
		selectedSourceView.setSelected(true);
		
		showProgressDialog();
		FacebookHelper.loadAlbums(this, "me", new ResultCallback() {
			@Override
			public void onResult(boolean networkSuccess, String response) {
				Log.d("FACEBOOK", "onRequestComplete ENTERED, networkSuccess: " + networkSuccess);
				if (networkSuccess) {
					dismissProgressDialog();
					hidePhotoSourceView();

					boolean facebookSelected;
					
					if(PIO.getPhotoSources() != null) {
						facebookSelected = ((TextView) selectedSourceView.findViewById(R.id.textview_photo_text)).getText().equals(getResources().getString(R.string.facebook));
					} else {
						facebookSelected = selectedSourceView.getId() == R.id.layout_facebook;
					}
					
					if (facebookSelected) {
						currentAdapter = new AlbumAdapter(ActivityImageUpload.this, FacebookHelper.albums, columnWidth, true);
						gridView.setAdapter(currentAdapter);
						gridView.setOnItemClickListener(facebookSectionClickListener);
					}
					
				} else {
					dismissProgressDialog();
				}
			}
		});
	}

	public void onClickFeatureProducts(View view) {
		Intent intent = new Intent(ActivityImageUpload.this, ActivityFeaturedProducts.class);
		startActivity(intent);
	}

	/**
	 * Flickr source: switches to the three-column grid, resets the retry count and loads photos,
	 * authorizing first when no token is stored.
	 */
	public void onClickFlickr(View view) {
		if(selectedSourceView != null) {
			selectedSourceView.setSelected(false);
		}	
		selectedSourceView = view;
		selectedSourceView.setSelected(true);
		
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		findViewById(R.id.relative_layout_search).setVisibility(View.GONE);
		
		loginRetryCount = 0;

		if (Flickr.getAccessToken(this) != null) {
			loadFlickrPhotos();
		} else {
			Flickr.authorize(this, new ResultCallback() {
				@Override
				public void onResult(boolean networkSuccess, String result) {
					if (networkSuccess) {
						boolean flickrSelected;
						
						if(PIO.getPhotoSources() != null) {
							flickrSelected = ((TextView) selectedSourceView.findViewById(R.id.textview_photo_text)).getText().equals(getResources().getString(R.string.flickr));
						} else {
							flickrSelected = selectedSourceView.getId() == R.id.layout_flickr;
						}
						
						if (flickrSelected) {
							loadFlickrPhotos();
						}
					} else {
						// show error view
						errorView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Toggles the soft keyboard, then picks a help text by productId. An unlisted product keeps
	 * the canvas text set first, and the bold title changes only for listed products.
	 */
	@Override
	public void onClickHelp(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

		TextView helptext = (TextView) findViewById(R.id.item_help).findViewById(R.id.textview_help);
		TextView helptextTop = (TextView) findViewById(R.id.item_help).findViewById(R.id.textview_help_bold);
		if (helptext != null) {
			helptext.setText(getString(R.string.help_text_canvas_select_photos));
			if (productId == 43) {
				helptext.setText(getString(R.string.help_text_canvas_select_photos));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == 47) {
				helptext.setText(getString(R.string.help_select_photo_acrilic_block));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == Constants.ProductIds.ukouva) {
				helptext.setText(getString(R.string.help_select_photo_wood_print));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == Constants.ProductIds.canvas) {
				helptext.setText(getString(R.string.help_select_photo_woven_blanket));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == 58) {
				helptext.setText(getString(R.string.help_select_photo_tablet_case));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == Constants.ProductIds.stds) {
				helptext.setText(getString(R.string.help_select_photo_shower_curtain));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == Constants.ProductIds.metal_magnet) {
				helptext.setText(getString(R.string.help_select_photo_metal_magnet));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == 57) {
				helptext.setText(getString(R.string.help_select_photo_phone_case));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == 48) {
				helptext.setText(getString(R.string.help_select_photo_tinybook));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == 50) {
				helptext.setText(getString(R.string.help_select_photo_minibook));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == Constants.ProductIds.fleece_blanket) {
				helptext.setText(getString(R.string.help_select_photo_fleece_blanket));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == Constants.ProductIds.ttp) {
				helptext.setText(getString(R.string.help_select_photo_beach_bag));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == Constants.ProductIds.tw) {
				helptext.setText(getString(R.string.help_select_photo_throw_pillow));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == 42) {
				helptext.setText(getString(R.string.help_select_photo_metal_print));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == 49) {
				helptext.setText(getString(R.string.help_select_photo_stickerbooks));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == Constants.ProductIds.premium_metal_print) {
				helptext.setText(getString(R.string.help_select_photo_acrylic_print));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == Constants.ProductIds.thick_prints) {
				helptext.setText(getString(R.string.help_select_photo_thick_prints));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == 41) {
				helptext.setText(getString(R.string.help_select_photo_frame_print));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == Constants.ProductIds.magnetgram) {
				helptext.setText(getString(R.string.help_select_photo_magnetgram));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == 62) {
				helptext.setText(getString(R.string.help_select_photo_mousepad));
				helptextTop.setText(getString(R.string.select_photos_title));
			} else if (productId == Constants.ProductIds.coasters) {
				helptext.setText(getString(R.string.help_select_photo_coasters));
				helptextTop.setText(getString(R.string.select_photos_title));
			}
		}
		findViewById(R.id.item_help).setVisibility(View.VISIBLE);
	}

	/**
	 * Instagram source: switches to the three-column grid, resets the retry count and loads
	 * photos, authorizing first when no token is stored.
	 */
	public void onClickInstagram(View view) {
		if(selectedSourceView != null) {
			selectedSourceView.setSelected(false);
		}	
		selectedSourceView = view;
		selectedSourceView.setSelected(true);
		
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		findViewById(R.id.relative_layout_search).setVisibility(View.GONE);
		
		loginRetryCount = 0;

		if (Instagram.getAccessToken(this) != null) {
			loadInstagramPhotos();
		} else {
			Instagram.authorize(this, new ResultCallback() {
				@Override
				public void onResult(boolean networkSuccess, String result) {
					// A failed authorization leaves the screen as it is, with no error overlay.
					if (networkSuccess) {
						boolean instagramSelected;
						
						if(PIO.getPhotoSources() != null) {
							instagramSelected = ((TextView) selectedSourceView.findViewById(R.id.textview_photo_text)).getText().equals(getResources().getString(R.string.instagram));
						} else {
							instagramSelected = selectedSourceView.getId() == R.id.layout_instagram;
						}
						
						if (instagramSelected) {
							loadInstagramPhotos();
						}
					}
				}
			});
		}
	}

	/**
	 * Reads the Photobucket credentials and logs in on a worker thread. The handler gets 1 on
	 * success and 0 on failure.
	 */
	public void onClickLoginPhotobucket(View view) {
		final String username = ((EditText) findViewById(R.id.edittext_pb_user)).getText().toString();
		final String password = ((EditText) findViewById(R.id.edittext_pb_pass)).getText().toString();

		showProgressDialog();

		Thread thread = new Thread() {
			@Override
			public void run() {
				boolean loggedIn = PhotobucketHelper.login(ActivityImageUpload.this, username, password);

				Message message = new Message();

				if (loggedIn)
					message.arg1 = 1;
				else
					message.arg1 = 0;

				handler.sendMessage(message);
			}
		};

		thread.start();
	}

	/**
	 * For these products, fewer photos than maxImages opens a confirm dialog instead of
	 * submitting; for example 2 chosen of 4 shows both numbers and a continue button for 2. Other
	 * products, or a full count, submit at once.
	 */
	public void onClickNext(View view) {
		if (selectedPhotos.size() + passedPhotos.size() < maxImages && (productId == 57 || productId == 58 || productId == 43 || productId == 41 || productId == Constants.ProductIds.premium_metal_print || productId == 47 || productId == 42 || productId == Constants.ProductIds.fleece_blanket || productId == Constants.ProductIds.canvas || productId == Constants.ProductIds.stds || productId == Constants.ProductIds.tw || productId == Constants.ProductIds.ukouva || productId == Constants.ProductIds.ttp || productId == 62 || productId == Constants.ProductIds.coasters)) {
			TextView textLowRes = (TextView) lessPhotosDialog.findViewById(R.id.textview_low_res);
			textLowRes.setText(getString(R.string.less_photos, selectedPhotos.size() + passedPhotos.size(), maxImages));
			ButtonFontLight buttonYes = (ButtonFontLight) lessPhotosDialog.findViewById(R.id.button_yes);
			buttonYes.setText(getString(R.string.continue_with, selectedPhotos.size() + passedPhotos.size()));
			lessPhotosDialog.setVisibility(View.VISIBLE);
		} else 	submitSelectedPhotos();
	}

	public void onClickNo(View view) {
		lessPhotosDialog.setVisibility(View.GONE);
	}

	@Override
	public void onClickOk(View view) {
		if (errorView.isShown()) {
			errorView.setVisibility(View.GONE);
		}

		super.onClickOk(view);
	}

	/**
	 * Phone source: switches to the three-column grid and starts the gallery query; the cursor
	 * arrives in onLoadFinished.
	 */
	public void onClickPhone(View view) {
		if (selectedSourceView != null) {
			selectedSourceView.setSelected(false);
		}
		
		selectedSourceView = view;
		selectedSourceView.setSelected(true);
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		findViewById(R.id.relative_layout_search).setVisibility(View.GONE);
		
		// initLoader reuses an existing loader with this id, so forceLoad makes it query again on
		// each tap.
		getSupportLoaderManager().initLoader(161, null, this).forceLoad();
		
	}

	/**
	 * Photobucket source: with a token, loads albums on a worker thread and sends 1 only when that
	 * succeeds; without a token, shows the login dialog.
	 */
	public void onClickPhotoBucket(View view) {
		if(selectedSourceView != null) {
			selectedSourceView.setSelected(false);
		}
		
		selectedSourceView = view;
		selectedSourceView.setSelected(true);

		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		findViewById(R.id.relative_layout_search).setVisibility(View.GONE);
		
		if (PhotobucketHelper.getAuthToken() != null) {
			showProgressDialog();

			Thread thread = new Thread() {
				@Override
				public void run() {
					boolean loaded = PhotobucketHelper.loadAlbums();

					// A failed load sends no message, so the progress dialog stays until another
					// message arrives.
					if (loaded) {
						Message message = new Message();
						message.arg1 = 1;
						handler.sendMessage(message);
					}
				}
			};

			thread.start();
		} else {
			findViewById(R.id.dialog_photobucket_login).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picasa source: switches to the three-column grid, shows the help note with the Picasa name,
	 * resets the retry count and loads albums, authorizing first when no token is stored.
	 */
	public void onClickPicasa(View view) {
		if(selectedSourceView != null) {
			selectedSourceView.setSelected(false);
		}
		
		selectedSourceView = view;
		selectedSourceView.setSelected(true);
		
		gridView.setNumColumns(3);
		gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		findViewById(R.id.relative_layout_search).setVisibility(View.GONE);

		TextView helptext = (TextView) findViewById(R.id.item_help).findViewById(R.id.textview_help);
		helptext.setText(getResources().getString(R.string.drop_box_notification, getString(R.string.picasa)));
		findViewById(R.id.item_help).setVisibility(View.VISIBLE);
		
		loginRetryCount = 0;

		if (PicasaHelper.getAuthToken(this) != null) {
			loadPicasaPhotos();
		} else {
			PicasaHelper.authorize(this, new ResultCallback() {
				@Override
				public void onResult(boolean networkSuccess, String response) {
					if (networkSuccess) {
						boolean picasaSelected;
						
						if(PIO.getPhotoSources() != null) {
							picasaSelected = ((TextView) selectedSourceView.findViewById(R.id.textview_photo_text)).getText().equals(getResources().getString(R.string.picasa));
						} else {
							picasaSelected = selectedSourceView.getId() == R.id.layout_picasa;
						}
						
						if (picasaSelected) {
							loadPicasaPhotos();
						}
					} else {
						AppLog.log("Could not authorize Picasa");
						errorView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	public void onClickShoppingCart(View view) {
		Intent intent = new Intent(ActivityImageUpload.this, ActivityShoppingCart.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
	}

	/**
	 * Confirms the less-photos dialog: submits the shorter selection, then hides the dialog.
	 */
	public void onClickYes(View view) {
		submitSelectedPhotos();
		lessPhotosDialog.setVisibility(View.GONE);
	}

	/**
	 * Sets up the screen: new selection maps, source buttons, product id and photo limit, passed
	 * photos, restored selections, the count label and the search filter. The maps must exist
	 * before anything reads them, and the limit must be known before the count label and the
	 * single or multi view are chosen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_upload);
		setBehindContentView(R.layout.side_menu);

		errorView = findViewById(R.id.dialog_please_try_again);

		// New maps on each create, so a selection left in the static fields by an earlier instance
		// is discarded.
		selectedPhotos = new LinkedHashMap<String, GenericPhoto>();
		passedPhotos = new LinkedHashMap<String, GenericPhoto>();

		if (PIO.getPhotoSources() != null) {
			if (PIO.getPhotoSources().size() > 0) {
				LinearLayout dummy1 = (LinearLayout) findViewById(R.id.dummy_1);
				LinearLayout dummy2 = (LinearLayout) findViewById(R.id.dummy_2);
				dummy1.removeAllViews();
				dummy2.removeAllViews();
				
				if(PIO.getPhotoSources().size() < 4) {
					dummy2.setVisibility(View.GONE);
				}
				
				LayoutInflater layoutInflater = LayoutInflater.from(ActivityImageUpload.this);

				// Lays out at most six sources in two rows. Indices 0 and 1 go to the first row,
				// index 2 to the second only when there are exactly four sources, and 3 onward to
				// the second. So 3 sources give 3+0, 4 give 2+2, 5 give 3+2, and 6 or more give
				// 3+3.
				for (int i = 0; i < PIO.getPhotoSources().size() && i <=5; i++) {
					View view = layoutInflater.inflate(R.layout.item_photo_source, null);
					setupPhotoSourceView(view, PIO.getPhotoSources().get(i));
					if (i < 2) {
						dummy1.addView(view);
					}
					if ( i == 2) {
						if (PIO.getPhotoSources().size() == 4) {
							dummy2.addView(view);
						} else {
							dummy1.addView(view);
						}
					}
					if ( i > 2) {
						dummy2.addView(view);
					}
				}
			}
		}

		Intent intent = getIntent();

		// A product extra marks a fresh order; without it the screen reads a cart_item extra
		// instead.
		String productJson = getIntent().getStringExtra("product");
		if (productJson != null) {

			try {
				Product product = new Product(new JSONObject(productJson));
				productId = product.getId();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			cartItem = getIntent().getParcelableExtra("cart_item");
			productId = cartItem.getProductId();

			// For a cart edit the limit comes from the stored customization: the subimage count of
			// its first entry for these products, the first plus the second entry for tw, the
			// product type for coasters, or the variant's maxImages for the rest.
			if(
					productId == 57 || 
					productId == 58 || 
					productId == 43 || 
					productId == 41 || 
					productId == Constants.ProductIds.premium_metal_print || 
					productId == 47 || 
					productId == 42 || 
					productId == Constants.ProductIds.fleece_blanket || 
					productId == Constants.ProductIds.canvas || 
					productId == Constants.ProductIds.stds || 
					productId == Constants.ProductIds.ukouva || 
					productId == Constants.ProductIds.ttp || 
					productId == 62
			) {
				try {
					String customizeProductJson = cartItem.getCustomizeProductStringArray().get(0);
					if (customizeProductJson != null) {
						maxImages = new CustomizeProduct(customizeProductJson).getSubimages().size();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// front and background images both count
			else if (productId == Constants.ProductIds.tw) {
				try {
					String customizeProductJson = cartItem.getCustomizeProductStringArray().get(0);
					if (customizeProductJson != null) {
						maxImages = new CustomizeProduct(customizeProductJson).getSubimages().size();
					}
					// Index 1 holds the background customization, whose subimages add to the count
					// from index 0.
					String customizeProductBackgroundJson = cartItem.getCustomizeProductStringArray().get(1);
					if (customizeProductBackgroundJson != null) {
						maxImages += new CustomizeProduct(customizeProductBackgroundJson).getSubimages().size();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (productId == Constants.ProductIds.coasters) {
				// For coasters the product type itself is the limit.
				maxImages = cartItem.getProductType();
			} else {
				try {
					maxImages = new ProductVariant(new JSONObject(cartItem.getProductVariantString())).getMaxImages();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// A second pass reads the same limits from intent extras. An extra that is present
		// overrides the cart value, and an absent one leaves it.
		if (productId == 57 || productId == 58 || productId == 43 || productId == 41 || productId == Constants.ProductIds.premium_metal_print || productId == 47 || productId == 42 || productId == Constants.ProductIds.fleece_blanket || productId == Constants.ProductIds.canvas || productId == Constants.ProductIds.stds || productId == Constants.ProductIds.ukouva || productId == Constants.ProductIds.ttp || productId == 62) {
			String customizeProductJson = intent.getStringExtra("customize_product");
			if (customizeProductJson != null) {
				try {
					maxImages = new CustomizeProduct(new JSONObject(customizeProductJson)).getSubimages().size();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		// front and background images both count
		else if (productId == Constants.ProductIds.tw) {
			String customizeProductJson = intent.getStringExtra("customize_product");
			if (customizeProductJson != null) {
				try {
					maxImages = new CustomizeProduct(new JSONObject(customizeProductJson)).getSubimages().size();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			String customizeProductBackgroundJson = intent.getStringExtra("customize_product_background");
			if (customizeProductBackgroundJson != null) {
				try {
					maxImages += new CustomizeProduct(new JSONObject(customizeProductBackgroundJson)).getSubimages().size();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (productId == Constants.ProductIds.coasters) {
			// the coaster type is the number of images
			int coasterType = intent.getIntExtra("product_coasters_type", 0);
			// The extra defaults to 0, which keeps any limit taken from the cart.
			if (coasterType != 0) {
				maxImages = coasterType;
			}
		}
		else {
			// Every other product takes its limit from the variant's maxImages when the extra is
			// present.
			String productVariantJson = intent.getStringExtra("product_variant");
			if (productVariantJson != null) {
				try {
					maxImages = new ProductVariant(new JSONObject(productVariantJson)).getMaxImages();
					Log.i("Dev-Log", "productVariant:" + productVariantJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Null URLs are skipped and use no index, so [u1, null, u2] gives u1 index 0 and u2 index
		// 1. A repeated URL replaces its earlier entry with the later index.
		String[] urls = PIO.getImageUrls();
		if (urls != null) {
			int count = 0;
			for (String url : urls) {
				if (url != null) {
					passedPhotos.put(url, new GenericPhoto(url, url, 0, 0, 16, count));
					count++;
				}
			}
		}
		
		// When uploads are disabled the screen submits at once, before the photos bundle below is
		// merged, so only passed photos can go forward.
		if(!PIO.isCanUseUpload()) {
			submitSelectedPhotos();
		}

		// A photos bundle in the intent restores earlier selections under their original keys,
		// indices included.
		if (intent != null) {
			Bundle photos = intent.getBundleExtra("photos");
			if (photos != null) {
				Set<String> keys = photos.keySet();
				for (String key : keys) {
					selectedPhotos.put(key, (GenericPhoto) photos.getParcelable(key));
				}
			}
		}
		
		picNumText = (TextViewFontLight) findViewById(R.id.textview_pic_num);
		// Null parent: only the label is set, since the grid is not looked up yet.
		updatePhotoCount(null);

		gridView = (GridViewAnim) findViewById(R.id.gridview_product);

		showPhotoSourceView();

		// A limit above 1 shows the multi-photo view; 1 or less, 0 included, shows the
		// single-photo view.
		if (maxImages > 1) {
			findViewById(R.id.multiphoto).setVisibility(View.VISIBLE);
			findViewById(R.id.singlephoto).setVisibility(View.GONE);
		} else {
			findViewById(R.id.multiphoto).setVisibility(View.GONE);
			findViewById(R.id.singlephoto).setVisibility(View.VISIBLE);
		}

		lessPhotosDialog = findViewById(R.id.dialog_less_photos);
		searchEdit = (EditText) findViewById(R.id.edittext_search1);
		// Filtering runs only while the grid shows the Facebook friend list; other adapters ignore
		// typed text.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (gridView.getAdapter() instanceof FacebookFriendsAdapter)
					((FacebookFriendsAdapter) gridView.getAdapter()).getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
	}

	/**
	 * Queries external image content for id, file path and bucket name, with no selection filter,
	 * newest first by date taken.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		showPhoneImages(loader, cursor);
	}

	/**
	 * When the cursor goes away, the grid drops the adapter and listener that depended on it.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		gridView.setAdapter(null);
		gridView.setOnItemClickListener(null);
	}

	@Override
	protected void onPause() {
		// Cleared so a pending Facebook retry from onResume does not start a poll while paused.
		isActivityActive = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float dips = 56 * dm.density;
		// Splits the screen width minus 56 dp into three columns: at 1080 px and density 3.0,
		// (1080 - 168) / 3 gives 304 px. It is set before any later adapter is built, so new grids
		// get the current width.
		columnWidth = (int) ((dm.widthPixels - dips) / 3);
		gridView.setColumnWidth(columnWidth);

		// The album load is retried only when Facebook was chosen through the static layout id,
		// the source chooser is still visible and a session token exists.
		if (selectedSourceView != null && selectedSourceView.getId() == R.id.layout_facebook && findViewById(R.id.scrollview_select_photos_from).getVisibility() == View.VISIBLE) {
			if (FacebookSession.getActiveSession() != null && FacebookSession.getActiveSession().getAccessToken() != null) {
				Handler handler = new Handler();
				// Waits 1.5 s, then starts one poll thread unless one is already running or the
				// activity is paused.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isActivityActive && facebookPollThread == null) {
							facebookPollThread = new Thread(new Runnable() {
								@Override
								public void run() {
									boolean success = false;
									Thread currentThread = Thread.currentThread();

									// Loops until the UI call is posted or facebookPollThread no
									// longer points at this thread, sleeping 200 ms each pass.
									while (!success && currentThread == facebookPollThread) {
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										
										try {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													onClickFacebook(selectedSourceView);
												}
											});
											success = true;
										} catch (Exception e) {
											// retried on the next pass
										}
									}
									
									// Cleared on exit so that a later resume can start a new poll.
									facebookPollThread = null;
								}
							});
							
							facebookPollThread.start();
						}
					}
				}, 1500);
			}
		}
	}
}
