/*
 * An abstract base with a package-visible state field and an abstract reset.
 */
package unnamed;

/**
 * A session whose state a SessionResetCallback sets to NO_SESSION before calling reset.
 */
public abstract class Session
{
    SessionState state;

    abstract void reset();
}
