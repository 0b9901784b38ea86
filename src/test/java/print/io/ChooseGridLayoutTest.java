/*
 * Drives the grid-layout screen under Robolectric against a local shop server from ShopFixture,
 * with a new server for each test. A test starts the screen in one of two ways. It can start it as
 * a host app would, with only PIO's product id and country set, so the screen loads the catalogue,
 * variant and layouts itself. It can also use open, which passes product, variant, price and
 * currency as intent extras, as a product screen does. grid waits for the adapter because layouts
 * arrive off the main thread. The tests then check the price text, the server's request counts,
 * and the intent that a tapped layout starts.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.ShopFixture.await;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import print.io.beans.CustomizeProduct;
import print.io.network.RestClient;
import unnamed.DialogUtil;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class ChooseGridLayoutTest {

	private ShopFixture shop;

	@Before
	public void setUp() throws Exception {
		shop = new ShopFixture();
	}

	@After
	public void tearDown() {
		shop.server.stop();
	}

	/** Opens the screen with the intent a product screen builds (no product from the host). */
	private ActivityChooseGridLayout open(int productId, String currencyCode, double price) throws Exception {
		// The variant extra is the first variant the server lists for the product, fetched through
		// RestClient before the screen exists, so the server must already be running here.
		Intent intent = new Intent(ShopFixture.context(), ActivityChooseGridLayout.class)
				.putExtra("product", shop.product(productId, "US", "USD").toString())
				.putExtra("product_variant", RestClient.getProductVariants(productId, "US", "USD", "en", null).getVariants().get(0).toString())
				.putExtra("selected_canvas_price", price)
				.putExtra("selected_canvas_price_currency_code", currencyCode);
		return Robolectric.buildActivity(ActivityChooseGridLayout.class, intent).setup().get();
	}

	private static GridView grid(ActivityChooseGridLayout screen) throws Exception {
		final GridView grid = (GridView) screen.findViewById(R.id.gridview_phone_case);
		// The adapter is only set once the layouts have loaded, so callers that read it right
		// after setup would otherwise see null.
		await(() -> grid.getAdapter() != null);
		return grid;
	}

	@Test
	public void hostStartLoadsCatalogueVariantAndLayouts() throws Exception {
		PIO.setProductIdFromApp(Constants.ProductIds.BEACH_BAG);
		PIO.setCountryCode("GB");
		// With no extras the screen has to fall back on PIO's product id and country code, which
		// is why both are set just above.
		ActivityChooseGridLayout screen = Robolectric.buildActivity(ActivityChooseGridLayout.class).setup().get();

		assertEquals(3, grid(screen).getAdapter().getCount());
		assertEquals("£23.69", ((TextView) screen.findViewById(R.id.textview_price)).getText().toString());
		assertEquals(screen.getString(R.string.step_1_design), ((TextView) screen.findViewById(R.id.textview_step_2)).getText());
		// The catalogue and country are cached in preferences, and each endpoint is asked once; a
		// hosted start in GB makes no conversion request.
		assertTrue(DialogUtil.getPreferences(screen).getString("products_all", "").contains("\"Beach Bag\""));
		assertTrue(DialogUtil.getPreferences(screen).getString("country", "").contains("\"GB\""));
		assertEquals(1, shop.count("GET products/71/variants"));
		assertEquals(1, shop.count("GET build-info"));
		assertEquals(0, shop.count("GET currency/convert"));
	}

	@Test
	public void serverDownShowsTryAgain() throws Exception {
		Intent intent = new Intent(ShopFixture.context(), ActivityChooseGridLayout.class)
				.putExtra("product", shop.product(71, "US", "USD").toString())
				.putExtra("product_variant", "{\"Sku\":\"BAG-16\"}");
		// Stopping the server before the screen starts makes every request fail, so the screen
		// never gets its layouts.
		shop.server.stop();
		final ActivityChooseGridLayout screen = Robolectric.buildActivity(ActivityChooseGridLayout.class, intent).setup().get();

		await(() -> screen.findViewById(R.id.dialog_please_try_again).getVisibility() == View.VISIBLE);
		// A failed load leaves the grid without an adapter while the retry dialog shows.
		assertEquals(null, ((GridView) screen.findViewById(R.id.gridview_phone_case)).getAdapter());

		PIO.setProductIdFromApp(Constants.ProductIds.BEACH_BAG);
		PIO.setCountryCode("GB");
		final ActivityChooseGridLayout hosted = Robolectric.buildActivity(ActivityChooseGridLayout.class).setup().get();
		await(() -> hosted.findViewById(R.id.dialog_please_try_again).getVisibility() == View.VISIBLE);
		// The hosted start must fail the same way and must also leave no dialog showing once the
		// retry view appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void priceInAnotherCurrencyIsConverted() throws Exception {
		ActivityChooseGridLayout screen = open(71, "EUR", 10);
		// Waiting for the grid also waits past the conversion request, so the price below is
		// already converted: 10 / 0.92 = 10.8696, shown as $10.87.
		grid(screen);

		// 10 EUR at 0.92 EUR per USD
		assertEquals("$10.87", ((TextView) screen.findViewById(R.id.textview_price)).getText().toString());
		assertEquals(1, shop.count("GET currency/convert"));
	}

	@Test
	public void tappedLayoutGivesItsSlotsAndOptionZerosDesign() throws Exception {
		ActivityChooseGridLayout screen = open(71, "USD", 29.99);
		GridView grid = grid(screen);
		// Position 1 is the second layout, which has two slots, the second starting at left 820,
		// one overlay and the shared background.
		grid.performItemClick(null, 1, 1);

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityImageUpload.class.getName(), next.getComponent().getClassName());
		assertEquals(-16777216, next.getIntExtra("selected_color", 0));
		assertEquals("BAG-16", new JSONObject(next.getStringExtra("product_variant")).getString("Sku"));
		assertEquals(71, new JSONObject(next.getStringExtra("product")).getInt("Id"));
		CustomizeProduct layout = new CustomizeProduct(next.getStringExtra("customize_product"));
		assertEquals(2, layout.getSubimages().size());
		assertEquals(820, layout.getSubimages().get(1).left);
		assertEquals(1, layout.getOverlays().size());
		assertTrue(layout.getOverlays().get(0).overlayUrl.endsWith("layout-1.png"));
		assertTrue(layout.getBackgroundUrl().endsWith("background.png"));
	}

	@Test
	public void showerCurtainLayoutGoesToCaseColorStyle() throws Exception {
		ActivityChooseGridLayout screen = open(70, "USD", 59);
		// For product 70 the next screen gets the price and currency exactly as they came in, with
		// no conversion.
		grid(screen).performItemClick(null, 0, 0);

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityCaseColorStyle.class.getName(), next.getComponent().getClassName());
		assertEquals(59.0, next.getDoubleExtra("selected_canvas_price", 0), 0);
		assertEquals("USD", next.getStringExtra("selected_canvas_price_currency_code"));
	}
}
