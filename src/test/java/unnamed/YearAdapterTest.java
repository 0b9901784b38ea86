/*
 * Checks the expiry-year adapter on the checkout screen's year spinner. It must offer the current
 * year and the twenty years after it. It must rebind a recycled row instead of inflating a new
 * one, and the spinner must start on the current year.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import print.io.ActivityCheckout;

@RunWith(RobolectricTestRunner.class)
public class YearAdapterTest {

	@Test
	public void expiryYearRowsFromThisYearOnTwenty() {
		ActivityCheckout a = Robolectric.buildActivity(ActivityCheckout.class).setup().get();
		Spinner spinner = (Spinner) a.findViewById(R.id.spinner_expiration_year);
		YearAdapter adapter = new YearAdapter(a);
		spinner.setAdapter(adapter);
		int year = Calendar.getInstance().get(Calendar.YEAR);

		// The rows run from year through year + 20 inclusive, which makes 21 rows, so row 0 shows
		// year and row 20 shows year + 20.
		assertEquals(21, adapter.getCount());
		View first = adapter.getView(0, null, spinner);
		assertEquals(String.valueOf(year), ((TextView) first.findViewById(R.id.textview_month_year)).getText().toString());
		// a recycled row is rebound, not inflated again
		assertSame(first, adapter.getView(20, first, spinner));
		assertEquals(String.valueOf(year + 20), ((TextView) first.findViewById(R.id.textview_month_year)).getText().toString());
		// The selected item is compared with a String, so the adapter's items are year strings and
		// the spinner starts at row 0.
		assertEquals(String.valueOf(year), spinner.getSelectedItem());
	}
}
