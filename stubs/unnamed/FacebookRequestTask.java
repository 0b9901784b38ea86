/*
 * Stands in for the Facebook SDK's request task: runs Graph requests off the main thread, then
 * their callbacks (and a batch's callbacks) on the main thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.os.AsyncTask;

import com.facebook.Request;

public class FacebookRequestTask extends AsyncTask<Void, Void, List<FacebookResponse>> {

	private final List<Request> requests;
	private final FacebookRequestBatch batch;

	public FacebookRequestTask(Request request) {
		this(Collections.singletonList(request), null);
	}

	FacebookRequestTask(List<Request> requests, FacebookRequestBatch batch) {
		this.requests = requests;
		this.batch = batch;
	}

	@Override
	protected List<FacebookResponse> doInBackground(Void... none) {
		List<FacebookResponse> responses = new ArrayList<FacebookResponse>();
		for (Request request : requests) {
			responses.add(request.executeAndWait());
		}
		return responses;
	}

	@Override
	protected void onPostExecute(List<FacebookResponse> responses) {
		for (int i = 0; i < requests.size(); i++) {
			Request.Callback callback = requests.get(i).getCallback();
			if (callback != null) {
				callback.onCompleted(responses.get(i));
			}
		}
		if (batch != null) {
			batch.completed();
		}
	}
}
