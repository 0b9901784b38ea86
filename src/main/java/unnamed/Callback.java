/*
 * Single-method callback that hands back one untyped result object.
 */
package unnamed;

public interface Callback
{
    void onResult(Object result);
}
