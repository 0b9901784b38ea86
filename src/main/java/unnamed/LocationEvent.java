/*
 * Immutable wrapper around a single LocationFix, constructed only inside the package.
 */
package unnamed;

public class LocationEvent
{
    public final LocationFix fix;

    LocationEvent(LocationFix fix)
    {
        this.fix = fix;
    }
}
