/*
 * Delivers at most one location to a LocationAction, however many sources report. The
 * AtomicBoolean lets only the first call through; that call cancels the pending fused request,
 * clears the handler's queue and posts an ActionTask carrying the action and location
 * onto the handler.
 */
package app.forecast.widget;

import android.location.Location;
import android.os.Handler;

import com.google.android.gms.tasks.CancellationTokenSource;

import actions.ActionTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationOnceCallback implements Function1 {
    public final AtomicBoolean fired;
    public final CancellationTokenSource source;
    public final Handler handler;
    public final LocationAction onLocation;

    public LocationOnceCallback(AtomicBoolean atomicBoolean, CancellationTokenSource source, Handler handler, LocationAction locationAction) {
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
            this.source.cancel();
            // Removes every pending callback and message on this handler before posting, so
            // nothing queued earlier runs after the location arrives.
            this.handler.removeCallbacksAndMessages(null);
            this.handler.post(new ActionTask(this.onLocation, 9, location));
        }
        return Unit.INSTANCE;
    }
}
