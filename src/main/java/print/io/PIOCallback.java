/*
 * Listener the host registers through PIO to hear of cart item-count changes.
 */
package print.io;

/**
 * What the host app is told by the SDK.
 */
public interface PIOCallback {
	void onCartChange(int itemCount);
}
