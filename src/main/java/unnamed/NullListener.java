/*
 * A Listener implementation with no members of its own.
 */
package unnamed;

public final class NullListener implements Listener
{
}
