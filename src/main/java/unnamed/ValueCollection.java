/*
 * Base for read-only collections. Every mutating method is final and throws, and isPartialView
 * tells copyOf whether it can reuse an instance.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;

/**
 * Base of the read-only collections here. Every mutator throws UnsupportedOperationException.
 */
public abstract class ValueCollection<E> extends AbstractCollection<E>
{
    /**
     * Package-private, so only classes in this package can extend it.
     */
    ValueCollection()
    {
    }

    /**
     * True when this collection shows only part of a larger structure, so copyOf must copy it.
     */
    boolean isPartialView()
    {
        return false;
    }

    /**
     * These are final so no subclass can make an instance writable.
     */
    public final boolean add(E e)
    {
        throw new UnsupportedOperationException();
    }

    public final boolean remove(Object object)
    {
        throw new UnsupportedOperationException();
    }

    public final boolean addAll(Collection<? extends E> collection)
    {
        throw new UnsupportedOperationException();
    }

    public final boolean removeAll(Collection<?> collection)
    {
        throw new UnsupportedOperationException();
    }

    public final boolean retainAll(Collection<?> collection)
    {
        throw new UnsupportedOperationException();
    }

    public final void clear()
    {
        throw new UnsupportedOperationException();
    }
}
