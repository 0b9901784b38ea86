/*
 * Base iterator whose remove always throws UnsupportedOperationException, leaving hasNext and next
 * to subclasses.
 */
package unnamed;

import java.util.Iterator;

public abstract class UnmodifiableIterator<E> implements Iterator<E>
{
    protected UnmodifiableIterator()
    {
    }

    public final void remove()
    {
        throw new UnsupportedOperationException();
    }
}
