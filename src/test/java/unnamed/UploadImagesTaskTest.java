/*
 * Runs UploadImagesTask against a StandInServer with cart items saved and read back as
 * ShoppingCart JSON, then checks the OrderItems it builds: upload count, SKU, quantity, preview
 * URL and export JSON whose layers point at uploaded photo copies. Each product ID takes its own
 * branch in how copies expand into orders and images, and two start indices let a run resume
 * part-way. A failure reaches the error handler as a what-0 message, cancels the task and clears
 * ActivityShoppingCart.uploadTask, which run and assertFails set first and stop resets after each
 * test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import print.io.ActivityShoppingCart;
import print.io.Constants;
import print.io.PIO;
import print.io.ShopFixture;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.network.RestClient;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadImagesTaskTest {

	/**
	 * Passed to setProgressHandler and expected as the what of progress messages; it must differ
	 * from 0, which marks errors.
	 */
	private static final int PROGRESS = 7;

	private StandInServer server;
	private Context context;
	/** {what, arg1, arg2} of every message the handler got: progress is PROGRESS, errors 0. */
	private final List<int[]> messages = new ArrayList<int[]>();
	private Handler handler;
	/** A product picture the shop serves: a preview that is not uploaded again. */
	private String remotePreview;

	@Before
	public void start() throws Exception {
		server = new StandInServer();
		PIO.setServerUrl(server.getUrl());
		remotePreview = server.getUrl() + "/shop-files/images/photo-sand.png";
		context = RuntimeEnvironment.getApplication();
		// Messages arrive through the main looper, so they are recorded only when that looper
		// runs.
		handler = new Handler(Looper.getMainLooper(), m -> messages.add(new int[] { m.what, m.arg1, m.arg2 }));
	}

	@After
	public void stop() {
		server.stop();
		// Clears the shared static and the log stream so state from one test cannot reach the
		// next.
		ActivityShoppingCart.uploadTask = null;
		ShadowLog.stream = null;
	}

	/** A populated slot whose photo's local copy holds content (null: no local copy). */
	private CustomizeProductSubimage slot(int quantity, String content) throws Exception {
		// The slot's rectangle matches the photo's 300x400 size.
		CustomizeProductSubimage s = new CustomizeProductSubimage(0, 0, 300, 400);
		s.populated = true;
		s.matrix = new Matrix();
		s.quantity = quantity;
		s.photo = new GenericPhoto("content://phone/photo", null, 300, 400, 16, 0);
		if (content != null) {
			// The local copy is written as <imageId>.jpg in the external Pictures dir, where the
			// task finds the bytes it uploads.
			File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			Files.write(new File(dir, s.photo.getImageId() + ".jpg").toPath(), content.getBytes(StandardCharsets.UTF_8));
		}
		return s;
	}

	/** A saved design (CustomizeProduct JSON) with one slot per quantity, each photo uploadable. */
	private String design(int... quantities) throws Exception {
		CustomizeProductSubimage[] slots = new CustomizeProductSubimage[quantities.length];
		for (int i = 0; i < slots.length; i++) {
			// Every slot gets a local copy, so every photo is uploadable.
			slots[i] = slot(quantities[i], "photo " + quantities[i]);
		}
		return design(slots);
	}

	private static String design(CustomizeProductSubimage... slots) throws Exception {
		CustomizeProduct p = new CustomizeProduct("layout", 600, 400, "",
				new ProductBuildInfo(new JSONObject("{\"Type\":\"IMAGE\",\"X1\":0,\"Y1\":0,\"X2\":600,\"Y2\":400}")),
				new ProductBuildInfo(new JSONObject("{\"Type\":\"DESIGN\",\"Width\":600,\"Height\":400}")));
		// Explicit scale of 1; a design saved without one reads back as 0.
		p.setGlobalScale(1);
		p.getSubimages().addAll(Arrays.asList(slots));
		return p.toJson().toString();
	}

	/**
	 * Every item has quantity 2 and price 9.5; the designs become its customize strings, and
	 * colour 0xFF336699 is what exports show as #336699.
	 */
	private static CartItem item(int productId, int productType, String preview, String variant, String... designs) {
		return new CartItem(productId, "Product " + productId, preview, "", 2, 9.5, new ArrayList<String>(Arrays.asList(designs)),
				"{}", variant, 0xFF336699, -1, productType);
	}

	private static String variant(String sku) {
		// Minimal variant JSON: a Sku and a nested price.
		return "{\"Sku\":\"" + sku + "\",\"Price\":{\"Price\":4.5}}";
	}

	/** The cart as the side menu saves and reads it back. */
	private static ArrayList<CartItem> saved(CartItem... items) {
		// Round trip through the cart's JSON so the task sees items as read back from storage, not
		// the objects built here.
		ShoppingCart cart = new ShoppingCart();
		for (CartItem i : items) {
			cart.addItem(i);
		}
		return ShoppingCart.fromJson(cart.toString()).getItems();
	}

	/** Starts the task as the cart's upload task and waits for it to finish. */
	private ArrayList<OrderItem> run(UploadImagesTask task) throws Exception {
		// Set before execute, since the task clears this field when it fails.
		ActivityShoppingCart.uploadTask = task;
		task.setErrorHandler(handler);
		task.execute();
		return await(task);
	}

	private ArrayList<OrderItem> await(UploadImagesTask task) throws Exception {
		ShopFixture.await("the upload task", 60000, () -> task.getStatus() == AsyncTask.Status.FINISHED);
		// A cancelled task gives null here because get() would throw CancellationException.
		return task.isCancelled() ? null : task.get();
	}

	private int uploads() {
		// Counts the "POST files" requests the shop logged since this test's server started.
		return Collections.frequency(server.getShop().requests(), "POST files");
	}

	private static JSONObject export(OrderItem order, int image) throws Exception {
		return new JSONObject(order.getImages().get(image).getExportJson());
	}

	private static String layerUri(JSONObject export, int layer) throws Exception {
		// URI in the settings of the first sub-layer inside top-level layer number layer.
		return export.getJSONArray("layers").getJSONObject(layer).getJSONArray("layers").getJSONObject(0)
				.getJSONObject("settings").getString("uri");
	}

	@Test
	public void uploadsPhotosAndSavedPreviewThenBuildsTheOrder() throws Exception {
		// A real variant from the server's catalogue for US, USD and English.
		String variant = RestClient.getProductVariants(Constants.ProductIds.SHOWER_CURTAIN, "US", "USD", "en", context)
				.getVariants().get(0).toString();
		// A preview saved on disk is uploaded, unlike remotePreview, which the server already
		// serves.
		File preview = new File(context.getFilesDir(), Constants.PREF_SAVED_IMAGES_PATH + "/preview.jpg");
		preview.getParentFile().mkdirs();
		Files.write(preview.toPath(), "preview".getBytes(StandardCharsets.UTF_8));
		UploadImagesTask task = new UploadImagesTask(
				saved(item(Constants.ProductIds.SHOWER_CURTAIN, 0, preview.getPath(), variant, design(1, 1))), context);
		task.setProgressHandler(PROGRESS, handler);

		ArrayList<OrderItem> orders = run(task);

		// Two photo slots plus the local preview make three uploads.
		assertEquals(3, uploads());
		assertEquals(1, orders.size());
		OrderItem order = orders.get(0);
		assertEquals(2, order.getQuantity());
		assertEquals(new JSONObject(variant).getString("Sku"), order.getSku());
		assertEquals(1, order.getImages().size());
		String previewUrl = order.getImages().get(0).getUrl();
		// The preview URL now points at the server and serves the bytes written to disk.
		assertTrue(previewUrl, previewUrl.startsWith(server.getUrl()));
		assertArrayEquals("preview".getBytes(StandardCharsets.UTF_8), read(previewUrl));

		// both image layers now point at the uploaded copies of the photos
		JSONObject export = export(order, 0);
		assertEquals("#336699", export.getJSONObject("settings").getString("color"));
		for (int layer = 0; layer < 2; layer++) {
			assertArrayEquals("photo 1".getBytes(StandardCharsets.UTF_8), read(layerUri(export, layer)));
		}
		// Each slot's photo is uploaded separately, so the two layers get different URIs though
		// their bytes are the same.
		assertFalse(layerUri(export, 0).equals(layerUri(export, 1)));

		// one progress message on attaching, one per photo; the last is capped at the total
		assertEquals(3, messages.size());
		assertArrayEquals(new int[] { PROGRESS, 2, 2 }, messages.get(2));
		// getProgress counts the preview upload too and reaches 3, while the message's arg1 stops
		// at the total of 2.
		assertEquals(3, task.getProgress());
	}

	private static byte[] read(String url) throws Exception {
		// Reads the whole body served at the URL.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void eachProductBranchExpandsItsCopies() throws Exception {
		ArrayList<OrderItem> orders = run(new UploadImagesTask(saved(
				item(Constants.ProductIds.SPLIT_CART_PRODUCT, 0, remotePreview, variant("SPLIT"), design(2, 3)),
				item(Constants.ProductIds.PER_SUBIMAGE_PRODUCT, 0, remotePreview, variant("PER"), design(2, 3)),
				item(Constants.ProductIds.MULTI_TYPE_PRODUCT, 4, remotePreview, variant("COASTER4"), design(2)),
				item(Constants.ProductIds.MULTI_TYPE_PRODUCT, 1, remotePreview, variant("COASTER1"), design(1)),
				item(Constants.ProductIds.BLANK_BACK_PRODUCT, 0, remotePreview, variant("PILLOW"), design(1), "")), context));

		// 2 photos for the split item, 2 for the per-subimage item and one each for the two
		// coaster items and the pillow; remotePreview is never uploaded.
		assertEquals(7, uploads());
		// the split item became one item per photo, its quantity the photo's
		assertEquals(6, orders.size());
		int[] quantities = { 2, 3, 2, 2, 2, 2 };
		int[] images = { 1, 1, 5, 2, 4, 2 };
		for (int i = 0; i < orders.size(); i++) {
			assertEquals(quantities[i], orders.get(i).getQuantity());
			assertEquals(images[i], orders.get(i).getImages().size());
			// Every order's first image is the shop-served preview, whatever the branch.
			assertEquals(remotePreview, orders.get(i).getImages().get(0).getUrl());
		}
		// Both split orders keep the item's SKU.
		assertEquals("SPLIT", orders.get(1).getSku());
		// per-subimage: a one-photo design per subimage, repeated for its quantity, indices running on
		OrderItem per = orders.get(2);
		assertEquals(4, per.getImages().get(4).getIndex());
		// Each per-subimage design holds a single layer.
		assertEquals(1, export(per, 1).getJSONArray("layers").length());
		assertFalse(layerUri(export(per, 1), 0).equals(layerUri(export(per, 2), 0)));
		// blank back: a plain canvas in the item's colour at the print size after the front
		JSONObject canvas = export(orders.get(5), 1);
		assertEquals(1, orders.get(5).getImages().get(1).getIndex());
		assertEquals("canvas", canvas.getString("name"));
		assertEquals("#336699", canvas.getJSONObject("settings").getString("color"));
		// The width is stored as a string: the design's 600.
		assertEquals("600", canvas.getJSONObject("settings").getString("width"));
		// A canvas has no layers key at all.
		assertFalse(canvas.has("layers"));
	}

	@Test
	public void resumesOnlyTheFirstItemAtItsIndex() throws Exception {
		// per-subimage item: startIndex counts its one-photo designs; the third holds quantity 3
		ArrayList<OrderItem> orders = run(new UploadImagesTask(saved(
				item(Constants.ProductIds.PER_SUBIMAGE_PRODUCT, 0, remotePreview, variant("PER"), design(1, 2, 3))), context, 3, 1));
		// Designs before the resume point are not uploaded again: one request for the resumed
		// design's photo.
		assertEquals(1, uploads());
		assertEquals(3, orders.get(0).getImages().size());

		// plain item: subimageStartIndex counts its photos; the item after it uploads everything
		UploadImagesTask task = new UploadImagesTask(saved(
				item(Constants.ProductIds.SHOWER_CURTAIN, 0, remotePreview, variant("PLAIN"), design(1, 1, 1)),
				item(Constants.ProductIds.PER_SUBIMAGE_PRODUCT, 0, remotePreview, variant("PER"), design(1, 1))), context, 2, 3);
		task.setProgressHandler(PROGRESS, handler);
		// Progress starts at 3 from the resume indices, before anything runs.
		assertEquals(3, task.getProgress());
		orders = run(task);
		// Counted since server start: 1 from the first run, 1 for the plain item's remaining photo
		// and 2 for the following item, which starts from scratch.
		assertEquals(1 + 1 + 2, uploads());
		JSONObject export = export(orders.get(0), 0);
		// A photo before the resume point keeps its original content URI, while the resumed one
		// points at the server.
		assertEquals("content://phone/photo", layerUri(export, 1));
		assertTrue(layerUri(export, 2).startsWith(server.getUrl()));
		assertEquals(2, orders.get(1).getImages().size());
		// 3 at the start plus 3 uploads in this run.
		assertEquals(6, task.getProgress());

		// a later split item and a later design start at their first photo
		orders = run(new UploadImagesTask(saved(item(Constants.ProductIds.PER_SUBIMAGE_PRODUCT, 0, remotePreview, variant("A"), design(1, 1)),
				item(Constants.ProductIds.PER_SUBIMAGE_PRODUCT, 0, remotePreview, variant("B"), design(1, 1))), context, 2, 1));
		// The second item starts at its first design, so both of its images are present.
		assertEquals(2, orders.get(1).getImages().size());
		run(new UploadImagesTask(saved(
				item(Constants.ProductIds.SHOWER_CURTAIN, 0, remotePreview, variant("PLAIN"), design(1, 1), design(1, 1))), context, 1, 2));
		// 4 from the runs above, then 3 in each of the last two.
		assertEquals(4 + 3 + 3, uploads());
	}

	/** Runs the task in place, as its background thread would, expecting a failed upload. */
	private void assertFails(UploadImagesTask task) {
		// Calls the task's steps directly on the test thread, without execute.
		ActivityShoppingCart.uploadTask = task;
		task.setErrorHandler(handler);
		task.onPreExecute();
		// buildOrderItems returns null when the upload fails.
		assertNull(task.buildOrderItems());
		// Idles the looper so the error message posted to the handler is delivered and recorded.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(task.isCancelled());
		assertNull(ActivityShoppingCart.uploadTask);
	}

	@Test
	public void threeFailedUploadsTellTheErrorHandlerAndDropTheTask() throws Exception {
		// an empty local copy: the shop refuses it (400) three times
		assertFails(new UploadImagesTask(saved(
				item(Constants.ProductIds.SHOWER_CURTAIN, 0, remotePreview, variant("P"), design(slot(1, "")))), context));
		// Three refused attempts at the one photo.
		assertEquals(3, uploads());
		assertEquals(1, messages.size());
		// what 0 marks the error message.
		assertEquals(0, messages.get(0)[0]);

		// the photo goes up, but the saved preview is missing: three failed attempts again
		File missing = new File(context.getFilesDir(), Constants.PREF_SAVED_IMAGES_PATH + "/gone.jpg");
		assertFails(new UploadImagesTask(saved(
				item(Constants.ProductIds.SHOWER_CURTAIN, 0, missing.getPath(), variant("P"), design(1))), context));
		// One more upload for the photo; the preview attempts add no request because the file is
		// missing.
		assertEquals(4, uploads());
		assertEquals(2, messages.size());
	}

	@Test
	public void aDesignOrVariantThatCannotBeParsedFailsTheTask() throws Exception {
		// The first design string is not JSON.
		assertFails(new UploadImagesTask(saved(
				item(Constants.ProductIds.SHOWER_CURTAIN, 0, remotePreview, variant("P"), "not json", design(1))), context));
		// The second item's variant is not JSON; the valid first item does not rescue the task.
		assertFails(new UploadImagesTask(saved(item(Constants.ProductIds.SHOWER_CURTAIN, 0, remotePreview, variant("A"), design(1)),
				item(Constants.ProductIds.SHOWER_CURTAIN, 0, remotePreview, "not json", design(1))), context));
		assertEquals(2, messages.size());
	}

	@Test
	public void cancelledOrEmptyCartGivesNoOrder() throws Exception {
		UploadImagesTask task = new UploadImagesTask(saved(
				item(Constants.ProductIds.SHOWER_CURTAIN, 0, remotePreview, variant("P"), design(1, 1, 1))), context);
		// cancelled on the task's thread when it logs the first photo as uploaded: the next photo is not sent
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				if (line.endsWith("File uploaded")) {
					task.cancel(false);
				}
			}
		};
		task.execute();
		await(task);
		assertEquals(1, uploads());
		// Progress stays 0 even though one photo went up.
		assertEquals(0, task.getProgress());

		// designs without photos: nothing counted, no order
		assertNull(run(new UploadImagesTask(saved(
				item(Constants.ProductIds.SHOWER_CURTAIN, 0, remotePreview, variant("P"), design(new CustomizeProductSubimage[0]), "")), context)));
		// Still 1: no new upload was sent.
		assertEquals(1, uploads());
	}
}
