/*
 * A checked exception for load failures, built from a message and an underlying cause.
 */
package unnamed;

public class LoadException extends Exception
{
    public LoadException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
