/*
 * Reads through a ListSpec: get checks the index against the spec's size, then reads the source at
 * start plus index and passes that element through transform. Nothing is copied, so changes to the
 * source show through.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only list over a range of a source list; each element goes through transform as it is
 * read.
 */
abstract class MappedList extends AbstractList<Object>
{
    private final ListSpec spec;

    MappedList(ListSpec spec)
    {
        this.spec = spec;
    }

    abstract Object transform(Object value);

    public Object get(int index)
    {
        if (index < 0 || index >= this.spec.size)
            throw new IndexOutOfBoundsException("index " + index + ", size " + this.spec.size);
        return transform(this.spec.source.get(this.spec.start + index));
    }

    public int size()
    {
        return this.spec.size;
    }

    /**
     * The part from fromIndex up to toIndex (exclusive), as List.subList counts, read through
     * this list's transform.
     */
    List slice(int fromIndex, int toIndex)
    {
        if (fromIndex < 0 || toIndex > this.spec.size || fromIndex > toIndex)
            throw new IndexOutOfBoundsException("from " + fromIndex + ", to " + toIndex + ", size " + this.spec.size);
        // The new spec points at the same source with the offset added; e.g. start 5 and slice(2,
        // 4) give start 7 and size 2.
        return new SubListView(this, new ListSpec(this.spec.source, this.spec.start + fromIndex, toIndex - fromIndex));
    }
}
