package print.io;

/**
 * Screen outside this code, only reached as an intent target here.
 */
public class ActivityCurrency extends ActivitySideMenu {
}
