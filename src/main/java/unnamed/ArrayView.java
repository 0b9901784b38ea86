/*
 * Supplies array elements to the index-driven iteration in its superclass, reading slot index of
 * the array directly with no offset.
 */
package unnamed;

final class ArrayView extends IndexedIterator
{
    private Object[] elements;

    ArrayView(int size, Object[] array)
    {
        super(size);
        this.elements = array;
    }

    protected final Object getElement(int index)
    {
        return this.elements[index];
    }
}
