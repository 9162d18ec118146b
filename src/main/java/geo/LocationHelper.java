/*
 * Reads and requests fixes from the platform LocationManager. getLastKnownLocation returns the
 * newest last-known fix of all providers, or null when there is none or it is not permitted.
 * requestSingleUpdate asks one enabled provider for a single fresh fix and hands it to the
 * once-only callback: through getCurrentLocation from API 30, a one-shot listener before that.
 */
package geo;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import app.forecast.widget.LocationConsumer;
import app.forecast.widget.LocationListenerAdapter;
import app.forecast.widget.LocationOnceCallback;

import java.util.List;

public final class LocationHelper {
    private LocationHelper() {
    }

    public static Location getLastKnownLocation(LocationManager locationManager) {
        Location newest = null;
        for (String provider : locationManager.getProviders(false)) {
            Location fix;
            try {
                fix = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException notPermitted) {
                fix = null;
            }
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                newest = fix;
            }
        }
        return newest;
    }

    public static void requestSingleUpdate(LocationManager locationManager, LocationOnceCallback callback) {
        // The passive provider only repeats other apps' fixes, so it never gives a fresh one.
        List<String> providers = locationManager.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            return;
        }
        // The network provider answers soonest, so it goes first when it is on.
        String provider = providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : providers.get(0);
        if (Build.VERSION.SDK_INT >= 30) {
            locationManager.getCurrentLocation(provider, null, Runnable::run, new LocationConsumer(callback));
        } else {
            locationManager.requestSingleUpdate(provider, new LocationListenerAdapter(callback), Looper.getMainLooper());
        }
    }
}
