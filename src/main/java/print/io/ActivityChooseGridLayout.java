/*
 * Loads the build options for a chosen product variant, shows them in a grid with a price, and
 * opens the next customization screen for the tapped option. Every onResume shows a progress
 * dialog and starts a side-menu load on a worker thread, whose result reaches the main thread
 * through handler. Success there calls loadProduct, and failure shows the try-again view.
 * loadProduct parses the product and variant from the intent, then a second worker fetches build
 * info and the price and posts arg1 3 or 4. The fields product, buildInfoResponse and priceText
 * are written by that worker and read by the handler and the grid listener.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.ConvertedCurrency;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductBuildInfo.ProductBuildInfoType;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ProductBuildInfoSpace;
import print.io.beans.productvariants.ProductBuildOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.network.RestClient;

import unnamed.R;
import unnamed.Product;
import unnamed.ProductAdapter;
import unnamed.ProgressDialogHelper;

public class ActivityChooseGridLayout extends ActivitySideMenu {	
	private ProgressDialogHelper progressDialog;
	private View tryAgainView;
	private Product product = null;
	private ProductVariant productVariant;
    private TextView stepTextView;
    private String priceText;
    private GridView gridView;
    private ProductAdapter productAdapter;
    private ProductBuildInfoResponse buildInfoResponse;
    
	/**
	 * Runs on the main thread from the handler. Parse failures only print a stack trace: a bad
	 * product string leaves product null and skips the step label, and a bad variant string leaves
	 * productVariant as it was.
	 */
	protected void loadProduct() {
		
		String productString = getIntent().getStringExtra("product");
    	
		try {
			product = new Product(new JSONObject(productString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(product != null){
			// The step label depends on the product id. Ids that match none of the three groups
			// keep whatever text the layout already holds.
			if(product.getId() == Constants.ProductIds.ACRYLIC_PRINTS || product.getId() == 42 || product.getId() == Constants.ProductIds.WOOD_PRINTS){
	        	stepTextView.setText(R.string.step_3_acrylic);
	        }else if(product.getId() == Constants.ProductIds.SHOWER_CURTAIN || product.getId() == Constants.ProductIds.BEACH_BAG || product.getId() == 62){
	        	stepTextView.setText(R.string.step_1_design);
	        }else if(product.getId() == Constants.ProductIds.CASE_COLOR_STYLE_PRODUCT || product.getId() == 47){
	        	stepTextView.setText(R.string.step_2);
	        }
		}
    	String productVariantString = getIntent().getStringExtra("product_variant");
    	try {
			productVariant = new ProductVariant(new JSONObject(productVariantString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
		// Currency and country are restored from JSON strings saved in shared preferences under
		// the keys currency and country.
		currency = Currency.fromJsonString(getSharedPreferences().getString("currency", ""));
        selectedCountry = Country.fromJsonString(getSharedPreferences().getString("country", ""));
        // The network work runs off the main thread. Its only way back is the single message sent
        // at the end, whichever path was taken.
        new Thread(){               
                @Override
                public void run() {
                    Message msg = new Message();
                    // Starts as failure (4) and becomes success (3) only if the build info request
                    // and any currency conversion return without an exception.
                    msg.arg1 = 4;
                    try {
                    	String productString = getIntent().getStringExtra("product");
                    	try
                    	{
                    		// The product is parsed again on this thread. A JSONException here is
                    		// caught by the outer catch below and leaves arg1 at 4.
                    		product = new Product(new JSONObject(productString));
                    		// Build info is requested by the variant's SKU and the current
                    		// language. A protocol or I/O failure skips the price step and leaves
                    		// arg1 at 4.
                    		buildInfoResponse = RestClient.getProductBuildInfo(productVariant.getSku(), ActivityChooseGridLayout.this, getLanguage());
                    		try
                    		{
                    			product = new Product(new JSONObject(productString));
                    			// When productsAll is loaded, product is replaced by the first
                    			// list entry with the same id. Without a match, the freshly parsed
                    			// product stays.
                    			if(productsAll != null){
                    				for(int i=0; i<productsAll.size(); i++){
                            			if(productsAll.get(i).getId() == product.getId()){
                            				product = productsAll.get(i);
                            				break;
                            			}
                            		}
                                }
                    		}
                    		catch(JSONException e){
                    			e.printStackTrace();
                    		}
                    		
		                	try{
		                		String currencyCode = getIntent().getStringExtra("selected_canvas_price_currency_code");
		                		// Conversion is skipped when no source currency code was passed or
		                		// when it equals the selected currency ignoring case. The price is
		                		// always formatted to two decimals, so 12.5 gives 12.50 under a
		                		// dot-decimal locale. With a different source code, that string is
		                		// sent to convertCurrency and the returned price is formatted
		                		// again. A missing price extra becomes 0.
		                		if(currencyCode == null || currencyCode.equalsIgnoreCase(currency.getCode())){
		                			priceText = String.format("%.02f", getIntent().getDoubleExtra("selected_canvas_price", 0));
		                		}else{
		                			priceText = String.format("%.02f", getIntent().getDoubleExtra("selected_canvas_price", 0));
		                			// If the conversion throws, the load counts as a failure.
		                			ConvertedCurrency convertedCurrency = RestClient.convertCurrency(currencyCode, currency.getCode(), priceText, ActivityChooseGridLayout.this);
		                			priceText = String.format("%.02f", convertedCurrency.getPrice());
		                		}
		                		// Success is set only after the price is ready, so a failed
		                		// conversion still shows the try-again view even though build info
		                		// arrived.
		                		msg.arg1 = 3;
		                	} catch (ClientProtocolException e) {
		                		e.printStackTrace();
		                	} catch (IOException e) {
		                		e.printStackTrace();
		                	} catch (JSONException e) {
		                		e.printStackTrace();
		                	}
                		}catch(JSONException e){
                			e.printStackTrace();
                		}
                	}  catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}                	

                    handler.sendMessage(msg);
                }
        }.start();
	}
	
	/**
	 * Created during construction on the main thread, so messages are handled there and may touch
	 * views. Messages that arrive while isActivityActive is false are dropped entirely, including
	 * the dialog dismissal.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {                        
                if(isActivityActive){
                	// The dialog is dismissed for every message, so the build-info load started by
                	// loadProduct runs without it.
                	progressDialog.dismiss();
                	// what == 5: side menu information is loaded, reload the product
                	if(msg.what == 5){
        				loadProduct();
        				return;
        			}
                	
        			// The worker thread's messages carry 3 or 4 in arg1, as does a failed side menu
        			// load. A loaded side menu uses what instead and has already returned above.
        			switch (msg.arg1) {
        			case 3:
        				// priceText is the two-decimal string from the worker, which the currency
        				// formats before it goes into the price view.
        				formatAndSetPriceText(currency.format(priceText));
        				
        				// The grid shows one cell per build option, and click positions index this
        				// same options list.
        				productAdapter = new ProductAdapter(ActivityChooseGridLayout.this, buildInfoResponse.getOptions());
        				gridView.setAdapter(productAdapter);
        				
        				break;
        				
        			case 4:
        				tryAgainView.setVisibility(View.VISIBLE);
        				break;

        			default:
        				break;
        			}
                }
        }
};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_framed_prints_third_grid);
		
		setBehindContentView(R.layout.side_menu);	
		
		tryAgainView = findViewById(R.id.dialog_please_try_again);
        textViewPrice = (TextView) findViewById(R.id.textview_price);
        stepTextView = (TextView) findViewById(R.id.textview_step_2);
        findViewById(R.id.layout_help).setVisibility(View.GONE);
		progressDialog = new ProgressDialogHelper(this);
		
		
		
		gridView = (GridView) findViewById(R.id.gridview_phone_case);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				
				// The overlay and background always come from the first option's first space,
				// whatever cell was tapped. When several entries share a type, the last one wins.
				// Only the tapped position supplies the subimage rectangles below.
				ArrayList<ProductBuildInfo> productBuildInfos = buildInfoResponse.getOptions().get(0).getProductBuildInfoSpaces().get(0).getProductBuildInfos();
				ProductBuildInfo overlayProductBuildInfo = null;
			    ProductBuildInfo backgroundProductBuildInfo = null;
			    for(int i=0; i<productBuildInfos.size(); i++){
			    	if(productBuildInfos.get(i).getType() == ProductBuildInfoType.DESIGN){
			    		overlayProductBuildInfo = productBuildInfos.get(i);
			    	}else if(productBuildInfos.get(i).getType() == ProductBuildInfoType.IMAGE){
			    		backgroundProductBuildInfo = productBuildInfos.get(i);
			    	}
			    }
			    
			    // Without a DESIGN entry the tap does nothing. A missing IMAGE entry passes a null
			    // background to CustomizeProduct.
			    if(overlayProductBuildInfo != null){
			    	CustomizeProduct customizeProduct = new CustomizeProduct("ID", overlayProductBuildInfo.getWidth(), overlayProductBuildInfo.getHeight(),overlayProductBuildInfo.getBackgroundImageUrl(), backgroundProductBuildInfo, overlayProductBuildInfo);
			    	ArrayList<CustomizeProductSubimage> subimages = customizeProduct.getSubimages();
				    ArrayList<ProductBuildInfo> tappedOptionBuildInfos = buildInfoResponse.getOptions().get(position).getProductBuildInfoSpaces().get(0).getProductBuildInfos();
				    // Every non-DESIGN entry of the tapped option adds one rectangle from its X1,
				    // Y1, X2 and Y2 corners. For example, an option with one IMAGE and one DESIGN
				    // entry adds a single subimage.
				    for(int i=0; i<tappedOptionBuildInfos.size(); i++){
				    	if(!tappedOptionBuildInfos.get(i).getType().equals(ProductBuildInfoType.DESIGN)){
				    		subimages.add(new CustomizeProductSubimage(tappedOptionBuildInfos.get(i).getX1(), tappedOptionBuildInfos.get(i).getY1(), tappedOptionBuildInfos.get(i).getX2(), tappedOptionBuildInfos.get(i).getY2()));
				    	}
				    }
				   
				    customizeProduct.getOverlays().add(new CustomizeProductOverlay(overlayProductBuildInfo.getOverlayImageUrl()));
			    	
			    
					
					// The target screen and its extras depend on the product id. The print, block,
					// mousepad and bag products go to image upload with fixed color extras. The
					// shower curtain and case color style product go to ActivityCaseColorStyle
					// with the variant price and current currency code, the same extras this
					// screen reads in loadProduct.
					Intent intent = null;
					if (product.getId() == Constants.ProductIds.WOOD_PRINTS) { // Wood Prints
						intent = new Intent(ActivityChooseGridLayout.this, ActivityImageUpload.class);
						intent.putExtra("selected_color", -2);
						intent.putExtra("selected_color_type", -1);
					}else if(product.getId() == Constants.ProductIds.ACRYLIC_PRINTS ||product.getId()==42) { // Metal Prints and Acrylic Prints
						intent = new Intent(ActivityChooseGridLayout.this, ActivityImageUpload.class);
						intent.putExtra("selected_color", -1);
						intent.putExtra("selected_color_type", -1);
					}else if(product.getId() == 62||product.getId() == 47){						// Mousepad and Acrylic Block
						intent = new Intent(ActivityChooseGridLayout.this, ActivityImageUpload.class);
						intent.putExtra("selected_color", -16777216);
						intent.putExtra("selected_color_type", -1);
					}
					else if(product.getId() == Constants.ProductIds.BEACH_BAG){ // Beach Bag
						intent = new Intent(ActivityChooseGridLayout.this, ActivityImageUpload.class);
						intent.putExtra("selected_color", -16777216);
						intent.putExtra("selected_color_type", -1);
					}
					else if(product.getId() == Constants.ProductIds.SHOWER_CURTAIN){
						intent = new Intent(ActivityChooseGridLayout.this, ActivityCaseColorStyle.class);
						intent.putExtra("selected_canvas_price", productVariant.getPriceInfo().getPrice());
						intent.putExtra("selected_canvas_price_currency_code", currency.getCode());
					}
					else if(product.getId() == Constants.ProductIds.CASE_COLOR_STYLE_PRODUCT){
						intent = new Intent(ActivityChooseGridLayout.this, ActivityCaseColorStyle.class);
						intent.putExtra("selected_canvas_price", productVariant.getPriceInfo().getPrice());
						intent.putExtra("selected_canvas_price_currency_code", currency.getCode());
					}
					intent.putExtra("product", product.toString());
					intent.putExtra("product_variant", productVariant.toString());
					intent.putExtra("customize_product", customizeProduct.toJson().toString());
					// This request code ties the launch to onActivityResult, which closes this
					// screen when the child reports success.
					startActivityForResult(intent, 48059);
			    }
			    
			    
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is shown and everything is reloaded on each resume, including when a child
		// screen returns without success.
		progressDialog.show();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This runs on every resume, and every resume shows the dialog. A successful load
				// posts message 5, which reloads the product; a failed one shows the try-again
				// dialog.
				startLoadingInformations(getIntent(), new BooleanCallback() {
					
					@Override
					public void onResult(boolean success) {
						if(success){
							handler.sendEmptyMessage(5);
						}else{
							// obtainMessage(0, 4, 0) puts 4 in arg1, so this failure reaches the
							// same try-again branch as a failed build-info load.
							handler.sendMessage(handler.obtainMessage(0, 4, 0));
						}
					}
				});
			}
		}).start();
		

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result from the launched screen is passed on to this screen's caller, and
		// this screen finishes. Any other result for this request code returns to the grid, and
		// other request codes go to the superclass.
		if(requestCode == 48059){
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// A visible coming-soon item consumes the press and is only hidden. Otherwise the screen
		// goes back with the slide transition set right after super.
		if(findViewById(R.id.item_coming_soon).getVisibility() == View.VISIBLE){
			findViewById(R.id.item_coming_soon).setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void onClickOk(View view) {
        // Hides the try-again view before the superclass handles the OK click.
        if (tryAgainView.isShown()) {
        	tryAgainView.setVisibility(View.GONE);
        }
        super.onClickOk(view);
    }
	
	public void onClickBack(View v){
		onBackPressed();
	}
	
	public void onClickFeatureProducts(View v){
		Intent intent = new Intent(this, ActivityFeaturedProducts.class);
		startActivity(intent);
	}
	
	@Override
	public void onClickShoppingCart(View v){
		Intent intent = new Intent(this, ActivityShoppingCart.class);
		startActivity(intent);
	}
	
	@Override
	public void onClickHelp(View v) {
		TextView helpTextView = ((TextView)findViewById(R.id.item_help).findViewById(R.id.textview_help));
		TextView helpTextViewBold = ((TextView)findViewById(R.id.item_help).findViewById(R.id.textview_help_bold));
		// The help item defaults to the canvas text, then each listed product id overrides both
		// strings, and unlisted ids keep the canvas text. The help item is shown even when the
		// text views are not found.
		if(helpTextView != null){
			helpTextView.setText(getString(R.string.help_text_canvas_choose_options_2));
			helpTextViewBold.setText(getString(R.string.canvas_title));
			int productType = product.getId();
			if(productType == Constants.ProductIds.WOOD_PRINTS){
				helpTextView.setText(getString(R.string.help_product_wood_prints_step_3_4));
				helpTextViewBold.setText(getString(R.string.wood_prints_title));
			}else if(productType == Constants.ProductIds.SHOWER_CURTAIN){
				helpTextView.setText(getString(R.string.help_product_shower_curtain_1_2));
				helpTextViewBold.setText(getString(R.string.shower_curtain_title));
			}else if(productType == 57){
				helpTextView.setText(getString(R.string.pop_up_choose_options_1_2));
				helpTextViewBold.setText(getString(R.string.phone_case_title));
			}else if(productType == 47){
				helpTextView.setText(getString(R.string.help_product_acrilic_block_3_4));
				helpTextViewBold.setText(getString(R.string.acrylic_block_title));
			}else if(productType == Constants.ProductIds.BEACH_BAG){
				helpTextView.setText(getString(R.string.help_product_beach_bag_1_2));
				helpTextViewBold.setText(getString(R.string.beach_bag_title));
			}else if(productType == 42){
				helpTextView.setText(getString(R.string.help_product_metal_print_3_4));
				helpTextViewBold.setText(getString(R.string.metal_prints_title));
			}else if(productType == Constants.ProductIds.ACRYLIC_PRINTS){
				helpTextView.setText(getString(R.string.help_product_acrylic_print_3_4));
				helpTextViewBold.setText(getString(R.string.acrylic_prints_title));
			}else if(productType == 62){
				helpTextView.setText(getString(R.string.help_product_mousepad_1_2));
				helpTextViewBold.setText(getString(R.string.mousepad_title));
			}
		}
		
		findViewById(R.id.item_help).setVisibility(View.VISIBLE);
	}
}
