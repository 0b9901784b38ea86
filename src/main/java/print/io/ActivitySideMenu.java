/*
 * Base activity for the print screens. It hosts a sliding side menu whose rows log in and out of
 * photo services, open the cart, product and information screens, and search the product
 * catalogue. Country, currency, language, the cart and a cached product feed live in shared
 * preferences. onCreate and onResume reload currency and country from there, onResume also
 * rebuilds the cart counters and the login labels, and every save writes back at once.
 * getAllProducts fills the static productsAll and categories lists, which the search list reads.
 * startLoadingInformations and getProductVariants put product and variant JSON into an Intent and
 * report through a BooleanCallback; both call RestClient and use its return values directly, and
 * getAllProducts posts its one view update through runOnUiThread.
 */
package print.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.CustomizeProduct;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.beans.productvariants.ProductBuildOption;
import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;
import print.io.network.RestClient;
import print.io.social.Dropbox;
import print.io.social.Flickr;
import print.io.social.Instagram;
import print.io.view.TextViewFontLight;

import unnamed.AppLog;
import unnamed.R;
import unnamed.DatabaseHelper;
import unnamed.DialogUtil;
import unnamed.EventBusHelper;
import unnamed.FacebookException;
import unnamed.FacebookHelper;
import unnamed.FacebookLifecycleHelper;
import unnamed.FacebookSdkInitializer;
import unnamed.FacebookSession;
import unnamed.FacebookSessionState;
import unnamed.ImageLoader;
import unnamed.PicasaHelper;
import unnamed.Product;
import unnamed.ProductListAdapter;
import unnamed.ProductVariants;
import unnamed.ProgressDialogHelper;
import unnamed.ResultCallback;

/**
 * The public onClick methods each take the clicked View and are not called from this class, apart
 * from onClickLogInToFacebook, which statusCallback also calls. Subclasses inherit the side_menu
 * layout, the search list and all the preference accessors.
 */
public class ActivitySideMenu extends SlidingFragmentActivity {

    /**
     * True from the start of onResume until onPause, onBackPressed or finish;
     * dismissProgressDialog dismisses only while this is true.
     */
    protected boolean isActivityActive = false;

    /**
     * Created in onResume only when the active Facebook session is open; it is resumed, paused,
     * asked to save state and released on destroy only when it exists.
     */
    protected FacebookLifecycleHelper facebookHelper;

    /**
     * Parsed from the "currency" and "country" preferences in onCreate, onResume and
     * calculateNewPricesForItemsInShoppingCart; getAllProducts may replace both when asked for
     * another country code.
     */
    protected Currency currency;
    protected Country selectedCountry;

    /**
     * editSearch is the field the user types into first; its watcher copies the text into
     * editSearch1, whose watcher drives the list filter. Emptying editSearch1 hides the list again
     * and clears editSearch.
     */
    protected EditText editSearch;
    protected EditText editSearch1;

    /**
     * Its adapter is created once, on the first non-empty search after the catalogue has loaded.
     */
    private ListView listProducts;

    /**
     * Contains all products on current country and currency
     */
    protected static ArrayList<Product> productsAll;

    /**
     * Reloaded from the "shoping_cart" preference on each onResume and written back by
     * saveShopingCart.
     */
    protected ShoppingCart shoppingCart;
    protected static ArrayList<Country> countries;

    /**
     * Built by getAllProducts: one entry per distinct first-category id, sorted by id, with an
     * "All" entry (id 9) at the end.
     */
    protected static ArrayList<Product.ProductCategory> categories;
    /**
     * Cleared together with productsAll when getAllProducts switches to another country.
     */
    protected static ArrayList<Product> products;

    /**
     * Private and static, and only ever assigned a new thread in this class, so the background
     * feed refresh in getAllProducts starts at most once per process.
     */
    private static Thread productsCompareThread;

    /**
     * Success or failure report for startLoadingInformations and getProductVariants.
     */
    public static interface BooleanCallback {
        void onResult(boolean value);
    }

    /**
     * Receives the freshly fetched list when the background refresh in getAllProducts finds a feed
     * that differs from the cached one; it is called on that background thread.
     */
    public static interface ProductsListener {
        void onProductsLoaded(ArrayList<Product> products);
    }

    /**
     * Replaced by a new helper on every showProgressDialog; guarded by synchronizing on this
     * activity.
     */
    protected ProgressDialogHelper progressDialog;
    /**
     * Set through setOnProductsListChangeListener and read from the background refresh thread.
     */
    private ProductsListener onProductsListChangeListener;

