/*
 * When an asynchronous location task fails, falls back to a single update from the
 * LocationManager. It feeds the same once-only callback, so a late result from either path is
 * handled at most once.
 */
package app.forecast.widget;

import android.location.LocationManager;

import com.google.android.gms.tasks.OnFailureListener;

import geo.LocationHelper;

public final class LocationErrorFallback implements OnFailureListener {
    public final LocationManager locationManager;
    public final LocationOnceCallback callback;

    public LocationErrorFallback(LocationManager locationManager, LocationOnceCallback locationOnceCallback) {
        this.locationManager = locationManager;
        this.callback = locationOnceCallback;
    }

    @Override
    public final void onFailure(Exception exc) {
        LocationHelper.requestSingleUpdate(this.locationManager, this.callback);
    }
}
