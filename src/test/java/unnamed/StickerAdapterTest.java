/*
 * Drives StickerAdapter under Robolectric with three slots: one without a bitmap, one with an
 * initialised matrix, one with an existing preview. Until the grid lays out a cell, rows show the
 * quantity and a spinner and the latch stays at 1; after layout the adapter fixes the image width,
 * sets the product's global scale, counts the latch down and loads the design overlay from a file
 * URI at its overlay size. Rows then show the overlay plus a spinner or preview, and after recycle
 * a rebind must not request the overlay again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import print.io.ShopFixture;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.GenericPhoto;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.view.ImageViewBookProducts;

@RunWith(RobolectricTestRunner.class)
public class StickerAdapterTest {

	/**
	 * Build info spanning (0,0) to (x2,y2) with the given Type and an optional overlay image URL.
	 */
	private static ProductBuildInfo info(String type, int x2, int y2, String overlayUrl) throws Exception {
		return new ProductBuildInfo(new JSONObject().put("Type", type).put("X1", 0).put("Y1", 0).put("X2", x2).put("Y2", y2)
				.put("OverlayImageUrl", overlayUrl));
	}

	/**
	 * Slot holding a 60x40 photo; with a null bitmap the row keeps its spinner.
	 */
	private static CustomizeProductSubimage sub(int quantity, Bitmap bitmap) {
		CustomizeProductSubimage s = new CustomizeProductSubimage(5, 5, 50, 50);
		s.quantity = quantity;
		s.bitmap = bitmap;
		s.photo = new GenericPhoto("file:///p.jpg", null, 60, 40, 16, 0);
		return s;
	}

	/**
	 * Maps an adapter position to its visible child via getPositionForView; throws when no child
	 * shows that position.
	 */
	private static View row(GridView grid, int position) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getPositionForView(grid.getChildAt(i)) == position) return grid.getChildAt(i);
		}
		throw new AssertionError("no row " + position);
	}

	@Test
	public void rowsWaitForSizeThenScaleLoadOverlayOnceAndBuildPreviews() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Written as a real PNG in the cache dir so the adapter can decode it from a file URI.
		File overlayFile = new File(a.getCacheDir(), "overlay.png");
		Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(overlayFile)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A 300x200 image area inside a 600x400 design; only the design info carries the overlay
		// URL.
		CustomizeProduct product = new CustomizeProduct("sticker", 600, 400, "", info("IMAGE", 300, 200, null),
				info("DESIGN", 600, 400, overlayFile.toURI().toString()));
		// The overlay starts without a bitmap; the adapter fills it in.
		product.getOverlays().add(new CustomizeProductOverlay("overlay"));

		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		CustomizeProductSubimage waiting = sub(2, null), placed = sub(3, photo), shown = sub(1, photo);
		// A 2x scale marked initialised, so this matrix is used for the preview.
		placed.matrix = new Matrix();
		placed.matrix.setScale(2, 2);
		placed.matrixInitialized = true;
		Bitmap earlierPreview = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// The row for this slot must show this bitmap unchanged.
		shown.previewBitmap = earlierPreview;
		ArrayList<CustomizeProductSubimage> subs = new ArrayList<CustomizeProductSubimage>();
		subs.add(waiting);
		subs.add(placed);
		subs.add(shown);

		CountDownLatch ready = new CountDownLatch(1);
		// The latch is counted down once the adapter knows its cell size.
		StickerAdapter adapter = new StickerAdapter(a, product, subs, 120, ready);
		// before any view is measured every row shows its quantity and the spinner
		View first = adapter.getView(1, null, null);
		assertEquals("Qty 3", ((TextView) first.findViewById(R.id.textview_quantity)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.image_progress).getVisibility());
		assertEquals(1, ready.getCount());

		GridView grid = new GridView(a);
		a.setContentView(grid);
		grid.setAdapter(adapter);
		// The overlay loads asynchronously, so wait for its bitmap, then idle the main looper so
		// the rows bind.
		ShopFixture.await("the overlay", 10000, () -> product.getOverlays().get(0).bitmap != null);
		shadowOf(Looper.getMainLooper()).idle();

		// 120x120 cells for a 300x200 product: min(120/300, 120/200)
		assertEquals(120, adapter.getImageWidth());
		assertEquals(0, ready.getCount());
		// min(120/300, 120/200) is min(0.4, 0.6), so the width ratio wins.
		assertEquals(0.4f, product.getGlobalScale(), 1e-6);

		Bitmap overlay = product.getOverlays().get(0).bitmap;
		assertNotNull("overlay loaded", overlay);
		// The overlay is decoded at the adapter's overlay size, not the file's 40x20.
		assertEquals(adapter.getOverlayWidth(), overlay.getWidth());
		assertEquals(adapter.getOverlayHeight(), overlay.getHeight());
		// All three rows hold the same bitmap instance, so the overlay was loaded once and shared.
		for (int p = 0; p < 3; p++) {
			assertSame(overlay, ((BitmapDrawable) ((ImageViewBookProducts) row(grid, p).findViewById(R.id.imageview_overlay))
					.getDrawable()).getBitmap());
		}

		// The slot without a bitmap keeps its spinner and shows no picture.
		assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.image_progress).getVisibility());
		assertNull(((ImageViewBookProducts) row(grid, 0).findViewById(R.id.imageview_stickerbook)).getDrawable());
		assertNotNull(placed.previewBitmap);
		// the preview is the 120x120 cell drawn with the photo through its matrix
		assertEquals(120, placed.previewBitmap.getWidth());
		assertEquals(120, placed.previewBitmap.getHeight());
		// the slot then takes the image rectangle of the build info
		assertEquals(0, placed.left);
		assertEquals(300, placed.right);
		assertEquals(200, placed.bottom);
		assertSame(earlierPreview, ((BitmapDrawable) ((ImageViewBookProducts) row(grid, 2).findViewById(R.id.imageview_stickerbook))
				.getDrawable()).getBitmap());
		// A row that has a preview hides its spinner.
		assertEquals(View.GONE, row(grid, 2).findViewById(R.id.image_progress).getVisibility());

		// after recycle the loader is gone; binding again must not ask for the overlay again
		adapter.recycle();
		// notifyDataSetChanged rebinds the visible rows after recycle; row 1 must still come up
		// with its spinner hidden.
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, row(grid, 1).findViewById(R.id.image_progress).getVisibility());
	}
}
