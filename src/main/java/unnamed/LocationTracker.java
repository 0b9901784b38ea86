package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Holds the latest fix and the parts its LocationUpdateListener uses: the app's event bus, the
 * system LocationManager, and the listener itself.
 */
public class LocationTracker
{
    final AtomicReference<LocationFix> fixStore = new AtomicReference<LocationFix>();
    final EventBusHelper eventBus;
    final LocationManager locationManager;
    final LocationListener listener;

    public LocationTracker(Context context)
    {
        this.eventBus = EventBusHelper.getInstance(context);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.listener = new LocationUpdateListener(this);
    }

    static LocationFix toFix(Location location)
    {
        return new LocationFix(location.getLatitude(), location.getLongitude());
    }
}