    /**
     * formatAndSetPriceText writes into this view, so it must be set before that method is called.
     */
    TextView textViewPrice;
    /**
     * One overlay reused for the pricing, past orders, language and Photobucket messages; each
     * handler sets its textview_help child and shows it, and onClickOk hides it.
     */
    protected View viewInformation;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 65535 and 61166 are the request codes sent by onClickChangeCountry and
        // onClickChangeCurrency. Any other code is handed to the Facebook session, so its login
        // flow can complete. When the country or currency screen returns RESULT_OK, this activity
        // finishes.
        if (requestCode != 65535 && requestCode != 61166) {
            FacebookSession.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // layout picks it up.
        setTheme(R.style.ThemePrintIO);
        super.onCreate(savedInstanceState);

        if (PIO.isHideStatusBar()) {
            // Full-screen mode is requested before the layout is set, together with a no-title
            // full-screen theme on the application.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getApplication().setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }

        setContentView(R.layout.side_menu);

        // The offset comes from preferences, defaulting to 100 when setSideBarOffset was never
        // called.
        getSlidingMenu().setBehindOffset(getSideBarOffset());

        currency = Currency.fromJsonString(
                getSharedPreferences().getString(
                        "currency",
                        ""));

        selectedCountry = Country.fromJsonString(
                getSharedPreferences().getString(
                        "country",
                        ""));

        // Registered here and unregistered in onDestroy, so event delivery spans the whole life of
        // the activity.
        EventBusHelper.getInstance(this).register(this);

        // With the side menu disabled, both touch modes and sliding are turned off; onClickMenu
        // checks the same flag before toggling.
        if (!PIO.isSideMenuEnabled()) {
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            getSlidingMenu().setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
            getSlidingMenu().setSlidingEnabled(false);
            setSlidingActionBarEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the helper created in onResume, if the session was open then.
        if (facebookHelper != null) {
            facebookHelper.release();
        }

        EventBusHelper.getInstance(this).unregister(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // The reauthorization flag is static on FacebookHelper, so restoring it here affects
            // every screen that reads it.
            FacebookHelper.permissionRequested = savedInstanceState.getBoolean(
                    "pendingPublishReauthorization",
                    false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onRestoreInstanceState reads, so a pending permission
        // request survives activity recreation.
        outState.putBoolean("pendingPublishReauthorization",
                FacebookHelper.permissionRequested);

        if (facebookHelper != null) {
            facebookHelper.saveState(outState);
        }
    }

    @Override
    protected void onResume() {
        // Marked active before anything else, so a dialog shown during resume can still be
        // dismissed.
        isActivityActive = true;
        super.onResume();

        // A header colour of 0 means none is configured. Each view update sits in its own try
        // block, so a layout without that view, or with a view of another type, only skips that
        // step.
        if (PIO.getHeaderColor() != 0) {
            try {
                findViewById(R.id.layout_titlebar).setBackgroundColor(PIO.getHeaderColor());
            } catch (Exception e) {
            }
            try {
                // Both gradient stops use the same colour, giving a flat fill with rounded corners
                // of 4 pixels behind the help area.
                GradientDrawable helpBackground = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                        new int[] {PIO.getHeaderColor(), PIO.getHeaderColor()});
                helpBackground.setCornerRadius(4f);
                findViewById(R.id.layout_help).setBackgroundDrawable(helpBackground);
            } catch (Exception e) {
            }
        }

        // An icon id of 0 leaves the layout's own logo in place.
        if (PIO.getApplicationIconId() != 0) {
            try {
                ((ImageView) findViewById(R.id.imageview_top_left_logo))
                        .setImageResource(PIO.getApplicationIconId());
            } catch (Exception e) {
            }
        }

        // With help turned off, the question mark, help panel and info icon are hidden; each is
        // null-checked because subclass layouts may lack them.
        if (!PIO.isShowHelp()) {
            View questionMarkIcon = findViewById(R.id.imageview_question_mark);
            if (questionMarkIcon != null) {
                questionMarkIcon.setVisibility(View.GONE);
            }
            View helpLayout = findViewById(R.id.layout_help);
            if (helpLayout != null) {
                helpLayout.setVisibility(View.GONE);
            }
            View infoIcon = findViewById(R.id.imageview_info);
            if (infoIcon != null) {
                infoIcon.setVisibility(View.GONE);
            }
        }

        // The Facebook SDK is initialized only for a live application.
        if (PIO.isLiveApplication()) FacebookSdkInitializer.initialize(this, "YOUR_FACEBOOK_APP_ID");

        if (PIO.isSdkDemo()) {
            // These three lookups are not null-checked, so in demo mode the layout must contain
            // the exit row and both spacer views.
            findViewById(R.id.layout_exit_sdk).setVisibility(View.VISIBLE);
            findViewById(R.id.dummy_exit_1).setVisibility(View.VISIBLE);
            findViewById(R.id.dummy_exit_2).setVisibility(View.VISIBLE);
        }

        // Read again on every resume, so values saved while another activity was in front are
        // picked up.
        currency = Currency.fromJsonString(
                getSharedPreferences().getString("currency", ""));

        selectedCountry = Country.fromJsonString(
                getSharedPreferences().getString("country", ""));

        // The key is spelled "shoping_cart" here and in saveShopingCart; both must match or the
        // cart is lost between screens.
        shoppingCart = ShoppingCart.fromJson(
                getSharedPreferences().getString("shoping_cart", ""));

        refreshShoppingCartGUI();

        // An active session that is not yet open is opened for publishing with four permissions.
        // Otherwise a session is opened with the false flag, the same call onClickLogInToFacebook
        // makes with true, and made active. Any exception is only printed, so the rest of onResume
        // still runs.
        try {
            FacebookSession session = FacebookSession.getActiveSession();
            if (session != null && !session.isOpened()) {
                // An existing but not opened session is opened with the needed permissions
                session.openForPublish(
                        new FacebookSession.OpenRequest(this)
                                .setPermissions(Arrays.asList(new String[] {
                                        "user_photos",
                                        "publish_actions",
                                        "read_friendlists",
                                        "friends_photos"}))
                                .setCallback(statusCallback));
            } else {
                session = FacebookSession.openActiveSession(this, false, statusCallback);
                FacebookSession.setActiveSession(session);
            }
            if (session != null && session.isOpened()) {
                // The lifecycle helper exists only when a session ended up open at this point;
                // later calls check it for null.
                facebookHelper = new FacebookLifecycleHelper(this, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The label text is more than display: every login handler compares it with R.string.login
        // to decide between logging in and logging out, so text and state must stay in step.
        TextViewFontLight tv = (TextViewFontLight) findViewById(R.id.textview_fb);

        if (FacebookSession.getActiveSession() != null && FacebookSession.getActiveSession().isOpened()) {
            tv.setText(R.string.logout);
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_fb_white),
                    null,
                    null,
                    null);
        } else {
            tv.setText(R.string.login);
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_fb_transparent),
                    null,
                    null,
                    null);
        }

        // Flickr, Picasa, Instagram and Dropbox follow the same rule: no stored token shows the
        // login text and transparent icon, a token shows logout and the white icon.
        tv = (TextViewFontLight) findViewById(R.id.textview_flickr);
        if (Flickr.getAccessToken(this) == null) {
            tv.setText(R.string.login);
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_flickr_transparent),
                    null,
                    null,
                    null);
        } else {
            tv.setText(R.string.logout);
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_flickr_white),
                    null,
                    null,
                    null);
        }

        tv = (TextViewFontLight) findViewById(R.id.textview_picasa);
        if (PicasaHelper.getAuthToken(this) == null) {
            tv.setText(R.string.login);
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_picasa_transparent),
                    null,
                    null,
                    null);
        } else {
            tv.setText(R.string.logout);
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_picasa_white),
                    null,
                    null,
                    null);
        }

        tv = (TextViewFontLight) findViewById(R.id.textview_instagram);
        if (Instagram.getAccessToken(this) == null) {
            tv.setText(R.string.login);
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_instagram_transparent),
                    null,
                    null,
                    null);
        } else {
            tv.setText(R.string.logout);
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_instagram_white),
                    null,
                    null,
                    null);
        }

        tv = (TextViewFontLight) findViewById(R.id.textview_dropbox);
        if (Dropbox.getAccessToken(this) == null) {
            tv.setText(R.string.login);
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_dropbox_transparent),
                    null,
                    null,
                    null);
        } else {
            tv.setText(R.string.logout);
            tv.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_dropbox_white),
                    null,
                    null,
                    null);
        }

        // Photobucket always shows the login text; its click handler only shows a message.
        tv = (TextViewFontLight) findViewById(R.id.textview_photobucket);
        tv.setText(R.string.login);
        tv.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.icon_photobucket_transparent),
                null,
                null,
                null);

        // Must run after currency and selectedCountry were reloaded above, because it reads both.
        setCurrencyAndCountry();

        // A tap opens the product details screen with the tapped product serialized as a string
        // extra; a null item is ignored.
        listProducts = (ListView) findViewById(R.id.list_view_side_menu);
        listProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Product p = (Product) listProducts.getAdapter().getItem(position);
                if (p != null) {
                    Intent intent = new Intent(ActivitySideMenu.this, ActivityProductDetails.class);
                    intent.putExtra("product", p.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            }

        });

        editSearch = (EditText) findViewById(R.id.edittext_search);
        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing happens until the catalogue has loaded and the text is non-empty; then
                // the menu scroll view is swapped for the result list.
                if (productsAll != null && s.length() > 0) {

                    findViewById(R.id.scroll_view_side_menu).setVisibility(View.GONE);

                    findViewById(R.id.layout_for_listview).setVisibility(View.VISIBLE);

                    if (listProducts.getAdapter() == null) {

                        // Large and other screen sizes get 70, normal screens 50 and small screens
                        // 30, the same sizes setCurrencyAndCountry uses for the flag. On a normal
                        // phone the adapter receives 50.
                        int border = 70;

                        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                            border = 50;

                        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                                == Configuration.SCREENLAYOUT_SIZE_SMALL)
                            border = 30;

                        listProducts.setAdapter(new ProductListAdapter(
                                ActivitySideMenu.this,
                                productsAll,
                                border,
                                -1));

                    }

                    // The text moves to editSearch1, whose watcher runs the filter; focus and the
                    // cursor move to its end so further typing continues there.
                    editSearch1.setText(s.toString());
                    editSearch1.requestFocus();
                    editSearch1.setSelection(editSearch1.getText().length());
                }
            }
        });

        editSearch1 = (EditText) findViewById(R.id.edittext_search1);
        editSearch1.addTextChangedListener(filterTextWatcher);

        viewInformation = findViewById(R.id.item_information);

        if (facebookHelper != null) {
            facebookHelper.resume();
        }

    }

    /**
     * Filters the result list on each change. When the field becomes empty, the menu returns and
     * editSearch is cleared; that clear fires editSearch's watcher, which does nothing for empty
     * text, so the two watchers do not loop.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listProducts != null && listProducts.getAdapter() != null)
                ((ProductListAdapter) listProducts.getAdapter()).getFilter().filter(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (s.length() == 0) {
                findViewById(R.id.scroll_view_side_menu).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_for_listview).setVisibility(View.GONE);
                editSearch.setText("");
            }
        }

    };

    @Override
    protected void onPause() {
        // The dialog is dismissed before the activity is marked inactive, because
        // dismissProgressDialog skips dismissal once the flag is false.
        dismissProgressDialog();
        isActivityActive = false;
        super.onPause();
        if (facebookHelper != null) {
            facebookHelper.pause();
        }
    }

    /**
     * Runs on Facebook session state changes. An open session without the user_photos permission
     * asks for three read permissions, then the label shows logout. A FacebookException falls back
     * to onClickLogInToFacebook with the label as it stands: a login label starts a new open, and
     * a logout label closes and clears the session.
     */
    FacebookSession.StatusCallback statusCallback = new FacebookSession.StatusCallback() {

        @Override
        public void call(FacebookSession session, FacebookSessionState state, Exception exception) {

            final TextViewFontLight tv = (TextViewFontLight) findViewById(R.id.textview_fb);
            if (session.isOpened()) {
                try {
                    if (!session.getPermissions()
                            .contains("user_photos")) {
                        List<String> permissions = new ArrayList<String>();
                        permissions.add("user_photos");
                        permissions.add("read_friendlists");
                        permissions.add("friends_photos");
                        session.requestReadPermissions(
                                new FacebookSession.PermissionsRequest(ActivitySideMenu.this, permissions));
                    }
                    tv.setText(R.string.logout);
                    tv.setCompoundDrawablesWithIntrinsicBounds(
                            getResources().getDrawable(R.drawable.icon_fb_white),
                            null,
                            null,
                            null);
                } catch (FacebookException e) {
                    onClickLogInToFacebook(tv);
                }
            }

            // A closed session always returns the label to login with the transparent icon.
            if (session.isClosed()) {
                tv.setText(R.string.login);
                tv.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.icon_fb_transparent),
                        null,
                        null,
                        null);
            }
        }
    };

    public void onClickChangeCountry(View view) {
        Intent intent = new Intent(this, ActivityCountry.class);
        // The request code is also sent as an extra; a RESULT_OK reply finishes this activity in
        // onActivityResult.
        intent.putExtra("request_code", 65535);
        startActivityForResult(intent, 65535);
    }

    /**
     * Shows the currency format with its "{1}" amount placeholder removed, so a format such as
     * "€{1}" displays as "€". It needs a non-null currency, then loads the country flag sized by
     * screen class (70, 50 or 30).
     */
    private void setCurrencyAndCountry() {
        ((TextView) findViewById(R.id.text_view_change_currency))
                .setText(currency.getFormat().replace("{1}", ""));

        ImageView imageView = (ImageView) findViewById(R.id.image_view_country);

        int px = 70;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) px = 50;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) px = 30;

        if (selectedCountry != null) {
            new ImageLoader(this).displayImage(
                    selectedCountry.getFlagUrl(),
                    imageView,
                    R.drawable.placeholder_flag,
                    px);
        }
    }

    public void onClickHelp(final View view) {
        findViewById(R.id.item_help).setVisibility(View.VISIBLE);
    }

    public void onClickOk(View view) {
        // Puts help_text back into the first textview_help found, which the information handlers
        // may have overwritten, then hides the help and information overlays; each step is
        // null-checked.
        if ((TextView) findViewById(R.id.textview_help) != null)
            ((TextView) findViewById(R.id.textview_help)).setText(getString(R.string
                    .help_text));
        if (findViewById(R.id.item_help) != null)
            findViewById(R.id.item_help).setVisibility(View.GONE);
        if (viewInformation != null)
            viewInformation.setVisibility(View.GONE);
    }

    public void onClickMenu(View view) {
        // The toggle respects the same flag that onCreate uses to lock the menu.
        if (PIO.isSideMenuEnabled()) {
            toggle();
        }
    }

    public void onClickExitSDK(View view) {
        // An implicit intent with the action "ACTION_EXIT_SDK"; an activity declaring that action
        // must exist, or startActivity throws ActivityNotFoundException. FLAG_ACTIVITY_CLEAR_TOP
        // removes activities above an existing instance of that target.
        Intent intent = new Intent();
        intent.setAction("ACTION_EXIT_SDK");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onClickShoppingCart(View view) {
        // The menu is toggled closed before the cart screen opens.
        toggle();
        startActivity(new Intent(ActivitySideMenu.this, ActivityShoppingCart.class));
    }

    public void onClickStore(View view) {

    }

    public void onClickClearText(View view) {
        // Clearing editSearch1 fires filterTextWatcher, which restores the menu view.
        editSearch.setText("");
        editSearch1.setText("");
    }

    public void onClickHowItWorks(View view) {
        startActivity(new Intent(ActivitySideMenu.this, ActivityHowItWorks.class));
    }

    public void onClickProducts(View view) {
        Log.d("SIDE MENU", "onClickProducts");
        // The menu is toggled before the catalogue screen starts.
        toggle();
        startActivity(new Intent(this, ActivityAllProducts.class));
    }

    public void onClickLike(View view) {
        Log.d("SIDE MENU", "onClickLike");
        // Opens a web page through ACTION_VIEW, which the system resolves to a handler.
        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://www.facebook.com/exampleapp")));
    }

    public void onClickPricingChart(View view) {
        Log.d("SIDE MENU", "onClickPricingChart");
        ((TextView) viewInformation.findViewById(R.id.textview_help))
                .setText(R.string.coming_soon);
        viewInformation.setVisibility(View.VISIBLE);
    }

    public void onClickPastOrders(View view) {
        Log.d("SIDE MENU", "onClickPastOrders");
        ((TextView) viewInformation.findViewById(R.id.textview_help))
                .setText(R.string.support_text);
        viewInformation.setVisibility(View.VISIBLE);
    }

    public void onClickLogInToFlickr(final View view) {
        // Login or logout is chosen from the label text. A successful authorization logs the
        // event, flips the label and sets the white icon; a failure only logs the error and leaves
        // the label unchanged. Logout is immediate.
        if (((TextViewFontLight) view).getText().equals(getResources().getString(R
                .string.login))) {
            Flickr.authorize(this, new ResultCallback() {
                @Override
                public void onResult(boolean success, String error) {
                    if (success) {
                        DialogUtil.logEvent(
                                ActivitySideMenu.this,
                                "Flickr Login",
                                "Success",
                                null,
                                null);
                        changeLoggedStateOfView((TextViewFontLight) view);
                        ((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.icon_flickr_white),
                                null,
                                null,
                                null);
                    } else {
                        DialogUtil.logEvent(
                                ActivitySideMenu.this,
                                "Flickr Login",
                                error,
                                null,
                                null);
                    }
                }
            });
        } else {
            Flickr.logout(this);
            changeLoggedStateOfView((TextViewFontLight) view);
            ((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.icon_flickr_transparent),
                    null,
                    null,
                    null);
        }
    }

    public void onClickLogInToInstagram(final View view) {
        // Same label-driven flow as Flickr: success logs, flips the label and shows the white
        // icon; failure logs the error only.
        if (((TextViewFontLight) view).getText().equals(getResources().getString(R
                .string.login))) {
            Instagram.authorize(this, new ResultCallback() {
                @Override
                public void onResult(boolean success, String error) {
                    if (success) {
                        DialogUtil.logEvent(
                                ActivitySideMenu.this,
                                "Instagram Login",
                                "Success",
                                null,
                                null);
                        changeLoggedStateOfView((TextViewFontLight) view);
                        ((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.icon_instagram_white),
                                null,
                                null,
                                null);
                    } else {
                        DialogUtil.logEvent(
                                ActivitySideMenu.this,
                                "Instagram Login",
                                error,
                                null,
                                null);
                    }
                }

            });
        } else {
            Instagram.logout(this);
            changeLoggedStateOfView((TextViewFontLight) view);
            ((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(
                            R.drawable.icon_instagram_transparent),
                    null,
                    null,
                    null);
        }
    }

    public void onClickLogInToPhotobucket(View view) {
        ((TextView) viewInformation.findViewById(R.id.textview_help))
                .setText(R.string.photobucket_comming_soon);
        viewInformation.setVisibility(View.VISIBLE);
    }

    public void onClickLogInToPicasa(final View view) {
        // Same label-driven flow as Flickr, through PicasaHelper.
        if (((TextViewFontLight) view).getText().equals(getResources()
                .getString(R.string.login))) {
            PicasaHelper.authorize(this, new ResultCallback() {

                @Override
                public void onResult(boolean success, String error) {
                    if (success) {
                        DialogUtil.logEvent(
                                ActivitySideMenu.this,
                                "Picasa Login",
                                "Success",
                                null,
                                null);
                        changeLoggedStateOfView((TextViewFontLight) view);
                        ((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.icon_picasa_white),
                                null,
                                null,
                                null);
                    } else {
                        DialogUtil.logEvent(
                                ActivitySideMenu.this,
                                "Picasa Login",
                                error,
                                null,
                                null);
                    }
                }
            });
        } else {
            PicasaHelper.logout(this);
            changeLoggedStateOfView((TextViewFontLight) view);
            ((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(
                            R.drawable.icon_picasa_transparent),
                    null,
                    null,
                    null);
        }
    }

    public void onClickLogInToFacebook(View view) {
        // A login label opens the session with the true flag and statusCallback, which then
        // updates the label. Otherwise, with no active session, a new one is created and made
        // active only so its token information can be cleared; an existing session is closed
        // unless already closed. Either way, no session is left active afterwards. This method
        // changes no label itself.
        if (((TextViewFontLight) view).getText().equals(getResources().getString(
                R.string.login))) {
            FacebookSession.openActiveSession(this, true, statusCallback);
        } else {
            FacebookSession fbSession = FacebookSession.getActiveSession();
            if (fbSession == null) {
                fbSession = new FacebookSession(this);
                FacebookSession.setActiveSession(fbSession);
                fbSession.closeAndClearTokenInformation();
                fbSession.close();
            } else {
                if (!fbSession.isClosed()) {
                    fbSession.closeAndClearTokenInformation();
                    fbSession.close();
                }
            }
            FacebookSession.setActiveSession(null);
        }
    }

    public void onClickLogInToPinterest(View view) {
        // Pinterest only logs the click.
        Log.d("SIDE MENU", "onClickLogInToPinterest");
    }

    public void onClickLogInToDropbox(final View view) {
        // Same label-driven flow as Flickr, through Dropbox.
        if (((TextViewFontLight) view).getText().equals(getResources()
                .getString(R.string.login))) {
            Dropbox.authorize(this, new ResultCallback() {
                @Override
                public void onResult(boolean success, String error) {
                    if (success) {
                        DialogUtil.logEvent(
                                ActivitySideMenu.this,
                                "Dropbox Login",
                                "Success",
                                null,
                                null);
                        changeLoggedStateOfView((TextViewFontLight) view);
                        ((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(
                                        R.drawable.icon_dropbox_white),
                                null,
                                null,
                                null);
                    } else {
                        DialogUtil.logEvent(
                                ActivitySideMenu.this,
                                "Dropbox Login",
                                error,
                                null,
                                null);
                    }
                }
            });
        } else {
            Dropbox.logout(this);
            changeLoggedStateOfView((TextViewFontLight) view);
            ((TextViewFontLight) view).setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(
                            R.drawable.icon_dropbox_transparent),
                    null,
                    null,
                    null);
        }
    }

    public void onClickChangeLanguage(View view) {
        ((TextView) viewInformation.findViewById(R.id.textview_help))
                .setText(R.string.coming_soon);
        viewInformation.setVisibility(View.VISIBLE);
    }

    public void onClickChangeCurrency(View view) {
        // Reuses the RESULT_OK-finish path in onActivityResult through request code 61166.
        startActivityForResult(
                new Intent(this, ActivityCurrency.class),
                61166);
    }

    public void onClickAboutHellopics(View view) {
        startActivity(new Intent(this, ActivityAbout.class));
    }

    public void onClickRateOurApp(View view) {
        Log.d("SIDE MENU", "onClickRateOurApp");

        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.example.app"));

        // Without an app that handles market links, startActivity throws
        // ActivityNotFoundException, which is only printed.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onClickShareApp(View view) {
        Log.d("SIDE MENU", "onClickShareApp");

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(
                Intent.EXTRA_TEXT,
                getResources().getString(R.string.share_app_text));

        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(share, getResources()
                .getString(R.string.share_using)));
    }

    /**
     * Runs its network calls on the calling thread and reports through the listener; a null
     * listener throws IllegalArgumentException before any work. The first branch covers ids 48,
     * 49, 50 and the two custom constants: it takes the first variant, fetches build info for its
     * SKU, and uses the first option and first space. Every other product takes the second branch,
     * which packs all variants and options as strings.
     */
    protected void getProductVariants(Product product, Intent intent, BooleanCallback listener)
            throws IllegalArgumentException {
        if (listener != null) {
            // These products are configured through their build info instead of variant lists
            if (product.getId() == 49
                    || product.getId() == 50
                    || product.getId() == 48
                    || product.getId() == Constants.ProductIds.CUSTOM_DESIGN_PRODUCT
                    || product.getId() == Constants.ProductIds.CUSTOM_OVERLAY_PRODUCT) {
                try {
                    ProductVariants productVariants = RestClient.getProductVariants(
                            product.getId(),
                            selectedCountry.getCode(),
                            currency.getCode(),
                            getLanguage(),
                            this);

                    ProductVariant productVariant = productVariants.getVariants().get(0);

                    ProductBuildOption productBuildOption = RestClient.getProductBuildInfo(
                            productVariant.getSku(),
                            this,
                            getLanguage()).getOptions().get(0);

                    ProductBuildInfo imageInfo = null, designInfo = null;

                    ArrayList<ProductBuildInfo> productBuildInfos =
                            productBuildOption.getProductBuildInfoSpaces().get(0).getProductBuildInfos();

                    // Scans every build info in order, so when several share a type the last
                    // DESIGN and the last IMAGE entries win.
                    for (int j = 0; j < productBuildInfos.size(); j++) {
                        if (productBuildInfos.get(j).getType()
                                == ProductBuildInfo.ProductBuildInfoType.DESIGN) {
                            designInfo = productBuildInfos.get(j);
                        } else if (productBuildInfos.get(j).getType()
                                == ProductBuildInfo.ProductBuildInfoType.IMAGE) {
                            imageInfo = productBuildInfos.get(j);
                        }
                    }

                    // A space without a DESIGN entry leaves designInfo null, and the throw lands
                    // in the catch below, so the listener gets false. The same happens for an
                    // empty variant, option or space list.
                    CustomizeProduct customizeProduct = new CustomizeProduct(
                            "ID",
                            designInfo.getWidth(),
                            designInfo.getHeight(),
                            designInfo.getOverlayImageUrl(),
                            imageInfo,
                            designInfo);

                    intent.putExtra("product_variant", productVariant.toString());
                    intent.putExtra("customize_product", customizeProduct.toJson().toString());

                    listener.onResult(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResult(false);
                }
            } else {
                try {
                    ArrayList<String> productVariantsArray = new ArrayList<String>();
                    ArrayList<String> productOptionsArray = new ArrayList<String>();

                    ProductVariants productVariants = RestClient.getProductVariants(
                            product.getId(),
                            selectedCountry.getCode(),
                            currency.getCode(),
                            getLanguage(),
                            this);

                    ArrayList<ProductVariant> productVariantList = productVariants.getVariants();
                    ArrayList<ProductOption> productOptionList = productVariants.getOptions();

                    for (ProductVariant variant : productVariantList) {
                        productVariantsArray.add(variant.toString());
                    }

                    for (ProductOption option : productOptionList) {
                        productOptionsArray.add(option.toString());
                    }

                    // Album, coffee table book and id 62 pass only the first variant plus its
                    // price under "selected_canvas_price". If that variant cannot be reparsed, the
                    // price extra is skipped, only printed, and the listener still gets true.
                    if (product.getId() == Constants.ProductIds.ALBUM
                            || product.getId() == Constants.ProductIds.COFFEE_TABLE_BOOK
                            || product.getId() == 62) {
                        intent.putExtra(
                                "product_variant",
                                productVariantsArray.get(0).toString());
                        try {
                            ProductVariant selectedVariant = new ProductVariant(
                                    new JSONObject(productVariantsArray.get(0)));
                            intent.putExtra(
                                    "selected_canvas_price",
                                    selectedVariant.getPriceInfo().getPrice());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // All other products receive the full variant and option lists as string
                        // arrays for the next screen to parse.
                        intent.putStringArrayListExtra(
                                "product_variants_string_array",
                                productVariantsArray);
                        intent.putStringArrayListExtra(
                                "product_options_string_array",
                                productOptionsArray);
                    }
                } catch (Exception e) {
                    // Any failure while fetching or packing returns at once with false, so true is
                    // never reported after a failure.
                    e.printStackTrace();
                    listener.onResult(false);
                    return;
                }

                // If the listener throws while handling true, it is called a second time, with
                // false.
                try {
                    listener.onResult(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResult(false);
                }
            }
        } else {
            throw new IllegalArgumentException("You must set listener for this method");
        }
    }

    /**
     * Recalculates the shopping cart item prices for the selected country and currency.
     * Items whose price is not found get -1.
     *
     * @return true
     */
    protected boolean calculateNewPricesForItemsInShoppingCart() {
        // Currency and country are reloaded from preferences first, so prices follow the latest
        // saved selection.
        ArrayList<CartItem> items = shoppingCart.getItems();

        currency = Currency.fromJsonString(getSharedPreferences().getString("currency", ""));
        selectedCountry = Country.fromJsonString(getSharedPreferences().getString("country", ""));

        for (int i = 0; i < items.size(); i++) {
            final CartItem cartItem = items.get(i);
            // Each item starts at -1 and keeps it when the fetch fails with an IO or JSON error or
            // no variant matches.
            double price = -1;
            try {
                ProductVariants productVariants = RestClient.getProductVariants(
                        cartItem.getProductId(),
                        selectedCountry.getCode(),
                        currency.getCode(),
                        getLanguage(),
                        this);

                ProductVariant productVariant = new ProductVariant(new JSONObject(cartItem.getProductVariantString()));
                if (productVariants != null) {
                    ArrayList<ProductVariant> variantsForCharts = productVariants.getVariants();
                    if (variantsForCharts != null) {
                        for (int j = 0; j < variantsForCharts.size(); j++) {
                            ProductVariant var = variantsForCharts.get(j);
                            // Variants are matched by SKU ignoring case, so a cart SKU "abc" takes
                            // the price of variant "ABC"; the first match wins.
                            if (productVariant.getSku().equalsIgnoreCase(var.getSku())) {
                                price = var.getPriceInfo().getPrice();
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            cartItem.setPrice(price);
        }

        // Saving after all items are updated writes the new prices; saveShopingCart fires its
        // count callback only when the item count differs from the stored cart.
        saveShopingCart();

        return true;
    }

    public void onClickSpecialOffers(View view) {

        // Already on the featured screen only the menu toggles. Otherwise, CLEAR_TOP with
        // SINGLE_TOP brings an existing instance to the front instead of stacking a new one.
        if (this instanceof ActivityFeaturedProducts) {
            toggle();
        } else {
            toggle();
            Intent intent = new Intent(this, ActivityFeaturedProducts.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    protected void startLoadingInformations(Intent intent, BooleanCallback listener) {
        // -1 means no product was passed in from the host app, and the listener is called with
        // true at once. When the catalogue failed to load or the id matches no loaded product, the
        // extra is not set and the listener gets false.
        if (PIO.getProductIdFromApp() != -1) {

            // Loads the catalogue for the PIO country code, possibly switching country, then
            // searches the loaded products linearly for the requested id.
            getAllProducts(PIO.getCountryCode());

            Product product = null;
            if (productsAll != null) {
                for (Product p : productsAll) {
                    if (p.getId() == PIO.getProductIdFromApp()) {
                        product = p;
                        break;
                    }
                }
            }

            if (product != null) {
                intent.putExtra("product", product.toString());
                // The product string is put in first, then getProductVariants adds the variant
                // extras and calls the listener.
                getProductVariants(product, intent, listener);
            } else {
                listener.onResult(false);
            }
        } else {
            listener.onResult(true);
        }
    }

    /**
     * Loads all products, switching the selected country first when the given
     * country code differs from it.
     *
     * @param countryCode
     */
    protected void getAllProducts(final String countryCode) {
        // A reload is needed only when a country code is given and either no country is selected
        // or the code differs ignoring case. With "US" selected, "us" gives false and "DE" gives
        // true; a null code always gives false.
        boolean loadProducts;
        if (countryCode != null && selectedCountry == null) {
            loadProducts = true;
            Log.d(
                    "LOAD COUNTRY",
                    "load: " + loadProducts
                            + ", OLD: NULL, NEW: " + countryCode);
        } else if (countryCode != null
                && selectedCountry != null
                && !selectedCountry.getCode().equalsIgnoreCase(countryCode)) {
            loadProducts = true;
            Log.d(
                    "LOAD COUNTRY",
                    "load: " + loadProducts
                            + ", OLD: "
                            + selectedCountry.getCode()
                            + ", NEW: "
                            + countryCode);
        } else {
            loadProducts = false;
            Log.d("LOAD COUNTRY", "load: " + loadProducts);
        }
        // With the catalogue already loaded and no country switch, nothing is fetched.
        if (productsAll == null || loadProducts) {

            if (loadProducts) {
                try {
                    // Finds the country whose code matches, adopts that country's currency, saves
                    // both, clears the static product lists and refreshes the header on the UI
                    // thread. With no match, the old country stays. Any failure is only printed
                    // and loading continues.
                    ArrayList<Country> countries = RestClient.getAllCountires(this, getLanguage());
                    AppLog.log("COUNTRY BEFORE");
                    for (Country country : countries) {
                        if (country.getCode().equalsIgnoreCase(countryCode)) {
                            AppLog.log("COUNTRY WITH CODE: " + country.getCode() + " FOUND!");
                            selectedCountry = country;
                            currency = selectedCountry.getCurrency();
                            saveCurrentCountry();
                            saveCurrency();
                            products = productsAll = null;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setCurrencyAndCountry();
                                }
                            });
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AppLog.log("COUNTRY AFTER");

            try {
                // Without a selected country, nothing is loaded and productsAll keeps its previous
                // value, possibly null.
                if (selectedCountry != null) {

                    // The raw product feed is cached under "products_all". It is not keyed by
                    // country or currency, so after a country switch it is not used and the
                    // catalogue is fetched for the new country.
                    String old = loadProducts ? "" : getSharedPreferences().getString("products_all", "");

                    final boolean compareProducts;
                    // An empty cache fetches from the network and stores the raw feed text, which
                    // RestClient.getAllProducts leaves in allProductsFeedString, then clears that
                    // static. A non-empty cache is parsed from its "Products" array, skipping
                    // entries that are not objects.
                    if (old.equals("")) {
                        compareProducts = false;
                        productsAll = RestClient.getAllProducts(
                                selectedCountry.getCode(),
                                currency.getCode(),
                                getLanguage(),
                                this);
                        getSharedPreferences()
                                .edit()
                                .putString(
                                        "products_all",
                                        RestClient.allProductsFeedString)
                                .commit();
                        RestClient.allProductsFeedString = null;
                    } else {
                        compareProducts = true;
                        ArrayList<Product> cachedProducts = new ArrayList<Product>();
                        JSONObject produtsObject = new JSONObject(old);
                        if (produtsObject != null) {
                            JSONArray jsonArray = produtsObject.optJSONArray("Products");
                            if (jsonArray != null) {
                                int count = jsonArray.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject productJson = jsonArray.optJSONObject(i);
                                    if (productJson != null) {
                                        cachedProducts.add(new Product(productJson));
                                    }

                                }
                            }
                        }
                        productsAll = cachedProducts;
                    }

                    // Rebuilt on every load. Only each product's first category counts, and a
                    // category is added once per id, so products sharing a first category id give
                    // one entry.
                    categories = new ArrayList<Product.ProductCategory>();

                    Product p = null;
                    for (int i = 0; i < productsAll.size(); i++) {
                        p = productsAll.get(i);
                        if (p.getCategories().length > 0) {
                            boolean addItem = true;
                            for (int j = 0; j < categories.size(); j++) {
                                if (p.getCategories()[0].getId() == categories.get(j).getId()) {
                                    addItem = false;
                                    break;
                                }
                            }

                            if (addItem) {
                                categories.add(
                                        p.new ProductCategory(
                                                p.getCategories()[0].getId(),
                                                p.getCategories()[0].getName()));
                            }
                        }
                    }

                    // Sorts categories by ascending id before the "All" entry is appended, so
                    // "All" always comes last.
                    Collections.sort(categories, new Comparator<Product.ProductCategory>() {
                        @Override
                        public int compare(Product.ProductCategory lhs, Product.ProductCategory rhs) {
                            return lhs.getId() >= rhs.getId() ? 1 : -1;
                        }
                    });

                    // Add 'All' item
                    if (p != null) {
                        // p is the last product from the loop and serves only as the outer
                        // instance for the inner category class. The entry is added only when at
                        // least one product exists.
                        categories.add(p.new ProductCategory(
                                9,
                                getResources().getString(R.string.all)));
                    }

                    // Starts only when the list came from the cache. It refetches the feed in the
                    // background and compares the raw text with the cached text; on a difference
                    // it stores the new feed and passes the new list to the listener on that
                    // thread. productsAll itself is not replaced there.
                    if (productsCompareThread == null && compareProducts) {
                        productsCompareThread = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    final ArrayList<Product> newProducts = RestClient.getAllProducts(
                                            selectedCountry.getCode(),
                                            currency.getCode(),
                                            getLanguage(),
                                            ActivitySideMenu.this);

                                    if (!old.equals(RestClient.allProductsFeedString)) {
                                        getSharedPreferences()
                                                .edit()
                                                .putString(
                                                        "products_all",
                                                        RestClient.allProductsFeedString)
                                                .commit();
                                        if (onProductsListChangeListener != null) {
                                            onProductsListChangeListener.onProductsLoaded(newProducts);
                                        }
                                        RestClient.allProductsFeedString = null;
                                    }
                                } catch (ClientProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        productsCompareThread.start();
                    }

                }
            } catch (org.apache.http.client.ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the "tag_country" key, which is separate from the "country" JSON that
     * saveCurrentCountry writes.
     */
    public String getCountry() {
        return getSharedPreferences().getString("tag_country", "");
    }

    public void setCountry(String country) {
        getSharedPreferences().edit().putString("tag_country", country).commit();
    }

    /**
     * Save new selected currency
     */
    protected void saveCurrency() {
        // Stores the currency's string form, which onCreate and onResume parse back with
        // Currency.fromJsonString.
        getSharedPreferences()
                .edit()
                .putString("currency", currency.toString())
                .commit();
    }

    protected void saveCurrentCountry() {
        // Also clears the PIO country code when isCountryOnFeaturedProducts is set; with no
        // selected country, nothing is written.
        if (selectedCountry != null) {
            getSharedPreferences()
                    .edit()
                    .putString("country", selectedCountry.toString())
                    .commit();

            if (PIO.isCountryOnFeaturedProducts()) {
                PIO.setCountryCode(null);
            }
        }
    }

    protected void saveShopingCart() {

        // Compares the stored cart's item count with the current one before overwriting it. With 2
        // stored and 3 now, onCartChange(3) runs on the UI thread; a change that keeps the count,
        // such as a price update, fires nothing.
        if (PIO.getPioCallback() != null && ShoppingCart.fromJson(getSharedPreferences().getString("shoping_cart", "")).getItems().size() != shoppingCart.getItems().size()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PIO.getPioCallback().onCartChange(shoppingCart.getItems().size());
                }
            });
        }

        getSharedPreferences()
                .edit()
                .putString("shoping_cart", shoppingCart.toString())
                .commit();

        // Save cart change date
        if (shoppingCart.getItems().size() > 0) {
            getSharedPreferences().edit()
                    .putLong(
                            "cart_change_date",
                            Calendar.getInstance().getTimeInMillis())
                    .commit();
        } else {
            getSharedPreferences().edit().remove("cart_change_date").commit();
        }
    }

    public void refreshShoppingCartGUI() {
        // Both counters show the same item count; either view may be missing from a subclass
        // layout, hence the null checks.
        TextView titleBarCartCount = (TextView) findViewById(R.id.textview_overlay_num_items);
        TextView sideMenuCartCount = (TextView) findViewById(R.id.sidemenu_cart_num);

        if (titleBarCartCount != null) {
            titleBarCartCount.setText(shoppingCart.getItems().size() + "");
        }

        if (sideMenuCartCount != null) {
            sideMenuCartCount.setText(shoppingCart.getItems().size() + "");
        }
    }

    protected void dismissProgressDialog() {

        // Locks on this activity, the same monitor as showProgressDialog. A dialog is dismissed
        // only while the activity is active.
        synchronized (this) {
            if (isProgressDialogShowing()) {
                if (isActivityActive)
                    progressDialog.dismiss();
            }
        }
    }

    protected boolean isProgressDialogShowing() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        }
        return false;
    }

    protected void showProgressDialog() {
        synchronized (this) {
            // Any earlier dialog is dismissed and dropped first, so at most one dialog is
            // referenced at a time.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialogHelper(this);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Marked inactive before leaving so later dialog dismissals are skipped; a dialog still
        // showing is dismissed first, since onPause's dismissal is skipped too.
        dismissProgressDialog();
        isActivityActive = false;
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Same order as onBackPressed: dismiss while still active, then mark inactive.
        dismissProgressDialog();
        isActivityActive = false;
        super.finish();
    }

    public void setOnProductsListChangeListener(ProductsListener listener) {
        // Only one listener is kept; a later call replaces the earlier one.
        this.onProductsListChangeListener = listener;
    }

    public String getLanguage() {
        // Falls back to the device locale's language when none was saved.
        return getSharedPreferences().getString(
                "language",
                Locale.getDefault().getLanguage());
    }

    public void saveLanguage(String language) {
        // A null language is ignored, so the previous value or the locale default stays.
        if (language != null) {
            getSharedPreferences().edit().putString("language", language).commit();
        }
    }

    public int getSideBarOffset() {
        // Read in onCreate for the menu's behind offset; a change takes effect the next time an
        // activity is created.
        return getSharedPreferences().getInt("tag_sidebar_hor_offset", 100);
    }

    public void setSideBarOffset(int offset) {
        getSharedPreferences().edit().putInt("tag_sidebar_hor_offset", offset).commit();
    }

    public SharedPreferences getSharedPreferences() {
        // Every preference key in this class goes through this single store.
        return DialogUtil.getPreferences(this);
    }

    public void initDb() {
        Log.d("DBInit", "Init");
        (new Thread() {
            @Override
            public void run() {
                DatabaseHelper db = new DatabaseHelper(ActivitySideMenu.this);
                db.getReadableDatabase();
                db.close();
            }
        }).start();
        getSharedPreferences().edit().putBoolean("tag_db_init", true).apply();
    }

    public boolean isDbInitiated() {
        // Reports only the flag that initDb writes, not whether the database thread has completed.
        return getSharedPreferences().getBoolean("tag_db_init", false);
    }

    public void formatAndSetPriceText(String priceText) {

        // Prices longer than 6 characters are split where "{1}" sits in the currency format, the
        // first comma is dropped, and the two parts go on separate lines at 15dip. With format
        // "${1}" and "$1,234.50", the split is at index 1, giving "$" and "1234.50", shown as
        // "$\n1234.50".
        if (priceText.length() > 6) {
            String first = priceText.substring(0,
                    currency.getFormat().indexOf("{1}"));
            String second = priceText.substring(currency.getFormat().indexOf("{1}"));

            if (second.contains(",")) {
                // Only the first two comma-separated pieces are joined, so text after a second
                // comma is not kept.
                String[] splited = second.split(",");
                second = splited[0] + splited[1];
            }

            priceText = first + "\n" + second;

            textViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        }

        textViewPrice.setText(priceText);
    }

    /**
     * Flips the label between login and logout; because the handlers read the label to decide
     * their action, this flip is what records the new state.
     */
    private void changeLoggedStateOfView(TextViewFontLight view) {
        if (view.getText().equals(getResources().getString(R.string.login))) {
            view.setText(R.string.logout);
        } else {
            view.setText(R.string.login);
        }
    }

}
