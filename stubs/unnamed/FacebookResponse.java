/*
 * Stands in for the Facebook SDK's Graph response: the answer of one request, or its error, and
 * the request for the next page of a list.
 */
package unnamed;

import org.json.JSONObject;

import com.facebook.Request;

public class FacebookResponse {

	public static enum Paging {
		/**
		 * Only NEXT exists here, unlike the SDK's PagingDirection, which also has PREVIOUS;
		 * getPagedRequest ignores its direction argument and always follows the "next" link.
		 */
		NEXT
	}

	private final Request request;
	private final GraphResult graphResult;
	private final FacebookError error;

	public FacebookResponse(Request request, GraphResult graphResult, FacebookError error) {
		this.request = request;
		this.graphResult = graphResult;
		this.error = error;
	}

	public GraphResult getGraphResult() {
		return graphResult;
	}

	public FacebookError getError() {
		return error;
	}

	/** A request (with no callback yet) for the next page, or null on the last page. */
	public Request getPagedRequest(Paging direction) {
		JSONObject paging = graphResult == null ? null : graphResult.getJson().optJSONObject("paging");
		String next = paging == null ? null : paging.optString("next", null);
		return next == null ? null : new Request(request.getSession(), next, null, GraphHttpMethod.GET, null);
	}
}
