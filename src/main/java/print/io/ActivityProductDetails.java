/*
 * Shows one product's detail screen and starts the next step of ordering it. In portrait, onResume
 * rebuilds the product from the intent's JSON and fills in the texts, prices and image pager. It
 * also starts background work for the variant lists, the shipping estimate and the upload intent.
 * Each background thread reports back through the single Handler made in onCreate, which tells the
 * messages apart by what == 5 (pulse timer), arg1 1 or 2 (variant fetch result) or neither
 * (shipping estimate). Choose routes by product id to an editor activity, a help popup or the
 * coasters dialog, each launched with request code 48059, whose RESULT_OK also finishes this
 * screen. A tap on the image pager rotates to landscape, where onCreate shows a full-screen pager
 * built from the static currentProduct and currentPage.
 */
package print.io;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.Constants.ProductIds;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.productvariants.ShipPriceEstimate;
import print.io.network.RestClient;
import print.io.view.CustomScrollView;

import unnamed.AppLog;
import unnamed.Product;
import unnamed.ProductImageAdapter;
import unnamed.ProductVariants;
import unnamed.R;

/**
 * Uses currency, selectedCountry, productsAll, progressDialog and isActivityActive without
 * declaring them, so they are inherited from ActivitySideMenu and shared with its other screens.
 */
public class ActivityProductDetails extends ActivitySideMenu {

	/**
	 * Static so that it outlives the activity being recreated on rotation; landscape onCreate
	 * never reads the intent and depends on the value the last portrait onResume stored here.
	 */
	private static Product currentProduct;
	private View helpView;
	private View comingSoonView;
	private LayoutInflater inflater;
	/**
	 * Written by the thread in loadShipPriceEstimate and read by the handler once that thread's
	 * message arrives.
	 */
	private ShipPriceEstimate shipPriceEstimate = null;
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there even though every message
	 * is sent from a worker thread.
	 */
	private Handler handler;
	private CustomScrollView scrollView;
	private View itemDetailsView;
	private View buyItView;
	private View buyItHeaderView;
	private View shippingInfoView;
	/**
	 * Built by onClickChoose for the chosen product just before launchGridEditor; the handler adds
	 * the variant extras to it if the fetch finishes later.
	 */
	private Intent gridIntent = null;
	/**
	 * Stays null unless prepareUploadIntent ran for an upload product (ids 48, 49, 50, metal
	 * magnets, coasters); its variant and customize extras are added later by a worker thread.
	 */
	private Intent uploadIntent;

	/**
	 * The thread's identity acts as a cancel token: a running timer loop stops once this field
	 * points to another thread or to null.
	 */
	private Thread loadingThread;
	/**
	 * With 5 polls the loop sleeps on counts 1 to 4 and sends message 5 on count 5, so the pulse
	 * starts about 4 seconds after the timer starts.
	 */
	private final int pollLimit = 5;

	private View tryAgainDialog;

	/**
	 * One JSON string per variant. It stays null until a fetch succeeds and is then kept, so later
	 * resumes skip the fetch.
	 */
	private ArrayList<String> productVariants = null;
	private ArrayList<String> productOptions = null;
	/** Set when the variant fetch of the last resume failed; Choose then shows the try-again dialog. */
	private boolean variantsFetchFailed = false;

	/**
	 * True while the landscape full-size view is meant to be active; cleared by back, by a tap on
	 * the full-screen pager or by onClickImgFullScreen.
	 */
	private boolean fullScreenMode = false;
	private Animation pulseAnimation;
	/**
	 * Reused on every scroll event so that no new Rect is made per event.
	 */
	private Rect visibleRect = new Rect();
	private View buyItButton;
	private View headerButton;
	private ImageView fullSizeImage;
	private ViewPager productImagesPager;
	private LinearLayout indicatorsLayout;
	private ViewPager fullScreenPager;
	/**
	 * Static so that the selected image page survives the rotation from portrait to landscape;
	 * portrait onCreate resets it to 0.
	 */
	private static int currentPage;

	/**
	 * Null until Choose for coasters takes the dialog branch, which is why both coaster handlers
	 * check it before hiding it.
	 */
	private View coastersDialog;

