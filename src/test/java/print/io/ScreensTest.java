package print.io;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void checkoutOpens() {
		ActivityCheckout activity = Robolectric.buildActivity(ActivityCheckout.class).setup().get();
		assertNotNull(activity.findViewById(R.id.edittext_card_number));
		assertNotNull(activity.findViewById(R.id.textview_fb));
	}
}
