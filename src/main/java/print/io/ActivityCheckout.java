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

import unnamed.AppResources.Animations;
import unnamed.AppResources.Ids;
import unnamed.AppResources.Layouts;
import unnamed.ob;

/**
 * Checkout screen holding card, shipping and billing fields. The side menu is set as the behind
 * view in onCreate.
 */
public class ActivityCheckout extends ActivitySideMenu {
	private EditText firstName, lastName;
	private EditText cardNumber, cvc;
	private Spinner expirationMonth, expirationYear;
	private EditText shippingFirstName, shippingLastName, company, zipCode, city, address, areaNum, telephoneNum;
	private EditText billingFirstName, billingLastName, billingCompany, billingZipCode, billingCity, billingAddress, billingAreaNum, billingTelephoneNum;
	private CheckBox sameAsShippingCheckbox;
	
	private ob braintree;
	
	private void bindViews(){
		firstName = (EditText) findViewById(Ids.edittext_first_name);
		lastName = (EditText) findViewById(Ids.edittext_last_name);
		cardNumber = (EditText) findViewById(Ids.edittext_card_number);
		cvc = (EditText) findViewById(Ids.edittext_cvc);
		
		expirationMonth = (Spinner) findViewById(Ids.spinner_expiration_month);
		expirationYear = (Spinner) findViewById(Ids.spinner_expiration_year);
		
		shippingFirstName = (EditText) findViewById(Ids.edittext_shipping_first_name);
		shippingLastName = (EditText) findViewById(Ids.edittext_shipping_last_name);
		company = (EditText) findViewById(Ids.edittext_company);
		zipCode = (EditText) findViewById(Ids.edittext_zip_code);
		city = (EditText) findViewById(Ids.edittext_city);
		address = (EditText) findViewById(Ids.edittext_address);
		areaNum = (EditText) findViewById(Ids.edittext_area_num);
		telephoneNum = (EditText) findViewById(Ids.edittext_telephone_num);
		
		billingFirstName = (EditText) findViewById(Ids.edittext_billing_first_name);
		billingLastName = (EditText) findViewById(Ids.edittext_billing_last_name);
		billingCompany = (EditText) findViewById(Ids.edittext_billing_company);
		billingZipCode = (EditText) findViewById(Ids.edittext_billing_zip_code);
		billingCity = (EditText) findViewById(Ids.edittext_billing_city);
		billingAddress = (EditText) findViewById(Ids.edittext_billing_address);
		billingAreaNum = (EditText) findViewById(Ids.edittext_billing_area_num);
		billingTelephoneNum = (EditText) findViewById(Ids.edittext_billing_telephone_num);	

		sameAsShippingCheckbox = (CheckBox) findViewById(Ids.checkbox_same_as);
		// Checking the box shows layout_same_as_shipping_address and unchecking sets it to GONE,
		// which also frees its space in the parent. The listener fires only on later changes, so
		// the starting visibility comes from the layout file.
		sameAsShippingCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked == false){
					((RelativeLayout)findViewById(Ids.layout_same_as_shipping_address)).setVisibility(View.GONE);
				}else{
					((RelativeLayout)findViewById(Ids.layout_same_as_shipping_address)).setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before bindViews, because findViewById searches only the
		// inflated layout and would otherwise return null.
		setContentView(Layouts.activity_checkout);
		setBehindContentView(Layouts.side_menu);
		
		bindViews();
		
		braintree = new ob(Constants.BRAINTREE_ENCR);
	}
	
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
		// While the coming-soon item is visible, the first back press only hides it and the user
		// stays on this screen.
		if(findViewById(Ids.item_coming_soon).getVisibility() == View.VISIBLE){
			findViewById(Ids.item_coming_soon).setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
        // Called after super so the slide animation replaces the default transition of the
        // finishing activity.
        overridePendingTransition(Animations.slide_in_left, Animations.slide_out_right);
	}
}
