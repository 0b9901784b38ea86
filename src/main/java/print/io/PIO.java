/*
 * Keeps the SDK's configuration in static fields that the host app writes through the setters and
 * that the SDK's screens and network code read through the getters. All of this state is
 * process-wide and unsynchronised, so whatever reads a setting next sees any change to it. The
 * server address is the root of every request URL, so it must be set before any network call.
 * formatDate is a separate helper that gives the displayed date a number of days ahead.
 */
package print.io;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The SDK's settings, as the host app gives them through the setters; a setting the host does
 * not set keeps its default.
 */
public class PIO {

	public static enum PhotoSource {
		PHONE, FACEBOOK, INSTAGRAM, DROPBOX, PICASA, FLICKR, PHOTOBUCKET
	}

	/** Base address of the shop API and of the photo services, e.g. "http://host:port". */
	static String serverUrl;
	/**
	 * Stays -1 until the host sets a product id.
	 */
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
	/**
	 * Null until set; the getter returns this same array, so element changes made by the host or
	 * the SDK are seen by both.
	 */
	static String[] imageUrls;
	/**
	 * Stored as given and not copied; null until set.
	 */
	static List<PhotoSource> photoSources;
	/**
	 * The single listener the SDK notifies; setting another replaces it, and it stays null until
	 * set.
	 */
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

	public static void setHideStatusBar(boolean hide) {
		hideStatusBar = hide;
	}

	public static boolean isSideMenuEnabled() {
		return sideMenuEnabled;
	}

	public static void setSideMenuEnabled(boolean enabled) {
		sideMenuEnabled = enabled;
	}

	public static boolean isShowHelp() {
		return showHelp;
	}

	public static void setShowHelp(boolean show) {
		showHelp = show;
	}

	public static boolean isLiveApplication() {
		return liveApplication;
	}

	public static void setLiveApplication(boolean live) {
		liveApplication = live;
	}

	public static boolean isSdkDemo() {
		return sdkDemo;
	}

	public static void setSdkDemo(boolean demo) {
		sdkDemo = demo;
	}

	public static boolean isCountryOnFeaturedProducts() {
		return countryOnFeaturedProducts;
	}

	public static void setCountryOnFeaturedProducts(boolean show) {
		countryOnFeaturedProducts = show;
	}

	public static boolean isCanUseUpload() {
		return canUseUpload;
	}

	public static void setCanUseUpload(boolean canUse) {
		canUseUpload = canUse;
	}

	public static boolean isPassedImageFirstInPhotoSources() {
		return passedImageFirstInPhotoSources;
	}

	public static void setPassedImageFirstInPhotoSources(boolean first) {
		passedImageFirstInPhotoSources = first;
	}

	public static int getHeaderColor() {
		return headerColor;
	}

	public static void setHeaderColor(int color) {
		headerColor = color;
	}

	public static int getApplicationIconId() {
		return applicationIconId;
	}

	public static void setApplicationIconId(int iconId) {
		applicationIconId = iconId;
	}

	public static int getCoastersType() {
		return coastersType;
	}

	public static void setCoastersType(int type) {
		coastersType = type;
	}

	public static String[] getImageUrls() {
		return imageUrls;
	}

	public static void setImageUrls(String[] urls) {
		imageUrls = urls;
	}

	public static List<PhotoSource> getPhotoSources() {
		return photoSources;
	}

	public static void setPhotoSources(List<PhotoSource> sources) {
		photoSources = sources;
	}

	public static PIOCallback getPioCallback() {
		return pioCallback;
	}

	public static void setPioCallback(PIOCallback callback) {
		pioCallback = callback;
	}

	/**
	 * The date the given number of days from today, in the device's medium date format.
	 */
	public static String formatDate(int days) {
		// Calendar.add carries over month and year ends, so adding five days near the end of a
		// year gives a date in the next year; a negative count goes back.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, days);
		// The format follows the device's default locale, so the text differs by language and
		// region.
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime());
	}
}
