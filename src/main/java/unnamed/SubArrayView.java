/*
 * Iterates over a window of an array starting at a given position, mapping iterator index i to
 * array slot offset + i.
 */
package unnamed;

final class SubArrayView extends IndexedIterator
{
    private Object[] elements;
    private int offset;

    SubArrayView(int size, int position, Object[] array, int offset)
    {
        super(size, position);
        this.elements = array;
        this.offset = offset;
    }

    protected final Object getElement(int index)
    {
        // Example: with offset 3, index 0 reads elements[3] and index 2 reads elements[5].
        return this.elements[(index + this.offset)];
    }
}
