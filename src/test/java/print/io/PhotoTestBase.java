/*
 * Shared setup for the ActivityImageUpload tests. Before each test it starts a new server from
 * ShopFixture and resets PIO's photo sources, passed images, upload flag and passed-first flag,
 * and clears the Facebook session. These are static and would otherwise carry over between tests.
 * open starts the activity from a cart item intent and keeps the activity and its grid in fields,
 * which tap, click, adapter and countText then use. Network answers come from other threads, so
 * waitFor and waitForGrid wait on the main looper within a limit of 10000.
 */
package print.io;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import print.io.beans.cart.CartItem;
import server.StandInServer;
import unnamed.FacebookSession;

/** Starts the stand-in server and opens ActivityImageUpload the way the cart opens it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhotoTestBase {

	protected StandInServer server;
	protected ActivityImageUpload activity;
	protected GridView grid;

	@Before
	public void startServer() throws Exception {
		// Only the fixture's server is kept; stopServer stops it after each test.
		server = new ShopFixture().server;
		PIO.setPhotoSources(null);
		PIO.setImageUrls(null);
		PIO.setCanUseUpload(true);
		PIO.setPassedImageFirstInPhotoSources(false);
		FacebookSession.setActiveSession(null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A cart item of the product whose saved layout has maxImages slots (coasters: that type). */
	static Intent cartItemIntent(int productId, int maxImages) throws JSONException {
		JSONArray slots = new JSONArray();
		for (int i = 0; i < maxImages; i++) {
			slots.put(new JSONObject());
		}
		ArrayList<String> layouts = new ArrayList<String>(Arrays.asList(new JSONObject().put("subimages", slots).toString()));
		// maxImages is both the slot count of the saved layout and the cart item's last argument,
		// so the two always agree.
		CartItem item = new CartItem(productId, "Product", null, null, 1, 10, layouts, null, "{}", 0, 0, maxImages);
		// Empty selection lists mean the cart item starts with nothing selected.
		item.setSelectedPhotosJson(new ArrayList<String>());
		item.setSelectedPhotosNames(new ArrayList<String>());
		return new Intent(RuntimeEnvironment.getApplication(), ActivityImageUpload.class).putExtra("cart_item", item);
	}

	ActivityImageUpload open(Intent intent) {
		activity = Robolectric.buildActivity(ActivityImageUpload.class, intent).setup().get();
		grid = (GridView) activity.findViewById(unnamed.R.id.gridview_product);
		return activity;
	}

	ActivityImageUpload open(int productId, int maxImages) throws JSONException {
		return open(cartItemIntent(productId, maxImages));
	}

	/** Runs the main thread's work until the condition holds (network answers come from other threads). */
	static void waitFor(String what, BooleanSupplier condition) {
		try {
			ShopFixture.await(what, 10000, condition::getAsBoolean);
		} catch (Exception e) {
			// Wrapping in AssertionError lets callers and lambdas skip a throws clause, and a
			// timeout fails the test.
			throw new AssertionError(e);
		}
	}

	BaseAdapter adapter() {
		return (BaseAdapter) grid.getAdapter();
	}

	/** Waits for the grid to show an adapter of the class with count items. */
	void waitForGrid(Class<?> type, int count) {
		waitFor(type.getSimpleName() + " of " + count, () -> type.isInstance(grid.getAdapter()) && adapter().getCount() == count);
	}

	void tap(int sourceId) {
		activity.findViewById(sourceId).performClick();
	}

	void click(int position) {
		// A fresh cell view is built for the position because performItemClick needs one. Idling
		// afterwards runs the posted UI work so the selection state is current when click returns.
		View view = adapter().getView(position, null, grid);
		grid.performItemClick(view, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	String countText() {
		// picNumText is the activity's count label, read directly.
		return activity.picNumText.getText().toString();
	}
}
