/*
 * Stands in for the Facebook SDK's unchecked exception.
 */
package unnamed;

/**
 * Has no message constructors, unlike the SDK's.
 */
public class FacebookException extends RuntimeException {
}
