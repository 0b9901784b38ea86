/*
 * Robolectric tests of the checkout screen: the cart badges read from a saved cart, price
 * formatting, the progress dialog, and the host callback that fires when the saved cart's item
 * count changes.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import unnamed.DialogUtil;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class CartAndSettingsTest {

	@After
	public void resetPio() {
		// Clears the static host callback so one test's listener can't receive another test's cart
		// changes.
		PIO.setPioCallback(null);
	}

	private static CartItem item(int productId) {
		// Builds a cart item for the given product id. The id fills both the first and the last
		// argument.
		return new CartItem(productId, "Print", "", "", 1, 9.5, new ArrayList<String>(), "{}", "{}", -2, -1, productId);
	}

	@Test
	public void cartCountPriceAndProgress() throws Exception {
		ShoppingCart cart = new ShoppingCart();
		cart.addItem(item(41));
		cart.addItem(item(42));
		// Writes the cart under the key "shoping_cart" before the screen starts, so it reads two
		// items on creation.
		DialogUtil.getPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("shoping_cart", cart.toString()).commit();
		ActivityCheckout a = Robolectric.buildActivity(ActivityCheckout.class).setup().get();

		assertEquals("2", ((TextView) a.findViewById(R.id.textview_overlay_num_items)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(R.id.sidemenu_cart_num)).getText().toString());

		a.textViewPrice = new TextView(a);
		a.formatAndSetPriceText("$12.50");
		assertEquals("$12.50", a.textViewPrice.getText().toString());
		a.formatAndSetPriceText("$1,234.50");
		// A price with a thousands comma drops the comma, breaks after the symbol and shrinks to
		// 15 dp.
		assertEquals("$\n1234.50", a.textViewPrice.getText().toString());
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, a.getResources().getDisplayMetrics()),
				a.textViewPrice.getTextSize(), 0.01f);

		a.showProgressDialog();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Dismissal is skipped while the screen is inactive, so the dialog stays up until the flag
		// is true again.
		a.isActivityActive = false;
		a.dismissProgressDialog();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		a.isActivityActive = true;
		a.dismissProgressDialog();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void savedCartTellsTheHostOnTheUiThreadOnlyWhenTheCountChanges() throws Exception {
		final List<String> calls = new ArrayList<String>();
		PIO.setPioCallback(new PIOCallback() {
			@Override
			public void onCartChange(int itemCount) {
				calls.add(itemCount + (Looper.myLooper() == Looper.getMainLooper() ? " ui" : " other"));
			}
		});
		final ActivityCheckout a = Robolectric.buildActivity(ActivityCheckout.class).setup().get();
		SharedPreferences prefs = a.getSharedPreferences();

		a.shoppingCart.addItem(item(41));
		// The save runs on a background thread and the host is told through the main looper, so
		// nothing is recorded until that looper idles.
		Thread saver = new Thread() {
			@Override
			public void run() {
				a.saveShopingCart();
			}
		};
		saver.start();
		saver.join();
		assertTrue(calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1 ui]", calls.toString());
		assertTrue(prefs.contains("cart_change_date"));
		assertEquals(1, ShoppingCart.fromJson(prefs.getString("shoping_cart", "")).getItems().size());

		// A quantity change keeps the count at 1, so no new call is made.
		a.shoppingCart.getItems().get(0).setQuantity(3);
		a.saveShopingCart();
		assertEquals("[1 ui]", calls.toString());

		// Emptying the cart reports 0 and removes the stored change date.
		a.shoppingCart.removeAllItems();
		a.saveShopingCart();
		assertEquals("[1 ui, 0 ui]", calls.toString());
		assertFalse(prefs.contains("cart_change_date"));
	}
}
