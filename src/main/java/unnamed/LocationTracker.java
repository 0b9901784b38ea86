/*
 * Package-scoped fields with no setup of their own, plus toFix, which keeps only the latitude and
 * longitude of a Location. The latest fix sits in an AtomicReference, so it is replaced as one
 * value.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The parts of a location tracker that its LocationUpdateListener uses: the latest fix, the
 * app's event bus, the system LocationManager and the listener itself. Nothing creates one.
 */
public class LocationTracker
{
    AtomicReference<LocationFix> fixStore;
    EventBusHelper eventBus;
    LocationManager locationManager;
    LocationListener listener;

    static LocationFix toFix(Location location)
    {
        return new LocationFix(location.getLatitude(), location.getLongitude());
    }
}
