/*
 * Drives a fully set-up checkout screen in Robolectric: the same-as-shipping checkbox, the
 * expiry-year list, side-menu navigation and the two-step Back.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityCheckoutTest {

	@Test
	public void checkoutFormTitleBarAndBack() throws Exception {
		ActivityCheckout a = Robolectric.buildActivity(ActivityCheckout.class).setup().get();
		ShadowActivity sa = shadowOf(a);

		View billing = a.findViewById(R.id.layout_same_as_shipping_address);
		CheckBox sameAs = (CheckBox) a.findViewById(R.id.checkbox_same_as);
		// The extra billing fields start hidden, and each click of the checkbox flips them.
		assertEquals(View.GONE, billing.getVisibility());
		sameAs.performClick();
		assertEquals(View.VISIBLE, billing.getVisibility());
		sameAs.performClick();
		assertEquals(View.GONE, billing.getVisibility());

		SpinnerAdapter years = ((Spinner) a.findViewById(R.id.spinner_expiration_year)).getAdapter();
		// 21 years, starting from the current calendar year.
		assertEquals(21, years.getCount());
		assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), years.getItem(0));

		SideMenuTest.tap(a, "Featured");
		assertEquals(ActivityFeaturedProducts.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
		// The label is matched with a trailing space, exactly as written here.
		SideMenuTest.tap(a, "Cart ");
		assertEquals(ActivityShoppingCart.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());

		View comingSoon = a.findViewById(R.id.item_coming_soon);
		comingSoon.setVisibility(View.VISIBLE);
		// The first Back only hides an open coming-soon overlay and leaves the screen open.
		SideMenuTest.tap(a, "Back");
		assertEquals(View.GONE, comingSoon.getVisibility());
		assertFalse(a.isFinishing());
		SideMenuTest.tap(a, "Back");
		// The second Back finishes the screen, which slides in from the left and out to the right.
		assertTrue(a.isFinishing());
		assertEquals(R.anim.slide_in_left, sa.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.slide_out_right, sa.getPendingTransitionExitAnimationResourceId());
	}
}
