/*
 * A single callback method that receives the outcome of a network request.
 */
package unnamed;

/**
 * Result of a network call: whether the network part succeeded, and the response body.
 */
public interface ResultCallback {
	void onResult(boolean networkSuccess, String response);
}
