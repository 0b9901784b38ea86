package unnamed;

public class LoadException extends Exception
{
    public LoadException(String source, Throwable root)
    {
        // source becomes the message, and root is kept as the cause.
        super(source, root);
    }
}
