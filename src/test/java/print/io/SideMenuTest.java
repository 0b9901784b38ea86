/*
 * Tests the side menu and title bar shared by the SDK screens, using ActivityCheckout,
 * ActivityImageUpload and ActivityFeaturedProducts. PIO settings are static, so tests set them
 * before building a screen and resetPio restores the defaults afterwards. tap finds views by their
 * visible text and clicks the view or row that handles the click. The effects show in view
 * visibility, drawables, window flags and the intents recorded by the shadow activity.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@After
	public void resetPio() {
		// PIO keeps these values after the activity is gone, so without this reset the next test
		// would start with them.
		PIO.setHeaderColor(0);
		PIO.setApplicationIconId(0);
		PIO.setHideStatusBar(false);
		PIO.setShowHelp(true);
		PIO.setSdkDemo(false);
		PIO.setSideMenuEnabled(true);
	}

	/** Taps the view showing this text that has a click handler (itself or its row). */
	static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	static void tap(View root, String text) {
		// Matches are collected in tree order, and the first one that has a click handler, on
		// itself or on its parent, is clicked; if none has one, the test fails.
		List<View> found = new ArrayList<View>();
		collect(root, text, found);
		for (View v : found) {
			// Labels inside a clickable row often have no listener themselves, so the row one
			// level up is tried.
			View target = v.hasOnClickListeners() ? v : (View) v.getParent();
			if (target.hasOnClickListeners()) {
				target.performClick();
				return;
			}
		}
		throw new AssertionError("nothing to tap: " + text);
	}

	private static void collect(View v, String text, List<View> found) {
		// Text must match exactly and is compared for every TextView, whether or not it is
		// visible.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text, found);
			}
		}
	}

	private static ActivityCheckout checkout() {
		return Robolectric.buildActivity(ActivityCheckout.class).setup().get();
	}

	/** The photo picker of a phone case, the cart's way: a screen with the help button and overlay. */
	private static ActivityImageUpload upload() throws Exception {
		// The intent comes from PhotoTestBase.cartItemIntent for product 57, so the upload screen
		// opens as it does from the cart.
		return Robolectric.buildActivity(ActivityImageUpload.class, PhotoTestBase.cartItemIntent(57, 1)).setup().get();
	}

	/** The side_menu layout carried behind the content. */
	private static View menu(Activity a) {
		// The side menu root is the parent of its scroll view, and that root's visibility is what
		// opens and closes the menu.
		return (View) a.findViewById(R.id.scroll_view_side_menu).getParent();
	}

	@Test
	public void menuSlidesBehindContentAndPioStylesTheTitleBar() throws Exception {
		// All five settings are changed before the screen is built, so its title bar, logo,
		// fullscreen flag, help and Exit row all reflect them.
		PIO.setHeaderColor(0xFF123456);
		PIO.setApplicationIconId(R.drawable.placeholder_flag);
		PIO.setHideStatusBar(true);
		PIO.setShowHelp(false);
		PIO.setSdkDemo(true);
		ActivityCheckout a = checkout();

		// The menu starts hidden, and each Menu tap toggles it.
		assertEquals(View.GONE, menu(a).getVisibility());
		tap(a, "Menu");
		assertEquals(View.VISIBLE, menu(a).getVisibility());
		tap(a, "Menu");
		assertEquals(View.GONE, menu(a).getVisibility());

		assertEquals(0xFF123456,
				((ColorDrawable) a.findViewById(R.id.layout_titlebar).getBackground()).getColor());
		assertEquals(R.drawable.placeholder_flag, shadowOf(
				((ImageView) a.findViewById(R.id.imageview_top_left_logo)).getDrawable()).getCreatedFromResId());
		// Hiding the status bar shows as the fullscreen window flag.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ActivityImageUpload upload = upload();
		// With help turned off, the help layout keeps its gradient background but it and the
		// question mark stay hidden.
		assertTrue(upload.findViewById(R.id.layout_help).getBackground() instanceof GradientDrawable);
		assertEquals(View.GONE, upload.findViewById(R.id.layout_help).getVisibility());
		assertEquals(View.GONE, upload.findViewById(R.id.imageview_question_mark).getVisibility());

		// In SDK demo mode the Exit row shows, and it starts ACTION_EXIT_SDK with CLEAR_TOP.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_exit_sdk).getVisibility());
		tap(a, "Exit");
		Intent exit = shadowOf(a).getNextStartedActivity();
		assertEquals("ACTION_EXIT_SDK", exit.getAction());
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void disabledSideMenuDoesNotOpen() {
		// With the side menu disabled, tapping Menu leaves the menu hidden, and the Exit row stays
		// hidden too.
		PIO.setSideMenuEnabled(false);
		ActivityCheckout a = checkout();

		tap(a, "Menu");
		assertEquals(View.GONE, menu(a).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_exit_sdk).getVisibility());
	}

	@Test
	public void helpAndInformationOverlays() throws Exception {
		ActivityImageUpload upload = upload();
		View help = upload.findViewById(R.id.item_help);
		TextView helpText = (TextView) help.findViewById(R.id.textview_help);
		// Help opens an overlay with the help text, and its OK closes it.
		tap(upload, "Help");
		assertEquals(View.VISIBLE, help.getVisibility());
		tap(help, "OK");
		assertEquals(View.GONE, help.getVisibility());
		assertEquals(upload.getString(R.string.help_text), helpText.getText().toString());

		ActivityCheckout a = checkout();
		View info = a.findViewById(R.id.item_information);
		TextView infoText = (TextView) info.findViewById(R.id.textview_help);
		// Each row pairs a menu label with the text its information overlay must show.
		String[][] rows = {{"Pricing chart", a.getString(R.string.coming_soon)},
				{"Past orders", a.getString(R.string.support_text)},
				{"Language", a.getString(R.string.coming_soon)}};
		for (String[] row : rows) {
			tap(a, row[0]);
			assertEquals(View.VISIBLE, info.getVisibility());
			assertEquals(row[1], infoText.getText().toString());
			tap(info, "OK");
			assertEquals(View.GONE, info.getVisibility());
		}
	}

	@Test
	public void menuRowsOpenTheirScreensAndPages() {
		ActivityCheckout a = checkout();
		ShadowActivity sa = shadowOf(a);
		tap(a, "Menu");

		tap(a, "Like us");
		Intent like = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		assertEquals("http", like.getData().getScheme());
		tap(a, "Share the app");
		Intent chooser = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(a.getString(R.string.share_app_text),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		tap(a, "Rate our app");
		assertEquals("market", sa.getNextStartedActivity().getData().getScheme());
		// no store app: the failure is only logged
		shadowOf(a.getApplication()).checkActivities(true);
		tap(a, "Rate our app");
		assertNull(sa.getNextStartedActivity());

		// Each row pairs a menu label with the activity it must start.
		Object[][] screens = {{"How it works", ActivityHowItWorks.class}, {"About", ActivityAbout.class},
				{"Products", ActivityAllProducts.class}, {"Shopping cart", ActivityShoppingCart.class}};
		for (Object[] s : screens) {
			tap(a, (String) s[0]);
			assertEquals(((Class<?>) s[1]).getName(), sa.getNextStartedActivity().getComponent().getClassName());
		}
		tap(a, "Special offers");
		Intent featured = sa.getNextStartedActivity();
		assertEquals(ActivityFeaturedProducts.class.getName(), featured.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		// Special offers starts the featured screen with both CLEAR_TOP and SINGLE_TOP set.
		assertEquals(flags, featured.getFlags() & flags);

		tap(a, "Currency");
		ShadowActivity.IntentForResult currency = sa.getNextStartedActivityForResult();
		assertEquals(61166, currency.requestCode);
		assertEquals(ActivityCurrency.class.getName(), currency.intent.getComponent().getClassName());
		// A cancelled currency pick leaves this screen open.
		sa.receiveResult(currency.intent, Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());

		tap(a, "Country");
		ShadowActivity.IntentForResult country = sa.getNextStartedActivityForResult();
		assertEquals(65535, country.requestCode);
		// The country screen receives its request code as an extra as well. An OK result finishes
		// this screen.
		assertEquals(65535, country.intent.getIntExtra("request_code", 0));
		sa.receiveResult(country.intent, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void specialOffersOnTheFeaturedScreenStartsNothing() {
		ActivityFeaturedProducts a = Robolectric.buildActivity(ActivityFeaturedProducts.class).setup().get();
		// On the featured screen itself, Special offers starts nothing.
		tap(a, "Special offers");
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
