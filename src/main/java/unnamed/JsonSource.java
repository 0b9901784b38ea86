/*
 * Generic getter for a JSON form of type T, with no other contract.
 */
package unnamed;

public interface JsonSource<T>
{
    T getJson();
}
