/*
 * Stands in for the Facebook SDK's HTTP method of a Graph request.
 */
package unnamed;

public enum GraphHttpMethod {
	/**
	 * No DELETE, unlike the SDK's HttpMethod.
	 */
	GET, POST
}
