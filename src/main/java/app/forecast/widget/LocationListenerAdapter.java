/*
 * Adapts LocationOnceCallback to Android's LocationListener. Every onLocationChanged is passed on,
 * and the callback's guard keeps only the first.
 */
package app.forecast.widget;

import android.location.Location;
import android.location.LocationListener;

import kotlin.jvm.internal.Intrinsics;

public final class LocationListenerAdapter implements LocationListener {
    public final LocationOnceCallback callback;

    public LocationListenerAdapter(LocationOnceCallback locationOnceCallback) {
        this.callback = locationOnceCallback;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "it");
        this.callback.invoke(location);
    }
}
