/*
 * Checks ActivityProductDetails against a shop server started by ShopFixture, with US saved as the
 * country in setUp and the server stopped in tearDown. Each test opens the screen through open,
 * which puts a catalogue product into the "product" extra as JSON. The test then clicks views and
 * waits with await, which idles the main looper while background threads do the HTTP. choose and
 * awaitUploadLayout hold a tap back until the screen has finished work it does asynchronously. The
 * server's request log, read with shop.count, shows how often the screen fetched shipping and
 * variants.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.ShopFixture.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import print.io.beans.CustomizeProduct;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

	/**
	 * A new fixture per test, whose constructor clears static SDK caches so one test's catalogue
	 * cannot leak into the next.
	 */
	private ShopFixture shop;

	@Before
	public void setUp() throws Exception {
		shop = new ShopFixture();
		// Saving the country and currency before any activity is built makes every screen in these
		// tests price in USD unless a test selects again.
		shop.select("US");
	}

	@After
	public void tearDown() {
		// JUnit runs this even after a failed test, so every server started in setUp is stopped.
		shop.server.stop();
	}

	/**
	 * The product is looked up in the US/USD catalogue, so an id missing there fails with
	 * AssertionError before any screen is built; setup() takes the activity through create, start
	 * and resume.
	 */
	private ActivityController<ActivityProductDetails> open(int productId) throws Exception {
		Intent intent = new Intent(ShopFixture.context(), ActivityProductDetails.class)
				.putExtra("product", shop.product(productId, "US", "USD").toString());
		return Robolectric.buildActivity(ActivityProductDetails.class, intent).setup();
	}

	private static String text(View parent, int id) {
		// Casts without a check, so an id that does not name a TextView throws ClassCastException.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		// Searching from the decor view covers the whole window, including overlays outside the
		// content layout.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Taps Choose and gives the screen it opens. */
	private static Intent choose(final ActivityProductDetails screen) throws Exception {
		// The screen may start the next activity only after background work, so a click alone is
		// not enough. peek waits without consuming the intent, and getNextStartedActivity then
		// removes it, so later checks on the same screen start from an empty queue.
		screen.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose).performClick();
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Waits for the customize_product that the screen prepares for the upload products. */
	private static void awaitUploadLayout(final ActivityProductDetails screen) throws Exception {
		// Reads the private uploadIntent by reflection; for upload products, Choose is only tested
		// once that intent carries the prepared layout.
		await(() -> ((Intent) ShopFixture.get(screen, "uploadIntent")).hasExtra("customize_product"));
	}

	private static void tap(View view) {
		// Sends raw down and up events so the view's own touch handling runs, which performClick
		// would skip. Both events share one timestamp and move only from x 10 to 12, so the
		// gesture reads as a tap, not a drag.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 10, 0));
	}

	@Test
	public void detailsShowProductShippingAndFetchVariantsOnce() throws Exception {
		ActivityController<ActivityProductDetails> controller = open(71);
		final ActivityProductDetails screen = controller.get();

		assertEquals("Beach Bag", text(screen, R.id.textview_product_name));
		assertEquals("Starting at $29.99", text(screen, R.id.textview_starting_at));
		TextView retail = (TextView) screen.findViewById(R.id.textview_static_price);
		assertEquals("Retail $39.99", retail.getText().toString());
		// The retail price must be drawn struck through, which shows as the strike-through bit in
		// the paint flags.
		assertTrue((retail.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		ViewGroup description = (ViewGroup) screen.findViewById(R.id.layout_content_items);
		assertEquals(2, description.getChildCount());
		// The first description paragraph keeps its trailing newline, so the expected text
		// includes it.
		assertEquals("A roomy cotton tote printed with your photos.\n", ((TextView) description.getChildAt(0)).getText().toString());
		assertEquals("Machine washable.", ((TextView) description.getChildAt(1)).getText().toString());
		ViewGroup details = (ViewGroup) screen.findViewById(R.id.layout_list_items);
		assertEquals(3, details.getChildCount());
		assertEquals("Material", text(details.getChildAt(2), R.id.textview_details_key));
		assertEquals("Rope handles", text(details.getChildAt(2), R.id.textview_details_content));
		// Three indicator dots must match the three image pages of the pager checked next.
		assertEquals(3, ((ViewGroup) screen.findViewById(R.id.layout_indicators)).getChildCount());
		assertEquals(3, ((ViewPager) screen.findViewById(R.id.productImagesPager)).getAdapter().getCount());

		// Shipping is filled in after a background request, so the test polls until the price
		// appears before reading the other shipping fields.
		await(() -> text(screen, R.id.textview_shipping_info_price_text_fill).equals("$6.50"));
		assertEquals("5 business days", text(screen, R.id.textview_shipping_info_arrival_text_fill));
		assertEquals("Estimated shipping: $6.50", text(screen, R.id.textview_ship_cost));

		// Waiting until productVariants is set ensures the first variant fetch has finished before
		// the pause/resume cycle.
		await(() -> ShopFixture.get(screen, "productVariants") != null);
		controller.pause().resume();
		// The resume brings a second shipping request, but the variants are fetched only once. The
		// rows and the details list are not added a second time: layout_items still has one child
		// and details still has three.
		await(() -> shop.count("GET products/71/shipping") == 2);
		assertEquals(1, shop.count("GET products/71/variants"));
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.layout_items)).getChildCount());
		assertEquals(3, details.getChildCount());
	}

	@Test
	public void chooseWaitsForTheVariantsAndAFailureShowsTryAgain() throws Exception {
		Intent intent = new Intent(ShopFixture.context(), ActivityProductDetails.class)
				.putExtra("product", shop.product(71, "US", "USD").toString());
		ActivityProductDetails screen;
		// The shop answers nothing while its request log is held, so Choose comes before the variants.
		synchronized (ShopFixture.get(shop.server.getShop(), "requests")) {
			// The screen is built and Choose is clicked inside the lock, so the click always comes
			// before any variant response.
			screen = Robolectric.buildActivity(ActivityProductDetails.class, intent).setup().get();
			screen.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose).performClick();
			// While Choose waits for the variants, a spinner dialog is showing.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		// screen is assigned again later, so the lambda needs this final copy.
		final ActivityProductDetails waited = screen;
		await(() -> shadowOf(waited).peekNextStartedActivity() != null);
		assertEquals(ActivityChooseGridLayout.class.getName(), shadowOf(waited).getNextStartedActivity().getComponent().getClassName());
		// Once the variants arrive, the grid starts and the spinner is gone.
		assertNoSpinner();

		// The shower curtain is not sold in Germany, so its variant fetch fails.
		intent.putExtra("product", shop.product(70, "US", "USD").toString());
		// Only the saved country changes here; the product extra was built from the US catalogue.
		shop.select("DE");
		synchronized (ShopFixture.get(shop.server.getShop(), "requests")) {
			screen = Robolectric.buildActivity(ActivityProductDetails.class, intent).setup().get();
			screen.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose).performClick();
		}
		// The failing fetch closes the spinner, and the try-again dialog takes its place.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.dialog_please_try_again).getVisibility());
		// onClickOk ignores its view argument here, so null is enough to dismiss the dialog.
		screen.onClickOk(null);
		assertEquals(View.GONE, screen.findViewById(R.id.dialog_please_try_again).getVisibility());
		// A second Choose on the same screen shows try-again at once, with no spinner and no
		// activity started, so the failed state is remembered rather than fetched again.
		screen.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.dialog_please_try_again).getVisibility());
		assertNoSpinner();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static void assertNoSpinner() {
		// This is null when no dialog has been shown yet in the test, which also counts as no
		// spinner.
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner == null || !spinner.isShowing());
	}

	@Test
	public void chooseDispatchesOnProductId() throws Exception {
		// The product id picks the path: 71 opens the plain grid, 57 the phone-case grid, 74 a
		// help overlay and 90 a toast.
		Intent grid = choose(open(71).get());
		assertEquals(ActivityChooseGridLayout.class.getName(), grid.getComponent().getClassName());
		assertEquals("BAG-16", new JSONObject(grid.getStringExtra("product_variant")).getString("Sku"));
		// Delta 0 demands the starting price exactly, and the currency code travels beside it.
		assertEquals(29.99, grid.getDoubleExtra("selected_canvas_price", 0), 0);
		assertEquals("USD", grid.getStringExtra("selected_canvas_price_currency_code"));

		Intent phoneCase = choose(open(57).get());
		assertEquals(ActivityPhoneCaseGrid.class.getName(), phoneCase.getComponent().getClassName());
		// The phone-case grid receives the variants and options as string lists rather than one
		// variant.
		assertEquals(2, phoneCase.getStringArrayListExtra("product_variants_string_array").size());
		assertEquals(1, phoneCase.getStringArrayListExtra("product_options_string_array").size());

		ActivityProductDetails magnets = open(74).get();
		assertEquals("$2.49 per magnet", text(magnets, R.id.textview_starting_at));
		// For magnets, Choose shows a help overlay with the magnets text instead of starting a
		// screen.
		magnets.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose).performClick();
		assertEquals(View.VISIBLE, magnets.findViewById(R.id.item_help).getVisibility());
		assertEquals(magnets.getString(R.string.metal_magnets_popup), text(magnets, R.id.textview_help));

		ActivityProductDetails unknown = open(90).get();
		// An unsupported id only toasts, and nothing is started.
		unknown.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose).performClick();
		assertEquals(unknown.getString(R.string.product_not_supported), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(unknown).getNextStartedActivity());
	}

	@Test
	public void uploadProductsOpenImageUploadWithPreparedLayout() throws Exception {
		// Product 48 is a book: Choose first shows the photo limit, and only OK starts
		// ActivityImageUpload.
		ActivityProductDetails book = open(48).get();
		awaitUploadLayout(book);
		book.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose).performClick();
		assertEquals("Your Tinybooks holds up to 72 photos.", text(book, R.id.textview_help_bold));
		assertNull(shadowOf(book).getNextStartedActivity());
		book.onClickOk(null);
		Intent upload = shadowOf(book).getNextStartedActivity();
		assertEquals(ActivityImageUpload.class.getName(), upload.getComponent().getClassName());
		// The prepared layout travels as a customize_product JSON extra, here with print width
		// 600.
		assertEquals(600, new CustomizeProduct(upload.getStringExtra("customize_product")).getPrintWidth());
		assertEquals("TINYBOOK-72", new JSONObject(upload.getStringExtra("product_variant")).getString("Sku"));

		ActivityProductDetails coasters = open(75).get();
		// The fixture reset the coasters type to 0, so Choose asks for a type with the coasters
		// dialog instead of uploading.
		coasters.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose).performClick();
		assertEquals(View.VISIBLE, coasters.findViewById(R.id.dialog_coasters).getVisibility());

		// The coasters type is static on PIO, so it carries into the next screen opened; the
		// fixture resets it to 0 for the next test.
		PIO.setCoastersType(1);
		coasters = open(75).get();
		awaitUploadLayout(coasters);
		upload = choose(coasters);
		assertEquals(1, upload.getIntExtra("product_coasters_type", 0));
		CustomizeProduct duplicated = new CustomizeProduct(upload.getStringExtra("customize_product"));
		// With type 1 the layout holds one subimage, whose right edge is 400, and one overlay.
		// With type 4, checked below, it holds no subimages.
		assertEquals(1, duplicated.getSubimages().size());
		assertEquals(400, duplicated.getSubimages().get(0).right);
		assertEquals(1, duplicated.getOverlays().size());

		PIO.setCoastersType(4);
		coasters = open(75).get();
		awaitUploadLayout(coasters);
		upload = choose(coasters);
		assertEquals(4, upload.getIntExtra("product_coasters_type", 0));
		assertEquals(0, new CustomizeProduct(upload.getStringExtra("customize_product")).getSubimages().size());
	}

	@Test
	public void comingSoonMailNeedsAnAddress() throws Exception {
		ActivityProductDetails screen = open(87).get();
		// Product 87 is not orderable yet: Choose shows the coming-soon overlay with an email
		// field.
		screen.findViewById(R.id.item_buy_it).findViewById(R.id.button_choose).performClick();
		View comingSoon = screen.findViewById(R.id.item_coming_soon);
		assertEquals(View.VISIBLE, comingSoon.getVisibility());
		EditText email = (EditText) comingSoon.findViewById(R.id.edittext_enter_your_email);

		// An address that fails validation toasts not_valid_mail and leaves the overlay open.
		email.setText("a@b");
		screen.onClickSend(null);
		assertEquals(screen.getString(R.string.not_valid_mail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, comingSoon.getVisibility());

		// A valid address hides the overlay and clears the field. The server then records a mail
		// as the product id and the address, separated by a space, which arrives asynchronously.
		email.setText("ada@example.com");
		screen.onClickSend(null);
		assertEquals(View.GONE, comingSoon.getVisibility());
		assertEquals("", email.getText().toString());
		await(() -> shop.server.getShop().readyMails().contains("87 ada@example.com"));
	}

	@Test
	public void plusMinusFoldsDescriptionAndPagerTapGoesFullScreen() throws Exception {
		ActivityController<ActivityProductDetails> controller = open(71);
		ActivityProductDetails screen = controller.get();
		// Looks up, inside layout_items, the view whose id is the literal 1.
		View plusMinus = screen.findViewById(R.id.layout_items).findViewById(1);
		View description = screen.findViewById(R.id.layout_content_items);
		plusMinus.performClick();
		assertEquals(View.GONE, description.getVisibility());
		plusMinus.performClick();
		assertEquals(View.VISIBLE, description.getVisibility());

		// Tapping the pager only requests landscape. Robolectric does not rotate by itself, so the
		// test sets the qualifiers and applies the configuration change.
		tap(screen.findViewById(R.id.productImagesPager));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// The configuration change may recreate the activity, so the screen is fetched again
		// before its views are read.
		screen = controller.get();
		ViewPager fullScreen = (ViewPager) screen.findViewById(R.id.pager_fullScreen);
		assertEquals(View.VISIBLE, fullScreen.getVisibility());
		assertEquals(3, fullScreen.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) screen.findViewById(R.id.layout_indicators)).getChildCount());

		// Tapping the full-screen pager requests portrait. After rotating back, the product
		// details still show the same product.
		tap(fullScreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals("Beach Bag", text(controller.get(), R.id.textview_product_name));
	}
}
