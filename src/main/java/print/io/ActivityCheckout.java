/*
 * Shows a checkout form for card, shipping and billing details under the side-menu layout.
 * onCreate sets the content and side-menu views, binds every input once through bindViews, and
 * then builds a Braintree encryption object from a constant key. A checkbox shows or hides one
 * address group. Back handling first closes an open coming-soon item, and only otherwise leaves
 * with a slide animation.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.braintreegateway.encryption.Braintree;

import unnamed.R;
import unnamed.YearAdapter;

public class ActivityCheckout extends ActivitySideMenu {
	private EditText firstName, lastName;
	private EditText cardNumber, cvc;
	private Spinner expirationMonth, expirationYear;
	private EditText shippingFirstName, shippingLastName, company, zipCode, city, address, areaNum, telephoneNum;
	private EditText billingFirstName, billingLastName, billingCompany, billingZipCode, billingCity, billingAddress, billingAreaNum, billingTelephoneNum;
	private CheckBox sameAsShippingCheckbox;
	
	private Braintree braintree;
	
	/**
	 * Looks up each view once and caches it in a field. It must run after setContentView, because
	 * findViewById searches the layout set there. The year spinner gets its entries from
	 * YearAdapter here, while no adapter is set for the month spinner in this method.
	 */
	private void bindViews(){
		firstName = (EditText) findViewById(R.id.edittext_first_name);
		lastName = (EditText) findViewById(R.id.edittext_last_name);
		cardNumber = (EditText) findViewById(R.id.edittext_card_number);
		cvc = (EditText) findViewById(R.id.edittext_cvc);
		
		expirationMonth = (Spinner) findViewById(R.id.spinner_expiration_month);
		expirationYear = (Spinner) findViewById(R.id.spinner_expiration_year);
		expirationYear.setAdapter(new YearAdapter(this));
		
		shippingFirstName = (EditText) findViewById(R.id.edittext_shipping_first_name);
		shippingLastName = (EditText) findViewById(R.id.edittext_shipping_last_name);
		company = (EditText) findViewById(R.id.edittext_company);
		zipCode = (EditText) findViewById(R.id.edittext_zip_code);
		city = (EditText) findViewById(R.id.edittext_city);
		address = (EditText) findViewById(R.id.edittext_address);
		areaNum = (EditText) findViewById(R.id.edittext_area_num);
		telephoneNum = (EditText) findViewById(R.id.edittext_telephone_num);
		
		billingFirstName = (EditText) findViewById(R.id.edittext_billing_first_name);
		billingLastName = (EditText) findViewById(R.id.edittext_billing_last_name);
		billingCompany = (EditText) findViewById(R.id.edittext_billing_company);
		billingZipCode = (EditText) findViewById(R.id.edittext_billing_zip_code);
		billingCity = (EditText) findViewById(R.id.edittext_billing_city);
		billingAddress = (EditText) findViewById(R.id.edittext_billing_address);
		billingAreaNum = (EditText) findViewById(R.id.edittext_billing_area_num);
		billingTelephoneNum = (EditText) findViewById(R.id.edittext_billing_telephone_num);	

		sameAsShippingCheckbox = (CheckBox) findViewById(R.id.checkbox_same_as);
		// Unchecking hides the layout_same_as_shipping_address group with GONE, so it takes no
		// space, and checking shows it again. The layout is looked up on every change instead of
		// being cached.
		sameAsShippingCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked == false){
					((RelativeLayout)findViewById(R.id.layout_same_as_shipping_address)).setVisibility(View.GONE);
				}else{
					((RelativeLayout)findViewById(R.id.layout_same_as_shipping_address)).setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		setBehindContentView(R.layout.side_menu);
		
		// Binding comes after both layouts are set, so the lookups find the checkout views.
		bindViews();
		
		braintree = new Braintree(Constants.BRAINTREE_ENCR);
	}
	
	/**
	 * Layout click handler that reuses the back logic, so a visible coming-soon item is closed
	 * first instead of leaving the screen.
	 */
	public void onClickBack(View v){
		onBackPressed();
	}
	
	public void onClickPlaceOrder(View v){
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
	public void onBackPressed() {
		// A visible coming-soon item consumes the press and is only hidden. Otherwise the activity
		// goes back, and the slide transition is set right after super so it applies to that exit.
		if(findViewById(R.id.item_coming_soon).getVisibility() == View.VISIBLE){
			findViewById(R.id.item_coming_soon).setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
