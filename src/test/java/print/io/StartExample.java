/*
 * Sets the server URL, product and country on PIO before building the layouts screen, then pumps
 * the main looper until the grid gets an adapter, the retry dialog shows or 20 seconds pass. The
 * printed values come from whatever state the screen reached, so a failed or timed-out load still
 * prints, and the server is stopped in every case.
 */
package print.io;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;
import unnamed.Product;
import unnamed.R;

/**
 * The host app's part of the start (README "Start"): it starts the stand-in shop server, points
 * the SDK at it, passes in the product and the country, and opens the layouts screen, then
 * prints what the screen shows once it has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer();
		try {
			// All three are set before buildActivity, since setup() runs the screen's creation and
			// whatever it starts loading.
			PIO.setServerUrl(server.getUrl());
			PIO.setProductIdFromApp(Constants.ProductIds.BEACH_BAG);
			PIO.setCountryCode("US");

			ActivityChooseGridLayout screen = Robolectric.buildActivity(ActivityChooseGridLayout.class).setup().get();
			GridView grid = (GridView) screen.findViewById(R.id.gridview_phone_case);
			// The loop ends on whichever comes first: an adapter on the grid, the retry dialog
			// visible, or this 20000 ms deadline.
			long end = System.currentTimeMillis() + 20000;
			while (grid.getAdapter() == null && screen.findViewById(R.id.dialog_please_try_again).getVisibility() != android.view.View.VISIBLE
					&& System.currentTimeMillis() < end) {
				// Runs queued main-looper work so results posted back from loading reach the
				// views; the 20 ms sleep gives background work time between passes.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}

			// The extra may be absent, printed as "-"; otherwise it is parsed as JSON only to read
			// the product name.
			String product = screen.getIntent().getStringExtra("product");
			System.out.println("Product: " + (product == null ? "-" : new Product(new JSONObject(product)).getName()));
			System.out.println("Step: " + ((TextView) screen.findViewById(R.id.textview_step_2)).getText());
			System.out.println("Price: " + ((TextView) screen.findViewById(R.id.textview_price)).getText());
			// Zero when no adapter was ever set, so a timed-out or failed load still prints a
			// count.
			System.out.println("Layout cells: " + (grid.getAdapter() == null ? 0 : grid.getAdapter().getCount()));
		} finally {
			// In finally so the server stops even when setup, parsing or a view lookup throws.
			server.stop();
		}
	}
}
