/*
 * Receives Android location callbacks for a LocationTracker and acts on each non-null location: it
 * converts the location to a fix, stores the fix, posts a LocationEvent, and then removes the
 * tracker's listener from the location manager. Provider and status callbacks do nothing.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener
{
    private LocationTracker tracker;

    LocationUpdateListener(LocationTracker tracker)
    {
        this.tracker = tracker;
    }

    public final void onLocationChanged(Location location)
    {
        if (location != null)
        {
            LocationFix locationFix = LocationTracker.toFix(location);
            // The fix is stored before the event is posted, so handlers of the event can already
            // read it from fixStore.
            this.tracker.fixStore.set(locationFix);
            this.tracker.eventBus.post(new LocationEvent(locationFix), LocationEvent.class);
            this.tracker.locationManager.removeUpdates(this.tracker.listener);
        }
    }

    public final void onProviderDisabled(String provider)
    {
    }

    public final void onProviderEnabled(String provider)
    {
    }

    public final void onStatusChanged(String provider, int status, Bundle bundle)
    {
    }
}
