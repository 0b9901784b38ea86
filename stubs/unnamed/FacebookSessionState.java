/*
 * Stands in for the Facebook SDK's session state.
 */
package unnamed;

public enum FacebookSessionState {
	/**
	 * Only four states, unlike the SDK's SessionState, which also has CREATED_TOKEN_LOADED,
	 * OPENED_TOKEN_UPDATED and CLOSED_LOGIN_FAILED.
	 */
	CREATED, OPENING, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
