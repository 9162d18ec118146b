/*
 * Delivers at most one location to a LocationAction, however many sources report. The
 * AtomicBoolean lets only the first call through; that call completes the pending LocationRequest
 * with null, clears the handler's queue and posts an ActionTask carrying the action and location
 * onto the handler.
 */
package app.forecast.widget;

import android.location.Location;
import android.os.Handler;

import compat.LocationHolder;
import tasks.LocationRequest;
import actions.ActionTask;
import core.Unit;
import callbacks.ResultListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationOnceCallback implements ResultListener {
    public final AtomicBoolean fired;
    public final LocationHolder source;
    public final Handler handler;
    public final LocationAction onLocation;

    public LocationOnceCallback(AtomicBoolean atomicBoolean, LocationHolder source, Handler handler, LocationAction locationAction) {
        this.fired = atomicBoolean;
        this.source = source;
        this.handler = handler;
        this.onLocation = locationAction;
    }

    @Override
    public final Object invoke(Object obj) {
        Location location = (Location) obj;
        // Only the first delivered location is handled
        if (this.fired.compareAndSet(false, true)) {
            ((LocationRequest) ((LocationHolder) this.source.value).value).complete(null);
            // Removes every pending callback and message on this handler before posting, so
            // nothing queued earlier runs after the location arrives.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.post(new ActionTask(this.onLocation, 9, location));
        }
        return Unit.INSTANCE;
    }
}
