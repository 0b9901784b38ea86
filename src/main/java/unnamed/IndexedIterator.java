/*
 * Subclasses supply getElement; hasNext and next move position up to size, so an iterator yields
 * size minus the starting position elements and then throws NoSuchElementException.
 */
package unnamed;

import java.util.NoSuchElementException;

/**
 * A read-only iterator over the indexes 0 to size - 1, starting at a given position, that reads
 * each element through getElement.
 */
abstract class IndexedIterator extends UnmodifiableIterator<Object>
{
    private final int size;
    private int position;

    IndexedIterator(int size)
    {
        this(size, 0);
    }

    IndexedIterator(int size, int position)
    {
        this.size = size;
        this.position = position;
    }

    protected abstract Object getElement(int index);

    public final boolean hasNext()
    {
        return (this.position < this.size);
    }

    public final Object next()
    {
        if (!hasNext())
            throw new NoSuchElementException();
        // Reads at the current position and then advances; e.g. position 0 returns getElement(0)
        // and leaves position at 1.
        return getElement(this.position++);
    }
}
