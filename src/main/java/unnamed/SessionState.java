/*
 * An enum with one constant, meaning there is no active session.
 */
package unnamed;

public enum SessionState
{
    NO_SESSION
}
