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
        // Null locations are ignored, and updates stay registered.
        if (location != null)
        {
            LocationFix locationFix = LocationTracker.toFix(location);
            // The fix is stored before the event is posted, so a synchronous handler reading the
            // store sees the new fix.
            this.tracker.fixStore.set(locationFix);
            this.tracker.eventBus.post(new LocationEvent(locationFix), LocationEvent.class);
            // Unregisters after the first non-null fix, so one registration yields one update.
            this.tracker.locationManager.removeUpdates(this.tracker.listener);
        }
    }

    public final void onProviderDisabled(String s)
    {
    }

    public final void onProviderEnabled(String s)
    {
    }

    public final void onStatusChanged(String s, int i, Bundle bundle)
    {
    }
}
