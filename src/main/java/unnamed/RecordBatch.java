/*
 * Pairs a count with an immutable set of JSON records, storing both as given.
 */
package unnamed;

public final class RecordBatch
{
    public final int count;
    public final ImmutableSet<JsonRecord> items;

    public RecordBatch(int count, ImmutableSet<JsonRecord> items)
    {
        this.count = count;
        this.items = items;
    }
}
