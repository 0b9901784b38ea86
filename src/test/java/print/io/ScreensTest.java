package print.io;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import print.io.network.RestClient;
import unnamed.Product;
import unnamed.R;

/**
 * Each of the five screens of the first commit opens with the extras its callers pass and has
 * its views.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private ShopFixture shop;

	@After
	public void stop() {
		shop.server.stop();
	}

	private static void assertViews(Activity activity, int... ids) {
		for (int id : ids) {
			assertNotNull(activity.getResources().getResourceEntryName(id), activity.findViewById(id));
		}
	}

	@Test
	public void theFiveScreensOpen() throws Exception {
		shop = new ShopFixture();
		shop.select("US");
		Product product = shop.product(Constants.ProductIds.BEACH_BAG, "US", "USD");
		String variant = RestClient.getProductVariants(product.getId(), "US", "USD", "en", null)
				.getVariants().get(0).toString();
		Intent withProduct = new Intent().putExtra("product", product.toString());

		assertViews(Robolectric.buildActivity(ActivitySideMenu.class).setup().get(),
				R.id.list_view_side_menu, R.id.edittext_search, R.id.textview_fb, R.id.image_view_country);
		assertViews(Robolectric.buildActivity(ActivityProductDetails.class, withProduct).setup().get(),
				R.id.textview_product_name, R.id.productImagesPager, R.id.item_buy_it, R.id.layout_items,
				R.id.textview_fb);
		assertViews(Robolectric.buildActivity(ActivityChooseGridLayout.class,
				new Intent(withProduct).putExtra("product_variant", variant)).setup().get(),
				R.id.gridview_phone_case, R.id.textview_price, R.id.textview_step_2, R.id.textview_fb);
		assertViews(Robolectric.buildActivity(ActivityImageUpload.class, withProduct).setup().get(),
				R.id.gridview_product, R.id.textview_pic_num, R.id.dummy_1, R.id.layout_facebook, R.id.textview_fb);
		assertViews(Robolectric.buildActivity(ActivityCheckout.class).setup().get(),
				R.id.edittext_card_number, R.id.spinner_expiration_year, R.id.checkbox_same_as, R.id.textview_fb);
	}
}
