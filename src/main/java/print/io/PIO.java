package print.io;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The SDK's settings, as the host app gives them. The host sets the server address, the
 * product it opens the SDK with and the country; every other setting keeps its default.
 */
public class PIO {

	public static enum PhotoSource {
		PHONE, FACEBOOK, INSTAGRAM, DROPBOX, PICASA, FLICKR, PHOTOBUCKET
	}

	/** Base address of the shop API and of the photo services, e.g. "http://host:port". */
	static String serverUrl;
	static int productIdFromApp = -1;
	static String countryCode;

	static boolean hideStatusBar = false;
	static boolean sideMenuEnabled = true;
	static boolean showHelp = true;
	static boolean liveApplication = false;
	static boolean sdkDemo = false;
	static boolean countryOnFeaturedProducts = false;
	static boolean canUseUpload = true;
	static boolean passedImageFirstInPhotoSources = false;
	/** 0: no header colour. */
	static int headerColor = 0;
	/** 0: no application icon. */
	static int applicationIconId = 0;
	/** 1: duplicate one photo on four coasters, 4: four different photos, other: ask. */
	static int coastersType = 0;
	static String[] imageUrls;
	static List<PhotoSource> photoSources;
	static PIOCallback pioCallback;

	public static String getServerUrl() {
		return serverUrl;
	}

	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	public static int getProductIdFromApp() {
		return productIdFromApp;
	}

	public static void setProductIdFromApp(int productId) {
		productIdFromApp = productId;
	}

	public static String getCountryCode() {
		return countryCode;
	}

	public static void setCountryCode(String code) {
		countryCode = code;
	}

	public static boolean isHideStatusBar() {
		return hideStatusBar;
	}

	public static boolean isSideMenuEnabled() {
		return sideMenuEnabled;
	}

	public static boolean isShowHelp() {
		return showHelp;
	}

	public static boolean isLiveApplication() {
		return liveApplication;
	}

	public static boolean isSdkDemo() {
		return sdkDemo;
	}

	public static boolean isCountryOnFeaturedProducts() {
		return countryOnFeaturedProducts;
	}

	public static boolean isCanUseUpload() {
		return canUseUpload;
	}

	public static boolean isPassedImageFirstInPhotoSources() {
		return passedImageFirstInPhotoSources;
	}

	public static int getHeaderColor() {
		return headerColor;
	}

	public static int getApplicationIconId() {
		return applicationIconId;
	}

	public static int getCoastersType() {
		return coastersType;
	}

	public static String[] getImageUrls() {
		return imageUrls;
	}

	public static List<PhotoSource> getPhotoSources() {
		return photoSources;
	}

	public static PIOCallback getPioCallback() {
		return pioCallback;
	}

	/**
	 * The date the given number of days from today, in the device's medium date format.
	 */
	public static String formatDate(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime());
	}
}