	// FILLS THE STATIC PRODUCT INFO AND THE DESCRIPTION SECTIONS
	private void bindProductDetails(Product product) {

		// STATIC INFO
		((TextView) findViewById(R.id.textview_product_details))
				.setText(product.getName());
		// The price goes through "%.02f" before currency.format, so 12.5 becomes "12.50". Metal
		// magnets use their own price string in place of "starting at".
		String strStarting = "";
		if (product.getId() == ProductIds.METAL_MAGNETS)
			strStarting = getString(R.string.metal_magnets_price, currency
					.format(String.format("%.02f", product.getStartingPrice().getValue())));
		else
			strStarting = getString(R.string.starting_at, currency.format(String
					.format("%.02f", product.getStartingPrice().getValue())));
		((TextView) findViewById(R.id.textview_product_name))
				.setText(product.getName());
		((TextView) buyItView.findViewById(R.id.textview_product_name_bottom))
				.setText(product.getName());
		((TextView) buyItHeaderView
				.findViewById(R.id.textview_product_name_bottom))
				.setText(product.getName());
		((TextView) findViewById(R.id.textview_starting_at))
				.setText(strStarting);
		((TextView) buyItView.findViewById(R.id.textview_starting_at_bottom))
				.setText(strStarting);
		((TextView) buyItHeaderView
				.findViewById(R.id.textview_starting_at_bottom))
				.setText(strStarting);

		// Cleared first because onResume calls this on every resume; without it the description
		// block would be added again each time.
		LinearLayout layoutItems = (LinearLayout) findViewById(R.id.layout_items);
		layoutItems.removeAllViews();
		View view = inflater.inflate(
				R.layout.item_product_details_description, null);
		LinearLayout layoutContentItems = (LinearLayout) view
				.findViewById(R.id.layout_content_items);

		// Product Details
		((TextView) view.findViewById(R.id.textview_content_name))
				.setText("Description");

		// Text sections are counted first so that the second loop knows which one is last.
		int textSectionCount = 0;
		int textSectionIndex = 0;

		for (Product.Section section : product.getSections()) {

			if (section.getType().equalsIgnoreCase("Text")) {
				textSectionCount++;
			}
		}

		// Each Text section adds only its first value; any further values are ignored.
		for (Product.Section section : product.getSections()) {

			if (section.getType().equalsIgnoreCase("Text")) {
				View introductionView = inflater
						.inflate(
								R.layout.item_product_details_introduction,
								null);

				// the last text section gets no trailing line break
				if (textSectionCount - 1 == textSectionIndex)
					((TextView) introductionView.findViewById(R.id.textview_introduction))
							.setText(section.getValues()[0]);

				else
					((TextView) introductionView.findViewById(R.id.textview_introduction))
							.setText(section.getValues()[0] + "\n");

				layoutContentItems.addView(introductionView);
				textSectionIndex++;

			}
		}

		((ImageView) view.findViewById(R.id.imageview_plus_minus))
				.setTag(layoutContentItems);
		((ImageView) view.findViewById(R.id.imageview_plus_minus)).setId(1);

		// The plus/minus button above carries its content layout as its tag and id 1, meaning
		// expanded; onClickPlusMinus reads both.
		layoutItems.addView(view);

		// IMPORTANT DETAILS
		itemDetailsView = findViewById(R.id.item_details);

		// Every value of every List section becomes its own row. The section key is repeated in
		// each of that section's rows.
		LinearLayout layoutListItem = (LinearLayout) itemDetailsView
				.findViewById(R.id.layout_list_items);
		layoutListItem.removeAllViews();

		for (Product.Section section : product.getSections()) {

			if (section.getType().equalsIgnoreCase("List")) {

				for (String s : section.getValues()) {
					View detailsRowView = inflater.inflate(
							R.layout.item_product_details_text, null);

					// When the key is null, the key view keeps whatever text the row layout gives
					// it.
					if (section.getKey() != null)
						((TextView) detailsRowView
								.findViewById(R.id.textview_details_key))
								.setText(section.getKey());
					((TextView) detailsRowView
							.findViewById(R.id.textview_details_content))
							.setText(s);
					layoutListItem.addView(detailsRowView);
				}
			}
		}
	}

