/*
 * Adapts LocationOnceCallback to java.util.function.Consumer, so a location delivered through a
 * Consumer reaches the same once-only callback.
 */
package app.forecast.widget;

import android.location.Location;

import java.util.function.Consumer;

public final class LocationConsumer implements Consumer {
    public final LocationOnceCallback callback;

    public LocationConsumer(LocationOnceCallback locationOnceCallback) {
        this.callback = locationOnceCallback;
    }

    @Override
    public void accept(Object obj) {
        Location location = (Location) obj;
        this.callback.invoke(location);
    }
}
