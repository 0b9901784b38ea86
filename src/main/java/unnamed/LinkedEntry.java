/*
 * A key-value entry that also points to the next node, forming a singly linked chain whose link is
 * set at construction and never changed.
 */
package unnamed;

final class LinkedEntry<K, V> extends BaseEntry<K, V> implements Node<K, V>
{
    private Node<K,V> next;

    LinkedEntry(K key, V value, Node<K, V> next)
    {
        super(key, value);
        this.next = next;
    }

    public final Node<K, V> getNext()
    {
        return next;
    }
}
