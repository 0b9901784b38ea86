/*
 * Stands in for the Facebook SDK's request error: what a failed Graph call reported.
 */
package unnamed;

public class FacebookError {

	private final String errorMessage;

	/**
	 * Holds just the message; the SDK's error also carries codes.
	 */
	public FacebookError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
