/*
 * Tests each photo source of ActivityImageUpload against the server's data. The sources are the
 * phone gallery, read through a content provider registered under MediaStore's authority, plus
 * Facebook, Instagram, Flickr, Picasa, Photobucket and Dropbox. Each test taps a source and waits
 * for the expected adapter class and count, then clicks into deeper levels. Back cells and back
 * presses must return the earlier adapter instance. Other tests cover albums reloading on resume
 * after a failed load, a late answer for a source no longer chosen being dropped, and expired or
 * revoked tokens leading to a new sign-in.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import print.io.social.Instagram;
import print.io.social.SignIn;
import server.StandInServer;
import unnamed.Album;
import unnamed.AlbumAdapter;
import unnamed.AlbumGridAdapter;
import unnamed.AlbumListAdapter;
import unnamed.CursorPhotoAdapter;
import unnamed.DropboxEntry;
import unnamed.FacebookFriend;
import unnamed.FacebookFriendsAdapter;
import unnamed.FacebookPhoto;
import unnamed.ImageUploadAdapter;
import unnamed.PhonePhoto;
import unnamed.PhotoBucketAdapter;
import unnamed.PhotoGridAdapter;
import unnamed.PhotoUploadAdapter;
import unnamed.InstagramPhotoAdapter;
import unnamed.PicasaHelper;
import unnamed.R;
import unnamed.UploadGridAdapter;

public class ImageUploadSourcesTest extends PhotoTestBase {

	/** The host's gallery: MediaStore's images are the files named in paths. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can fill it before Robolectric creates the provider; query reads it
		 * on every call.
		 */
		static String[] paths;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Each row is the position, the path and the name Camera, in projection order;
			// MatrixCursor.addRow throws if the projection does not have exactly three columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < paths.length; i++) {
				cursor.addRow(new Object[] {i, paths[i], "Camera"});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneGalleryShowsItsPhotosWithThePassedOneFirst() throws Exception {
		File beach = new File(StandInServer.DATA, "photos/me/Beach");
		Gallery.paths = new String[] {new File(beach, "sand.jpg").getAbsolutePath(), new File(beach, "shells.png").getAbsolutePath(),
				new File(beach, "waves.jpg").getAbsolutePath()};
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// The third path is passed in and put first, so it heads the grid pinned, followed by the
		// others in gallery order.
		PIO.setImageUrls(new String[] {Gallery.paths[2]});
		PIO.setPassedImageFirstInPhotoSources(true);
		open(57, 3);

		tap(R.id.layout_phone);
		waitForGrid(CursorPhotoAdapter.class, 3);
		ArrayList<PhonePhoto> photos = ((CursorPhotoAdapter) adapter()).getItems();
		assertEquals(Gallery.paths[2], photos.get(0).getPath());
		assertTrue(photos.get(0).isPinned());
		assertEquals(Gallery.paths[0], photos.get(1).getPath());

		click(1);
		assertEquals(1, photos.get(1).getIndexOfPhoto());
		// The passed photo holds index 0, so clicking position 1 gives index 1 and a count of 2 of
		// 3.
		assertTrue(countText(), countText().startsWith("2/3"));
	}

	@Test
	public void facebookAlbumsFriendsAndPhotosGoBackLevelByLevel() throws Exception {
		open(57, 3);
		tap(R.id.layout_facebook);
		// Covers load after the names, so the wait covers both the first and the last album.
		waitFor("album covers", () -> grid.getAdapter() instanceof AlbumAdapter && ((Album) adapter().getItem(5)).getCoverUrl() != null
				&& ((Album) adapter().getItem(0)).getCoverUrl() != null);
		String[] names = {"Photos Of Me", "Photos Of Friends", "Beach", "City", "Garden", "Greenhouse"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((Album) adapter().getItem(i)).getName());
		}
		AlbumAdapter sections = (AlbumAdapter) adapter();

		click(0); // my 7 photos; the back cell goes first
		waitForGrid(PhotoUploadAdapter.class, 8);
		// The back cell sits at position 0 with id -1, and clicking it must restore the same
		// AlbumAdapter instance rather than a new one.
		assertEquals("-1", ((FacebookPhoto) adapter().getItem(0)).getId());
		click(0);
		assertEquals(sections, adapter());

		click(1);
		waitForGrid(FacebookFriendsAdapter.class, 3);
		EditText search = (EditText) activity.findViewById(R.id.edittext_search1);
		search.setText("tur"); // matches a word of the name
		waitFor("filtered friends", () -> adapter().getCount() == 1);
		assertEquals("Alan Turing", ((FacebookFriend) adapter().getItem(0)).getName());
		search.setText("");
		waitFor("all friends", () -> adapter().getCount() == 3);
		FacebookFriendsAdapter friends = (FacebookFriendsAdapter) adapter();

		click(0); // Ada Lovelace's albums, after the back cell
		waitForGrid(AlbumAdapter.class, 2);
		// A friend's albums also start with a back cell, so their one album sits at position 1.
		assertEquals("Holiday", ((Album) adapter().getItem(1)).getName());
		AlbumAdapter friendAlbums = (AlbumAdapter) adapter();
		click(1);
		waitForGrid(PhotoUploadAdapter.class, 3);

		click(0);
		assertEquals(friendAlbums, adapter());
		click(0);
		assertEquals(friends, adapter());
		activity.onBackPressed();
		assertEquals(sections, adapter());
		activity.onBackPressed();
		// Each back cell and back press climbs one level; a back press at the top level finishes
		// the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void facebookAlbumsReopenOnResumeAfterAFailedLoad() throws Exception {
		open(57, 3);
		// This first sign-in stores the token that the second activity reuses.
		tap(R.id.layout_facebook); // signs in
		waitFor("albums", () -> grid.getAdapter() instanceof AlbumAdapter);

		ActivityController<ActivityImageUpload> again = Robolectric.buildActivity(ActivityImageUpload.class, cartItemIntent(57, 3)).setup();
		activity = again.get();
		// The helpers read the activity and grid fields, so both must point at the new activity.
		grid = (GridView) activity.findViewById(R.id.gridview_product);
		PIO.setServerUrl(server.getUrl().replaceAll(":\\d+$", ":1")); // nothing listens there
		tap(R.id.layout_facebook);
		Thread.sleep(300); // the refused album request leaves the sources on screen
		shadowOf(Looper.getMainLooper()).idle();
		PIO.setServerUrl(server.getUrl());
		again.pause().resume();
		// With the server restored, pause and resume must retry the albums; idleFor moves the main
		// looper's clock on by 1600 ms so delayed work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		waitFor("albums on resume", () -> grid.getAdapter() instanceof AlbumAdapter);
	}

	@Test
	public void instagramFlickrPicasaAndPhotobucketListTheirPhotos() throws Exception {
		open(57, 3);
		tap(R.id.layout_instagram); // signs in, then reads pages of 3 until there is no next_url
		waitForGrid(InstagramPhotoAdapter.class, 7);

		tap(R.id.layout_flickr);
		waitForGrid(ImageUploadAdapter.class, 7);

		tap(R.id.layout_picasa);
		waitForGrid(AlbumGridAdapter.class, 4);
		click(0);
		waitForGrid(PhotoGridAdapter.class, 4); // back cell and Beach's 3 photos

		tap(R.id.layout_photobucket);
		View login = activity.findViewById(R.id.dialog_photobucket_login);
		assertEquals(View.VISIBLE, login.getVisibility());
		((EditText) activity.findViewById(R.id.edittext_pb_user)).setText("pat");
		((EditText) activity.findViewById(R.id.edittext_pb_pass)).setText("secret");
		activity.onClickLoginPhotobucket(null);
		waitForGrid(AlbumListAdapter.class, 4);
		// A successful sign-in hides the login dialog and shows the album list.
		assertEquals(View.GONE, login.getVisibility());
		click(1);
		waitForGrid(PhotoBucketAdapter.class, 2); // City
	}

	@Test
	public void dropboxOpensFoldersInPlaceAndBackGoesUpOneFolder() throws Exception {
		open(57, 3);
		tap(R.id.layout_dropbox);
		waitForGrid(UploadGridAdapter.class, 3);
		// The root listing has no back cell, so Garden is the third of three entries.
		assertEquals("/Garden", entry(2).getPath());

		click(2); // a back cell, the folder, the image; the text file has no thumbnail
		waitFor("Garden", () -> adapter().getCount() == 3 && "/Garden/rose.jpg".equals(entry(2).getPath()));
		assertTrue(entry(1).isDirectory());
		click(1);
		waitFor("Greenhouse", () -> adapter().getCount() == 2 && "/Garden/Greenhouse/fern.png".equals(entry(1).getPath()));

		// Back climbs one folder, not out of the screen; only back at the root finishes it.
		activity.onBackPressed();
		waitFor("Garden again", () -> adapter().getCount() == 3 && "/Garden/rose.jpg".equals(entry(2).getPath()));
		click(0);
		waitFor("the root, with no back cell", () -> "/Beach".equals(entry(0).getPath()));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aListingForASourceNoLongerSelectedIsDropped() throws Exception {
		open(57, 3);
		tap(R.id.layout_dropbox);
		waitForGrid(UploadGridAdapter.class, 3);
		Object shown = grid.getAdapter();
		SignIn.setToken(activity, "flickr", "revoked"); // Flickr's answer will show nothing
		tap(R.id.layout_dropbox);
		tap(R.id.layout_flickr);
		for (int i = 0; i < 25; i++) { // both answers come in
			// Twenty-five rounds of idling and 20 ms sleeps give both background answers time to
			// arrive.
			shadowIdle();
			Thread.sleep(20);
		}
		// The repeat Dropbox answer arrives after Flickr was chosen and is dropped, and Flickr's
		// empty answer shows nothing, so the first adapter stays.
		assertSame(shown, grid.getAdapter());
	}

	@Test
	public void instagramSignsInAgainOnceOnAnExpiredTokenThenAlerts() throws Exception {
		open(57, 3);
		SignIn.setToken(activity, "instagram", "expired");
		tap(R.id.layout_instagram);
		waitForGrid(InstagramPhotoAdapter.class, 7);
		// One expired token costs one new sign-in, after which the stored token differs.
		assertNotEquals("expired", Instagram.getAccessToken(activity));

		SignIn.setToken(activity, "instagram", "expired");
		// With a zero lifetime the fresh token fails too, so after its single retry the screen
		// shows an alert titled with the error type.
		server.setTokenLifetime(0); // the new token is no better
		tap(R.id.layout_instagram);
		waitFor("the alert", () -> "OAuthAccessTokenException".equals(String.valueOf(alertTitle())));
	}

	@Test
	public void picasaTokenInvalidClearsTheTokenAndSignsInAgain() throws Exception {
		open(57, 3);
		PicasaHelper.setAccessToken(activity, "revoked");
		tap(R.id.layout_picasa);
		waitForGrid(AlbumGridAdapter.class, 4);
		assertNotNull(PicasaHelper.getAuthToken(activity));
		// A revoked Picasa token is cleared, and the new sign-in stores a different token.
		assertNotEquals("revoked", PicasaHelper.getAuthToken(activity));
	}

	private DropboxEntry entry(int position) {
		return (DropboxEntry) adapter().getItem(position);
	}

	private static CharSequence alertTitle() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown yet.
		return alert == null ? null : shadowOf(alert).getTitle();
	}

	private static void shadowIdle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