	/**
	 * Started on each portrait resume; after about four seconds the handler pulses both Choose
	 * buttons, unless Choose has already cleared isActivityActive.
	 */
	private void startLoadingTimer() {

		loadingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread thisThread = Thread.currentThread();
				int currentPollCount = 0;
				while (currentPollCount < pollLimit
						&& thisThread == loadingThread) {
					currentPollCount++;
					if (currentPollCount == pollLimit)
						// loading timer finished
						handler.sendEmptyMessage(5);
					else {
						try {
							// An interrupt is only printed; the loop keeps counting, so
							// interrupting does not stop the timer.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		loadingThread.start();
	}

	/**
	 * Stops the pulse on both Choose buttons. The reset rewinds the shared animation so that a
	 * later start begins from its first frame.
	 */
	private void clearAnimations() {
		if (buyItButton.getAnimation() != null)
			buyItButton.clearAnimation();
		if (headerButton.getAnimation() != null)
			headerButton.clearAnimation();
		pulseAnimation.reset();
	}

	// prepares the image upload intent for products that skip the grid editor
	private void prepareUploadIntent() {

		// These are the same ids that onResume leaves out of the variant fetch; they go to image
		// upload instead of a grid editor.
		if (currentProduct.getId() == 49
				|| currentProduct.getId() == 50
				|| currentProduct.getId() == 48
				|| currentProduct.getId() == ProductIds.METAL_MAGNETS
				|| currentProduct.getId() == ProductIds.COASTERS) {

			uploadIntent = new Intent(this, ActivityImageUpload.class);

			uploadIntent.putExtra("product", currentProduct.toString());

			// The network calls run off the UI thread. Until this finishes, uploadIntent has no
			// product_variant or customize_product extra, and onClickDuplicate then does nothing.
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						// Only the first variant returned for this country, currency and language
						// is used.
						ProductVariant selectedVariant = RestClient
								.getProductVariants(currentProduct.getId(),
										selectedCountry.getCode(),
										currency.getCode(), getLanguage(),
										ActivityProductDetails.this).getVariants().get(0);

						ProductBuildInfo designInfo = null;
						ProductBuildInfo imageInfo = null;

						// Takes the build infos of the first option's first build space.
						ArrayList<ProductBuildInfo> infos = RestClient
								.getProductBuildInfo(selectedVariant.getSku(),
										ActivityProductDetails.this,
										getLanguage()).getOptions().get(0)
								.getProductBuildInfoSpaces().get(0)
								.getProductBuildInfos();

						// If several entries share a type, the last DESIGN and the last IMAGE
						// entry win.
						for (int i = 0; i < infos.size(); i++) {

							if (infos.get(i).getType() == ProductBuildInfo.ProductBuildInfoType.DESIGN) {
								designInfo = infos.get(i);

							} else if (infos.get(i).getType() == ProductBuildInfo.ProductBuildInfoType.IMAGE) {
								imageInfo = infos.get(i);

							}
						}

						// If no DESIGN entry was found, designInfo is null here. The
						// NullPointerException is caught below and neither extra is added.
						CustomizeProduct customProduct = new CustomizeProduct(
								"ID",
								designInfo.getWidth(),
								designInfo.getHeight(),
								designInfo.getOverlayImageUrl(), imageInfo,
								designInfo);

						uploadIntent.putExtra("product_variant",
								selectedVariant.toString());
						uploadIntent.putExtra("customize_product",
								customProduct.toJson().toString());

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException ne) {
						ne.printStackTrace();
					}

				}
			}).start();
		}
	}

	/**
	 * Fetches the shipping estimate on a worker thread. The message sent has what 0 and arg1 0, so
	 * the handler treats it in its final else branch.
	 */
	public void loadShipPriceEstimate() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared first, so a failed fetch does not leave the previous estimate shown.
				shipPriceEstimate = null;
				try {
					shipPriceEstimate = RestClient.getShipPriceEstimate(
							currentProduct.getId(), selectedCountry.getCode(),
							currency.getCode(), getLanguage(),
							ActivityProductDetails.this);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Sent on success and on failure alike; a null estimate makes the handler show the
				// try-again dialog.
				handler.sendMessage(new Message());
			}
		}).start();

	}

	/** LAUNCH GRID EDITOR UPON PRESSING CHOOSE BUTTON **/
	public void launchGridEditor() {

		// A null list means the variant fetch from onResume has not finished, or has failed. While
		// it runs the progress dialog stays up, and the handler launches the editor when the fetch
		// succeeds.
		if (productVariants != null) {
			// Grid layout products get only the first variant and its price. Every other product
			// gets the full variant and option lists.
			if (currentProduct.getId() == ProductIds.GRID_LAYOUT
					|| currentProduct.getId() == ProductIds.GRID_LAYOUT_ALT
					|| currentProduct.getId() == 62) {

				gridIntent.putExtra("product_variant", productVariants.get(0));
				try {
					ProductVariant variant = new ProductVariant(new JSONObject(
							productVariants.get(0)));
					gridIntent.putExtra("selected_canvas_price", variant
							.getPriceInfo().getPrice());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				gridIntent.putStringArrayListExtra(
						"product_variants_string_array", productVariants);
				gridIntent.putStringArrayListExtra(
						"product_options_string_array", productOptions);
			}
			// Request code 48059 is the one onActivityResult checks to pass RESULT_OK back and
			// close this screen.
			startActivityForResult(gridIntent, 48059);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (variantsFetchFailed)
			tryAgainDialog.setVisibility(View.VISIBLE);
		else
			showProgressDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an OK result from a 48059 launch closes this screen, passing RESULT_OK on so the
		// caller can react as well. Cancelled results leave it open.
		if (requestCode == 48059) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves landscape full screen, then closes the coming-soon overlay, and only
		// then leaves the activity with the reverse slide.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			fullScreenMode = false;
		} else if (comingSoonView.getVisibility() == View.VISIBLE)
			comingSoonView.setVisibility(View.GONE);
		else {
			super.onBackPressed();

			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
	}

	/**
	 * Coasters with four different images: the type is set to 4 and the upload screen opens with
	 * whatever extras prepareUploadIntent has added so far.
	 */
	public void onClickAddMoreImages(View v) {
		if (tryAgainDialog.isShown()) {
			tryAgainDialog.setVisibility(View.GONE);
		}
		if (coastersDialog != null)
			coastersDialog.setVisibility(View.GONE);
		uploadIntent
				.putExtra("product_coasters_type", 4);
		startActivityForResult(uploadIntent, 48059);
		overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	public void onClickBack(View v) {
		onBackPressed();
	}

	/**
	 * Routes by product id. Editor products set gridIntent and call launchGridEditor; upload
	 * products go through the help popup or the coasters flow; anything unmatched only shows a
	 * toast.
	 */
	public void onClickChoose(View v) {
		if (currentProduct.isComingSoon()) {
			comingSoonView.setVisibility(View.VISIBLE);
		} else {
			boolean shouldClearAnim = true;
			// Phone case ids, including 57 and 58, open the phone case grid.
			if (currentProduct.getId() == 57
					|| currentProduct.getId() == 58
					|| currentProduct.getId() == ProductIds.PHONE_CASE
					|| currentProduct.getId() == ProductIds.PHONE_CASE_ALT) {

				gridIntent = new Intent(this, ActivityPhoneCaseGrid.class);
				gridIntent.putExtra("product", currentProduct.toString());
				launchGridEditor();

			} else if (currentProduct.getId() == ProductIds.THICK_PRINT
					|| currentProduct.getId() == ProductIds.THICK_PRINT_ALT) {
				gridIntent = new Intent(this, ActivityThickPrintGrid.class);
				gridIntent.putExtra("product", currentProduct.toString());
				launchGridEditor();

			} else if (currentProduct.getId() == 49
					|| currentProduct.getId() == 50
					|| currentProduct.getId() == 48) {

				if (helpView != null && helpView.getVisibility() == View.GONE) {

					// Starts with the Tinybooks text and 72; id 49 switches to 252 and id 50 to
					// 100, while id 48 keeps the default.
					String strMax = getString(R.string.number_photo_info, "Tinybooks", "72");

					if (currentProduct.getId() == 49) {
						strMax = getString(R.string.number_photo_info, "Stickerbooks", "252");
					} else if (currentProduct.getId() == 50) {
						strMax = getString(R.string.number_photo_info, "Minibooks", "100");
					}

					((TextView) helpView
							.findViewById(R.id.textview_help_bold))
							.setVisibility(View.VISIBLE);
					((TextView) helpView
							.findViewById(R.id.textview_help_bold))
							.setText(strMax);
					((TextView) helpView.findViewById(R.id.textview_help))
							.setText(R.string.number_photo_info_pt2);
					helpView.setVisibility(View.VISIBLE);
				}

			} else if (currentProduct.getId() == ProductIds.CANVAS_WRAP
					|| currentProduct.getId() == 42
					|| currentProduct.getId() == 43
					|| currentProduct.getId() == 41
					|| currentProduct.getId() == ProductIds.CANVAS_WRAP_ALT) {
				gridIntent = new Intent(this, ActivityCanvasWrapsGrid.class);
				gridIntent.putExtra("product", currentProduct.toString());
				launchGridEditor();

			} else if (currentProduct.getId() == ProductIds.GRID_LAYOUT
					|| currentProduct.getId() == 62
					|| currentProduct.getId() == ProductIds.GRID_LAYOUT_ALT) {
				gridIntent = new Intent(this, ActivityChooseGridLayout.class);
				gridIntent.putExtra("product", currentProduct.toString());
				gridIntent.putExtra("selected_canvas_price_currency_code",
						currency.getCode());
				launchGridEditor();

			} else if (currentProduct.getId() == ProductIds.THROW_PILLOW) {
				gridIntent = new Intent(this, ActivityThrowPillowGrid.class);
				gridIntent.putExtra("product", currentProduct.toString());
				launchGridEditor();

			} else if (currentProduct.getId() == 47) {
				gridIntent = new Intent(this, ActivityAcrylicBlocksGrid.class);
				gridIntent.putExtra("product", currentProduct.toString());
				launchGridEditor();

			} else if (currentProduct.getId() == ProductIds.METAL_MAGNETS) {

				if (helpView != null && helpView.getVisibility() == View.GONE) {
					((TextView) helpView.findViewById(R.id.textview_help))
							.setText(getString(R.string.metal_magnets_popup));
					helpView.setVisibility(View.VISIBLE);
				}

			} else if (currentProduct.getId() == ProductIds.COASTERS) {
				// A stored coasters type of 1 goes straight to the duplicate flow and 4 to the
				// different-images flow. Any other value shows the dialog offering both.
				switch (PIO.getCoastersType()) {
				case 1:
					onClickDuplicate(v);
					break;
				case 4:
					onClickAddMoreImages(v);
					break;
				default:
					coastersDialog = findViewById(R.id.dialog_coasters);
					((TextView) coastersDialog
							.findViewById(R.id.textview_are_you_sure))
							.setText(getString(R.string.coaster_text));
					((TextView) coastersDialog
							.findViewById(R.id.textview_add_more_images))
							.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_coaster_4_different,
									0, 0);

					((TextView) coastersDialog
							.findViewById(R.id.textview_duplicate))
							.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.icon_coaster_4_duplicated,
									0, 0);

					((TextView) coastersDialog
							.findViewById(R.id.textview_add_more_images))
							.setText(getString(R.string.coaster_4_different));
					((TextView) coastersDialog
							.findViewById(R.id.textview_duplicate))
							.setText(getString(R.string.coaster_1_duplicated));
					coastersDialog.setVisibility(View.VISIBLE);
					break;
				}

			} else {
				// Unsupported products keep the pulse animation and isActivityActive unchanged.
				shouldClearAnim = false;
				Toast.makeText(getApplicationContext(), R.string.product_not_supported,
						Toast.LENGTH_SHORT).show();
			}

			// Clearing isActivityActive stops a timer message that arrives later from restarting
			// the pulse on the buttons.
			if (shouldClearAnim) {
				isActivityActive = false;
				clearAnimations();
			}
		}
	}

	public void onClickCloseComingSoon(View v) {
		comingSoonView.setVisibility(View.GONE);
	}

	/**
	 * Coasters with one duplicated image: adds one subimage spanning the product image bounds and
	 * one overlay of the design image to the customize JSON, then opens the upload screen. Without
	 * that extra it does nothing.
	 */
	public void onClickDuplicate(View v) {

		if (tryAgainDialog.isShown()) {
			tryAgainDialog.setVisibility(View.GONE);
		}

		if (coastersDialog != null)
			coastersDialog.setVisibility(View.GONE);
		uploadIntent
				.putExtra("product_coasters_type", 1);
		String customizeProductString = uploadIntent.getStringExtra("customize_product");
		if (customizeProductString != null) {
			CustomizeProduct tempProduct;
			try {
				tempProduct = new CustomizeProduct(new JSONObject(
						customizeProductString));

				tempProduct
						.getSubimages()
						.add(new CustomizeProductSubimage(tempProduct.getProductInfoImage().getX1(),
								tempProduct.getProductInfoImage().getY1(), tempProduct.getProductInfoImage().getX2(),
								tempProduct.getProductInfoImage().getY2()));

				tempProduct.getOverlays().add(
						new CustomizeProductOverlay(tempProduct.getProductInfoDesign()
								.getOverlayImageUrl()));

				uploadIntent.removeExtra("customize_product");
				uploadIntent.putExtra("customize_product", tempProduct.toJson()
						.toString());
				startActivityForResult(uploadIntent, 48059);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onClickFeatureProducts(View v) {
		startActivity(new Intent(this, ActivityFeaturedProducts.class));
	}

	/**
	 * Has an effect only while fullScreenMode is set.
	 */
	public void onClickImgFullScreen(View v) {

		if (fullScreenMode) {
			fullSizeImage.setVisibility(View.GONE);
			fullScreenMode = false;
		}
	}

	// TUTORIAL HELP POPUP
	@Override
	public void onClickOk(View v) {
		// The help text is set back to its default before hiding, because Choose overwrote it; the
		// upload screen is then opened with uploadIntent.
		if (helpView != null && helpView.isShown()) {
			((TextView) helpView.findViewById(R.id.textview_help))
					.setText(R.string.help_text);
			helpView.setVisibility(View.GONE);

			startActivityForResult(uploadIntent, 48059);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
		if (tryAgainDialog.isShown())
			tryAgainDialog.setVisibility(View.GONE);

		super.onClickOk(v);
	}

	/**
	 * The view id doubles as the expanded flag: id 1 shows the minus icon with the content
	 * visible, and id 0 shows the plus icon with the content hidden. Each click flips it.
	 */
	public void onClickPlusMinus(View v) {
		LinearLayout tempLayout = (LinearLayout) v.getTag();

		if (v.getId() == 0) {
			((ImageView) v).setImageResource(R.drawable.btn_minus);
			v.setId(1);
			tempLayout.setVisibility(View.VISIBLE);
		} else {
			((ImageView) v).setImageResource(R.drawable.btn_plus);
			v.setId(0);
			tempLayout.setVisibility(View.GONE);

		}
	}

	public void onClickSearch(View v) {

	}

	public void onClickSend(View v) {

		final String email = ((EditText) comingSoonView
				.findViewById(R.id.edittext_enter_your_email)).getText()
				.toString();
		// Minimal check: "a@b" is rejected because its length is 3, while "a@bc" passes. The mail
		// is sent on a worker thread, and the overlay closes without waiting for a result.
		if (email.contains("@") && email.length() > 3) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					Log.d("THREAD", "RUN");
					try {
						RestClient.productReadyMail(email, currentProduct,
								ActivityProductDetails.this);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();

			((EditText) comingSoonView
					.findViewById(R.id.edittext_enter_your_email)).setText("");
			comingSoonView.setVisibility(View.GONE);
		} else {
			Toast.makeText(getApplicationContext(), R.string.not_valid_mail, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// OPEN CART UPON PRESSING BUTTON
	@Override
	public void onClickShoppingCart(View v) {
		startActivity(new Intent(this, ActivityShoppingCart.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Dispatches all worker results. what == 5 is the timer, arg1 1 or 2 are variant fetch
		// success or failure, and any other message is the shipping estimate.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// loading timer finished
				if (msg.what == 5) {

					// The timer thread has already left its loop by the time it sends this, so
					// clearing the field only drops the reference.
					loadingThread = null;

					// Not restarted once Choose has cleared the flag, so the pulse does not come
					// back after the user has acted.
					if (isActivityActive) {
						buyItButton.startAnimation(pulseAnimation);
						headerButton.startAnimation(pulseAnimation);
					}
				} else if (msg.arg1 == 1) {

					// Launches only if the user pressed Choose during the fetch, which is when
					// launchGridEditor showed the progress dialog. Otherwise the lists wait for
					// the next Choose.
					if (isProgressDialogShowing()) {
						if (currentProduct.getId() == ProductIds.GRID_LAYOUT
								|| currentProduct.getId() == ProductIds.GRID_LAYOUT_ALT
								|| currentProduct.getId() == 62) {

							// Same extras as launchGridEditor builds when the lists are already
							// loaded.
							gridIntent.putExtra("product_variant",
									productVariants.get(0));
							try {
								ProductVariant variant = new ProductVariant(
										new JSONObject(productVariants.get(0)));
								gridIntent.putExtra("selected_canvas_price",
										variant.getPriceInfo().getPrice());
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							gridIntent.putStringArrayListExtra(
									"product_variants_string_array",
									productVariants);
							gridIntent.putStringArrayListExtra(
									"product_options_string_array",
									productOptions);
						}
						// Choose cleared isActivityActive, so dismissProgressDialog would skip it.
						progressDialog.dismiss();
						startActivityForResult(gridIntent, 48059);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				} else if (msg.arg1 == 2) {

					// Remembered so that a later Choose shows the try-again dialog right away
					// instead of a progress dialog that would never close.
					variantsFetchFailed = true;
					if (isProgressDialogShowing())
						progressDialog.dismiss();
					tryAgainDialog.setVisibility(View.VISIBLE);
				} else {
					// Shipping estimate result: the arrival days text, the minimum price when
					// present and an estimated arrival line.
					if (shipPriceEstimate != null) {
						((TextView) shippingInfoView
								.findViewById(R.id.textview_shipping_info_arrival_text_fill))
								.setText(shipPriceEstimate.getEstShipDays()
										+ " "
										+ getResources()
												.getString(
														R.string.shipping_info_arrival_text));

						// When there is no minimum price, both price fields keep their earlier
						// text.
						if (shipPriceEstimate.getMinPrice() != null) {
							((TextView) shippingInfoView
									.findViewById(R.id.textview_shipping_info_price_text_fill))
									.setText(shipPriceEstimate.getMinPrice()
											.getFormattedPrice());
							((TextView) findViewById(R.id.textview_ship_cost))
									.setText(getResources().getString(
											R.string.est_ship_cost)
											+ " "
											+ currency
													.format(String.format("%.02f", shipPriceEstimate
															.getMinPrice()
															.getPrice())));

						}

						((TextView) findViewById(R.id.textview_arrival)).setText(getResources().getString(R.string.est_arrival) + " " + PIO.formatDate(10) + " " + getResources().getString(R.string.est_arrival_days));

					} else {
						// A failed shipping fetch uses the same try-again dialog as a failed
						// variant fetch.
						tryAgainDialog.setVisibility(View.VISIBLE);
					}
				}
			}
		};

		// Both orientations inflate the same layout. Portrait wires up the overlays and the sticky
		// header here and binds data in onResume; landscape builds the full-screen pager now.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			setContentView(R.layout.activity_product_details);
			setBehindContentView(R.layout.side_menu);

			tryAgainDialog = findViewById(R.id.dialog_please_try_again);
			helpView = findViewById(R.id.item_help);
			comingSoonView = findViewById(R.id.item_coming_soon);

            fullScreenPager = (
                    ViewPager) findViewById(R.id.pager_fullScreen);

			// Reset here, so a product opened in portrait always starts at its first image.
			currentPage = 0;
			fullSizeImage = (ImageView) findViewById(R.id.imageview_full_size);

			scrollView = (CustomScrollView) findViewById(R.id.scroll_view_info);
			buyItView = findViewById(R.id.item_buy_it);
			buyItHeaderView = findViewById(R.id.item_buy_it_header);
			shippingInfoView = findViewById(R.id.item_shipping_info);
			buyItButton = buyItView.findViewById(R.id.button_choose);
			headerButton = buyItHeaderView.findViewById(R.id.button_choose);
			headerButton.setBackgroundResource(R.drawable.btn_blue_light);

			// Once the image pager has scrolled fully out of view, getLocalVisibleRect returns
			// false and the header copy of the Choose bar replaces the bottom one.
			// productImagesPager is set in onResume, before any scroll can happen.
			scrollView.setScrollViewChangedListener(new CustomScrollView.ScrollViewChangedListener() {
				@Override
				public void onScrollChanged(int l, int t, int oldl, int oldt) {
					scrollView.getHitRect(visibleRect);
					if (!productImagesPager.getLocalVisibleRect(visibleRect)) {
						buyItHeaderView.setVisibility(View.VISIBLE);
						buyItView.setVisibility(View.GONE);
					} else {
						buyItHeaderView.setVisibility(View.GONE);
						buyItView.setVisibility(View.VISIBLE);
					}
				}

			});
		} else {
			setContentView(R.layout.activity_product_details);
			setBehindContentView(R.layout.side_menu);

			// Logs whether the static product survived the rotation, since the adapter below needs
			// it.
			AppLog.log(" " + (currentProduct == null));

            fullScreenPager = (
                    ViewPager) findViewById(R.id.pager_fullScreen);

			// FIT_CENTER shows whole images in full screen, while the portrait pager uses FIT_XY
			// to fill its fixed box.
			ProductImageAdapter adapter = new ProductImageAdapter(this,
					currentProduct, ImageView.ScaleType.FIT_CENTER);
			fullScreenPager.setAdapter(adapter);

			AppLog.log("Current " + currentPage);

			fullScreenPager.setCurrentItem(currentPage);

			// A press whose horizontal travel is under 5 px counts as a tap and returns to
			// portrait. For example, down at 100 and up at 103 is a tap, while down at 100 and up
			// at 180 is a swipe and is left to the pager by returning false.
			fullScreenPager.setOnTouchListener(new OnTouchListener() {

				float downX = 0, upX = 0;
				float tapThreshold = 5;

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {

						// Start gesture
						downX = event.getX();
						break;
					}
					case MotionEvent.ACTION_UP: {
						// Finger lifted
						upX = event.getX();

						if (Math.abs(downX - upX) < tapThreshold) {

							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							fullScreenMode = false;
							return true;
						} else {
							downX = 0;
							upX = 0;
						}
						break;
					}
					}
					return false;
				}
			});

			// Set here because onResume only sets the inflater in portrait.
			inflater = LayoutInflater.from(this);
			indicatorsLayout = (LinearLayout) findViewById(R.id.layout_indicators);

			indicatorsLayout.removeAllViews();

			View imageIndicator;

			// One indicator dot per "AppDetails" tag value, drawn only when there are at least
			// two. For example, three values give three dots with the first one green.
			int numberOfArrows = 0;

			if (currentProduct != null) {
				for (Product.Tags tag : currentProduct.getTags()) {

					for (String value : tag.getValues()) {
						if (value.equalsIgnoreCase("AppDetails")) {
							numberOfArrows++;
						}
					}
				}
			}

			if (numberOfArrows > 1) {
				for (int i = 0; i < numberOfArrows; i++) {
					imageIndicator = inflater.inflate(R.layout.item_indicator,
							null);
					((ImageView) imageIndicator
							.findViewById(R.id.imageview_indicator))
							.setBackgroundResource(R.drawable.icon_indicator_white);
					indicatorsLayout.addView(imageIndicator);
				}

				if (indicatorsLayout.getChildCount() > 0)
					((ImageView) indicatorsLayout.getChildAt(0).findViewById(
							R.id.imageview_indicator))
							.setBackgroundResource(R.drawable.icon_indicator_green);
			}

			fullScreenPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int arg0) {
					// Stored in the static field so that a recreated landscape activity reopens on
					// the same page.
					currentPage = arg0;

					AppLog.log("setting current" + arg0);

					// All dots are whitened and then the selected page's dot is made green, so
					// exactly one stays highlighted.
					if (indicatorsLayout.getChildCount() > 0) {
						for (int i = 0; i < indicatorsLayout.getChildCount(); i++) {
							((ImageView) indicatorsLayout.getChildAt(i)
									.findViewById(R.id.imageview_indicator))
									.setBackgroundResource(R.drawable.icon_indicator_white);
						}

						((ImageView) indicatorsLayout.getChildAt(arg0)
								.findViewById(R.id.imageview_indicator))
								.setBackgroundResource(R.drawable.icon_indicator_green);
					}
				}
			});
		}

		// LOAD FADE IN - OUT ANIMATION FOR BUY IT BUTTON
		pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse_anim);
	}

	@Override
	protected void onResume() {

		// All work here is portrait only; landscape depends on what onCreate did with the static
		// state.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			// Currency and country are reread on every resume, so changes made on other screens
			// apply when the user comes back.
			inflater = LayoutInflater.from(this);
			// LOAD CURRENCY AND COUNTRY VALUE FROM SHARED PREFERENCES
			currency = Currency
					.fromJsonString(getSharedPreferences().getString(
							"currency", ""));
			selectedCountry = Country.fromJsonString(getSharedPreferences()
					.getString("country", ""));

			// GET ITEM FROM INTENT AND LOAD ITS COMPONENTS BASED ON THAT
			String productString = getIntent().getStringExtra("product");

			try {
				// Built from the intent's JSON and then replaced by the entry with the same id in
				// productsAll, if that list is loaded.
				currentProduct = new Product(new JSONObject(productString));
				if (productsAll != null) {
					for (int i = 0; i < productsAll.size(); i++) {
						if (productsAll.get(i).getId() == currentProduct.getId()) {
							currentProduct = productsAll.get(i);
							break;
						}
					}
				}

				// The retail price is shown struck through in two places, the main price area and
				// its copy.
				TextView strikeThroughText = (TextView) findViewById(R.id.textview_static_price);
				strikeThroughText.setText(getString(R.string.retail_price,
						currentProduct.getRetailPrice().getFormattedValue()));
				strikeThroughText.setPaintFlags(strikeThroughText
						.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				TextView strikeThroughTextCopy = (TextView) findViewById(R.id.textview_static_price_copy);
				strikeThroughTextCopy.setText(getString(R.string.retail_price,
						currentProduct.getRetailPrice().getFormattedValue()));
				strikeThroughTextCopy.setPaintFlags(strikeThroughText
						.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				// Same indicator building as in landscape onCreate, repeated on every resume after
				// clearing the old dots.
				indicatorsLayout = (LinearLayout) findViewById(R.id.layout_indicators);

				indicatorsLayout.removeAllViews();

				View imageIndicator;

				int numberOfArrows = 0;

				if (currentProduct != null) {
					for (Product.Tags tag : currentProduct.getTags()) {

						for (String value : tag.getValues()) {
							if (value.equalsIgnoreCase("AppDetails")) {
								numberOfArrows++;
							}
						}
					}
				}

				if (numberOfArrows > 1) {
					for (int i = 0; i < numberOfArrows; i++) {
						imageIndicator = inflater.inflate(
								R.layout.item_indicator, null);
						((ImageView) imageIndicator
								.findViewById(R.id.imageview_indicator))
								.setBackgroundResource(R.drawable.icon_indicator_white);
						indicatorsLayout.addView(imageIndicator);
					}

					if (indicatorsLayout.getChildCount() > 0)
						((ImageView) indicatorsLayout.getChildAt(0)
								.findViewById(R.id.imageview_indicator))
								.setBackgroundResource(R.drawable.icon_indicator_green);
				}

				productImagesPager = (
						ViewPager) findViewById(R.id.productImagesPager);

				// pager height is 5/7 of the screen width
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// The height follows the width at 5/7; for example, 1080 px wide gives 1080 / 7 *
				// 5 ≈ 771.4, cast to 771 px.
				int pagerWidth = metrics.widthPixels;
				productImagesPager.setLayoutParams(new LayoutParams(pagerWidth,
						(int) ((pagerWidth / 7.0f) * 5.0f)));

				ProductImageAdapter adapter = new ProductImageAdapter(this,
						currentProduct, ImageView.ScaleType.FIT_XY);
				productImagesPager.setAdapter(adapter);
				productImagesPager
						.setOnPageChangeListener(new OnPageChangeListener() {

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {

							}

							@Override
							public void onPageSelected(int arg0) {
								currentPage = arg0;
								AppLog.log("setting current" + arg0);
								if (indicatorsLayout.getChildCount() > 0) {
									for (int i = 0; i < indicatorsLayout
											.getChildCount(); i++) {
										((ImageView) indicatorsLayout
												.getChildAt(i)
												.findViewById(
														R.id.imageview_indicator))
												.setBackgroundResource(R.drawable.icon_indicator_white);
									}

									((ImageView) indicatorsLayout.getChildAt(
											arg0).findViewById(
											R.id.imageview_indicator))
											.setBackgroundResource(R.drawable.icon_indicator_green);
								}
							}
						});

				// A tap rotates to landscape and sets fullScreenMode; the recreated activity then
				// builds the full-screen pager. Drags under the 5 px threshold still count as
				// taps.
				productImagesPager.setOnTouchListener(new OnTouchListener() {

					float downX = 0, upX = 0;
					float tapThreshold = 5;

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {

							// Start gesture
							downX = event.getX();
							break;
						}
						case MotionEvent.ACTION_UP: {
							// Finger lifted
							upX = event.getX();

							if (Math.abs(downX - upX) < tapThreshold) {

								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								fullScreenMode = true;
								return true;
							} else {
								downX = 0;
								upX = 0;
							}
							break;
						}
						}
						return false;
					}
				});

				// Upload products use prepareUploadIntent instead and never fill the variant
				// lists.
				if (currentProduct.getId() != 49
						&& currentProduct.getId() != 50
						&& currentProduct.getId() != 48
						&& currentProduct.getId() != ProductIds.METAL_MAGNETS
						&& currentProduct.getId() != ProductIds.COASTERS) {

					// Cleared before each new attempt so that an earlier failure no longer forces
					// the try-again dialog.
					variantsFetchFailed = false;
					new Thread(new Runnable() {

						@Override
						public void run() {

							// Once both lists are loaded, this thread does nothing and sends no
							// message.
							if (productVariants == null && productOptions == null) {

								// Starts as failure (arg1 2) and becomes 1 only after both lists
								// are built; any caught exception leaves it at 2.
								Message message = new Message();
								message.arg1 = 2;
								try {

									ProductVariants collection = RestClient
											.getProductVariants(currentProduct
													.getId(), selectedCountry
													.getCode(), currency
													.getCode(), getLanguage(),
													ActivityProductDetails.this);

									ArrayList<String> variantsString = new ArrayList<String>();
									ArrayList<String> optionsString = new ArrayList<String>();
									// These locals shadow the fields of the same names, so the
									// fields are assigned below through
									// ActivityProductDetails.this.
									ArrayList<ProductVariant> productVariants = collection
											.getVariants();
									ArrayList<ProductOption> productOptions = collection
											.getOptions();

									for (ProductVariant productVariant : productVariants) {
										variantsString
												.add(productVariant.toString());
									}

									for (ProductOption productOption : productOptions) {
										optionsString
												.add(productOption.toString());
									}

									// Both fields are assigned before the message is sent, so the
									// handler's success branch can read them.
									ActivityProductDetails.this.productVariants = variantsString;
									ActivityProductDetails.this.productOptions = optionsString;

									message.arg1 = 1;

								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}

								handler.sendMessage(message);
							}
						}
					}).start();
				}

				// Binding, the shipping estimate and the upload intent are all refreshed on every
				// portrait resume.
				bindProductDetails(currentProduct);
				loadShipPriceEstimate();
				prepareUploadIntent();

			} catch (JSONException e) {
				// A JSON failure skips all binding and fetching, but the loading timer below still
				// starts.
				e.printStackTrace();
			}
			// Replacing loadingThread also makes any timer started by an earlier resume stop at
			// its next check.
			startLoadingTimer();
		}
		super.onResume();
	}
}
