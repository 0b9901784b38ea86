/*
 * Immutable latitude and longitude in degrees, constructed only inside the package.
 */
package unnamed;

public class LocationFix
{
    public final double latitude;
    public final double longitude;

    LocationFix(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
