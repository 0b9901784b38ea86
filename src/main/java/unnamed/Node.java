/*
 * A single generic accessor that links one key-value entry to the following entry.
 */
package unnamed;

/**
 * A map entry's link to the next one.
 */
interface Node<K, V>
{
    Node<K, V> getNext();
}
