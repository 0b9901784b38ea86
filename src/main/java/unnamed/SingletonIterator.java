/*
 * Yields its one stored value exactly once: after the first next, hasNext is false and another
 * next throws NoSuchElementException.
 */
package unnamed;

import java.util.NoSuchElementException;

final class SingletonIterator extends UnmodifiableIterator
{
    private boolean consumed;
    private Object value;

    SingletonIterator(Object value)
    {
        super();
        this.value = value;
    }

    public final boolean hasNext()
    {
        return !this.consumed;
    }

    public final Object next()
    {
        if (this.consumed)
            throw new NoSuchElementException();
        // Set before the value is returned, so each later call to next sees it and throws.
        this.consumed = true;
        return this.value;
    }
}
