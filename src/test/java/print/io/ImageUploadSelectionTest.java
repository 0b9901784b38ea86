/*
 * Tests how ActivityImageUpload numbers, caps and hands on the selected photos, using
 * PhotoTestBase to open it from a cart item whose layout has a given slot count. Photos are picked
 * by tapping a source and clicking grid positions. For capped products the count label reads
 * selected/maximum. Selection indices stay contiguous from 0, and photos passed in through PIO
 * take the first indices. Next either asks about too few photos or starts the next screen with
 * grid picks in the "photos" bundle and passed photos in "preselectedPhotos".
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import print.io.beans.GenericPhoto;
import unnamed.DropboxEntry;
import unnamed.InstagramPhoto;
import unnamed.PhotoGridAdapter;
import unnamed.InstagramPhotoAdapter;
import unnamed.PicasaPhoto;
import unnamed.AlbumGridAdapter;
import unnamed.ImageUploadAdapter;
import unnamed.R;
import unnamed.UploadGridAdapter;

public class ImageUploadSelectionTest extends PhotoTestBase {

	@Test
	public void selectionNumbersStayContiguousAndCappedProductsStopAtTheMaximum() throws Exception {
		// Coasters are a capped product, so with four slots a fifth pick is refused.
		open(Constants.ProductIds.coasters, 4); // four different photos on four coasters
		tap(R.id.layout_instagram);
		waitForGrid(InstagramPhotoAdapter.class, 7);
		List<InstagramPhoto> photos = ((InstagramPhotoAdapter) adapter()).getItems();
		click(0);
		click(1);
		click(2);
		// Picks 0, 1, 2 get indices 0, 1, 2; dropping pick 1 moves photo 2 down from index 2 to 1,
		// so the indices stay 0..n-1.
		click(1);
		assertEquals(0, photos.get(0).getIndexOfPhoto());
		assertEquals(1, photos.get(2).getIndexOfPhoto());
		assertEquals("2/4 photos selected", countText());

		click(3);
		click(4);
		click(5);
		// Picks 3 and 4 reach 4 of 4, so photo 5 stays unselected and the cap toast shows.
		assertFalse(photos.get(5).isSelected());
		assertEquals(activity.getString(R.string.max_image_count_exceed_thickprints_photo_select), ShadowToast.getTextOfLatestToast());
		assertEquals("4/4 photos selected", countText());

		tap(R.id.layout_flickr);
		waitForGrid(ImageUploadAdapter.class, 7);
		tap(R.id.layout_instagram); // a new grid for the same photos
		waitFor("Instagram again", () -> grid.getAdapter() instanceof InstagramPhotoAdapter && adapter().getCount() == 7);
		// Switching away and back builds a new adapter with new items, yet photo 2 is still
		// selected at index 1, so the selection outlives the grid.
		InstagramPhoto again = (InstagramPhoto) adapter().getItem(2);
		assertTrue(again.isSelected());
		assertEquals(1, again.getIndexOfPhoto());

		activity.onClickNext(null);
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ActivityStickerBook.class.getName(), next.intent.getComponent().getClassName());
		// Four coasters filled means no question: Next goes straight to the sticker book with
		// indices 0 to 3.
		assertEquals(Arrays.asList(0, 1, 2, 3), indices(next.intent.getBundleExtra("photos")));
	}

	@Test
	public void deselectingRenumbersOnlyTheSelectionsAfterThePassedPhotos() throws Exception {
		// One passed photo takes index 0, so grid picks start at 1.
		PIO.setImageUrls(new String[] {"http://host.example/passed.jpg"});
		open(57, 5);
		tap(R.id.layout_picasa);
		waitForGrid(AlbumGridAdapter.class, 4);
		// Position 0 of the Picasa list is the first album; its grid has a back cell at 0 and
		// three photos.
		click(0);
		waitForGrid(PhotoGridAdapter.class, 4);
		click(1);
		click(2);
		click(3);
		click(1);
		List<PicasaPhoto> photos = ((PhotoGridAdapter) adapter()).getPhotos();
		// Picks at positions 1, 2 and 3 get indices 1, 2, 3. Dropping the first renumbers the
		// others from 2 and 3 to 1 and 2, while the passed photo keeps 0. The count is 1 passed +
		// 2 picks = 3 of 5.
		assertEquals(1, photos.get(2).getIndexOfPhoto());
		assertEquals(2, photos.get(3).getIndexOfPhoto());
		assertEquals("3/5 photos selected", countText());

		// Going back and reopening the album rebuilds the photos, which must take their selection
		// and index from what was saved.
		activity.onBackPressed();
		click(0);
		waitFor("Beach again", () -> grid.getAdapter() instanceof PhotoGridAdapter && adapter() != null
				&& ((PicasaPhoto) adapter().getItem(3)).isSelected());
		assertEquals(2, ((PicasaPhoto) adapter().getItem(3)).getIndexOfPhoto());
		assertFalse(((PicasaPhoto) adapter().getItem(1)).isSelected());

		activity.onClickNext(null);
		// Three of five slots are filled, so Next only asks, and Yes confirms.
		activity.onClickYes(null);
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(1, 2), indices(next.getBundleExtra("photos")));
		assertEquals(Arrays.asList(0), indices(next.getBundleExtra("preselectedPhotos")));
	}

	@Test
	public void onlyTheListedProductsAreCappedAndMetalMagnetsShowNoMaximum() throws Exception {
		open(Constants.ProductIds.metal_magnet, 0);
		// Metal magnets show a plain count with no maximum.
		assertEquals("0 photos selected", countText());

		open(57, 1);
		tap(R.id.layout_flickr);
		waitForGrid(ImageUploadAdapter.class, 7);
		click(0);
		click(1);
		// Product 57 is not in the capped list, so two picks against one slot are allowed with no
		// toast.
		assertEquals("2/1 photos selected", countText());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sourcesComeFromPioWithPassedPhotosPreselectedAndUploadOffSubmitsAtOnce() throws Exception {
		PIO.setPhotoSources(Arrays.asList(PIO.PhotoSource.PHONE, PIO.PhotoSource.FACEBOOK, PIO.PhotoSource.INSTAGRAM,
				PIO.PhotoSource.DROPBOX));
		// The null entry is skipped, leaving two passed photos, hence 2/3 below.
		PIO.setImageUrls(new String[] {"http://host.example/a.jpg", null, "http://host.example/b.jpg"});
		open(57, 3);
		LinearLayout first = (LinearLayout) activity.findViewById(R.id.dummy_1);
		LinearLayout second = (LinearLayout) activity.findViewById(R.id.dummy_2);
		// The four chosen sources are split into two rows of two, in the order given.
		assertEquals(Arrays.asList("Phone", "Facebook"), labels(first));
		assertEquals(Arrays.asList("Instagram", "Dropbox"), labels(second));
		assertEquals("2/3 photos selected", countText());
		// The second child of the second row is Dropbox, whose listing uses UploadGridAdapter.
		second.getChildAt(1).performClick();
		waitForGrid(UploadGridAdapter.class, 3);

		PIO.setPhotoSources(Arrays.asList(PIO.PhotoSource.values()));
		open(57, 3);
		first = (LinearLayout) activity.findViewById(R.id.dummy_1);
		second = (LinearLayout) activity.findViewById(R.id.dummy_2);
		assertEquals(Arrays.asList("Phone", "Facebook", "Instagram"), labels(first));
		// All six sources split three and three.
		assertEquals(Arrays.asList("Dropbox", "Picasa", "Flickr"), labels(second));

		PIO.setCanUseUpload(false);
		open(57, 3);
		// With upload off the screen submits at once on opening, carrying the two passed photos as
		// indices 0 and 1.
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Arrays.asList(0, 1), indices(next.getBundleExtra("preselectedPhotos")));
	}

	@Test
	public void nextAsksAboutFewerPhotosThenCarriesThePhotosAndExtrasOn() throws Exception {
		PIO.setImageUrls(new String[] {"http://host.example/a.jpg"});
		JSONArray slots = new JSONArray().put(new JSONObject()).put(new JSONObject());
		Intent intent = cartItemIntent(57, 3).putExtra("customize_product", new JSONObject().put("subimages", slots).toString())
				.putExtra("selected_color", -1);
		// The layout extra has two slots, so one passed photo leaves the selection short.
		open(intent); // the layout extra's two slots win over the cart item's three

		activity.onClickNext(null);
		View dialog = activity.findViewById(R.id.dialog_less_photos);
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertEquals(activity.getString(R.string.less_photos, 1, 2),
				((TextView) dialog.findViewById(R.id.textview_low_res)).getText().toString());
		// Next only shows the question with less_photos(1, 2); nothing starts until Yes.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		activity.onClickYes(null);
		assertEquals(View.GONE, dialog.getVisibility());
		IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(48059, next.requestCode);
		assertEquals(ActivityCustomizeProduct.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(-1, next.intent.getIntExtra("selected_color", 0));
		assertTrue(next.intent.hasExtra("cart_item"));
		// No grid picks were made, so the photos bundle is empty and the one passed photo rides in
		// preselectedPhotos.
		assertTrue(next.intent.getBundleExtra("photos").isEmpty());
		assertEquals(Arrays.asList(0), indices(next.intent.getBundleExtra("preselectedPhotos")));
	}

	@Test
	public void nextRefusesAnEmptySelectionAndRoutesOneCoasterToTheEditor() throws Exception {
		open(Constants.ProductIds.coasters, 1);
		activity.onClickYes(null);
		// Yes with nothing selected refuses with a toast and starts nothing.
		assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		PIO.setImageUrls(new String[] {"http://host.example/a.jpg"});
		open(Constants.ProductIds.coasters, 1);
		// One passed photo fills the single coaster, so Next skips the question and opens the
		// editor.
		activity.onClickNext(null);
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ActivityCustomizeProduct.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aRecycledSelectedCellLosesItsShadeAsTheBackOrAnUploadedCell() throws Exception {
		open(57, 3);
		PicasaPhoto photo = new PicasaPhoto(new JSONObject());
		photo.setSelected(true);
		PhotoGridAdapter photos = new PhotoGridAdapter(activity, new ArrayList<PicasaPhoto>(Arrays.asList(photo)),
				new LinkedHashMap<String, GenericPhoto>(), 100);
		// In the Picasa adapter position 0 is the back cell and position 1 holds the selected
		// photo. Redrawing the photo's view as the back cell must hide the shade and the number.
		assertShadeHidden(photos.getView(0, photos.getView(1, null, grid), grid));

		DropboxEntry selected = new DropboxEntry(false, false, "/a.txt", null, null, 0, 0, false);
		selected.setSelected(true);
		UploadGridAdapter entries = new UploadGridAdapter(activity, new ArrayList<DropboxEntry>(Arrays.asList(selected,
				new DropboxEntry(false, false, "/b.txt", null, "2", 0, 0, true))), new LinkedHashMap<String, GenericPhoto>(), 100);
		// The second entry is built with its last flag set, and drawing it into the selected first
		// entry's recycled view must leave the shade hidden too.
		assertShadeHidden(entries.getView(1, entries.getView(0, null, grid), grid));
	}

	private static void assertShadeHidden(View cell) {
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.imageview_shade_overlay).getVisibility());
		assertEquals(View.INVISIBLE, cell.findViewById(R.id.textview_image_num).getVisibility());
	}

	private static List<Integer> indices(Bundle photos) {
		List<Integer> indices = new ArrayList<Integer>();
		for (String key : photos.keySet()) {
			indices.add(((GenericPhoto) photos.getParcelable(key)).getIndexOfPhoto());
		}
		// Bundle keys come in no fixed order, so the indices are sorted before comparing.
		Collections.sort(indices);
		return indices;
	}

	private static List<String> labels(LinearLayout row) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < row.getChildCount(); i++) {
			// Each child of a source row holds its label in textview_photo_text.
			labels.add(((TextView) row.getChildAt(i).findViewById(R.id.textview_photo_text)).getText().toString());
		}
		return labels;
	}
}
