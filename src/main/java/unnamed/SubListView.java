/*
 * A mapped list over a slice that applies the parent list's transform to each value and serves
 * further sublists by slicing itself.
 */
package unnamed;

import java.util.List;

final class SubListView extends MappedList
{
    private MappedList delegate;

    SubListView(MappedList delegate, ListSpec listSpec)
    {
        super(listSpec);
        this.delegate = delegate;
    }

    @Override
    final Object transform(Object value)
    {
        return this.delegate.transform(value);
    }

    @Override
    public final List subList(int fromIndex, int toIndex)
    {
        return super.slice(fromIndex, toIndex);
    }
}
