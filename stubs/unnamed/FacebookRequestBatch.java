/*
 * Stands in for the Facebook SDK's request batch: its requests run together, each request's
 * callback runs, then the batch's callbacks.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.facebook.Request;

public class FacebookRequestBatch {

	public static interface BatchCallback {
		void onBatchCompleted(FacebookRequestBatch batch);
	}

	private final List<Request> requests = new ArrayList<Request>();
	private final List<BatchCallback> callbacks = new ArrayList<BatchCallback>();

	public boolean addRequest(Request request) {
		return requests.add(request);
	}

	public boolean isEmpty() {
		return requests.isEmpty();
	}

	public void addCallback(BatchCallback callback) {
		callbacks.add(callback);
	}

	/**
	 * Returns nothing here, unlike the SDK's RequestBatch.executeAsync, which returns the started
	 * RequestAsyncTask.
	 */
	public void executeAsync() {
		new FacebookRequestTask(new ArrayList<Request>(requests), this).execute();
	}

	void completed() {
		for (BatchCallback callback : callbacks) {
			callback.onBatchCompleted(this);
		}
	}
}
