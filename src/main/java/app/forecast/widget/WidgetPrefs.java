/*
 * One class plays two roles. Built with a Context, it reads and writes widget setups and cached
 * forecasts in the "forecast_widgets" SharedPreferences, with every key prefixed by the widget id
 * and a dot. Built with a request object or with nothing, it acts as a ServiceCall: execute writes
 * that request into a one-way binder transaction and completes the callback's task with null. Each
 * role casts prefs to its own type, so calling a method of the other role throws
 * ClassCastException.
 */
package app.forecast.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;

import binder.BaseProxy;
import calls.ServiceCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import requests.ServiceRequest;
import service.ServiceClient;
import service.ServiceProxy;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class WidgetPrefs implements ServiceCall {
    // Holds the widget SharedPreferences, or the request written out by execute().
    public Object prefs;

    public WidgetPrefs(Context context) {
        this.prefs = context.getSharedPreferences("forecast_widgets", Context.MODE_PRIVATE);
    }

    public WidgetPrefs() {
    }

    public WidgetPrefs(Object clientAndApi) {
        this.prefs = clientAndApi;
    }

    public void saveSetup(int id, WidgetSetup setup) {
        SharedPreferences.Editor editor = ((SharedPreferences) this.prefs).edit();
        editor.putFloat(id + ".lat", (float) setup.lat);
        editor.putFloat(id + ".lon", (float) setup.lon);
        editor.putString(id + ".place", setup.place);
        editor.putBoolean(id + ".fahrenheit", setup.fahrenheit);
        editor.putBoolean(id + ".followsDevice", setup.followsDevice);
        editor.putString(id + ".source", setup.source);
        editor.putString(id + ".sourceName", setup.sourceName);
        // apply() queues the writes, so they reach storage asynchronously and no failure is
        // reported here.
        editor.apply();
    }

    public WidgetSetup loadSetup(int id) {
        // The lat key marks whether a setup exists. When it is missing the method returns null,
        // even if other keys for that id remain.
        if (!((SharedPreferences) this.prefs).contains(id + ".lat")) {
            return null;
        }
        String place = ((SharedPreferences) this.prefs).getString(id + ".place", "");
        String source = ((SharedPreferences) this.prefs).getString(id + ".source", null);
        String sourceName = ((SharedPreferences) this.prefs).getString(id + ".sourceName", null);
        // Missing values fall back to 0 coordinates, false flags, an empty place, and the
        // "forecastified" source named "Forecastified".
        return new WidgetSetup(((SharedPreferences) this.prefs).getFloat(id + ".lat", 0.0f),
                ((SharedPreferences) this.prefs).getFloat(id + ".lon", 0.0f),
                place == null ? "" : place,
                ((SharedPreferences) this.prefs).getBoolean(id + ".fahrenheit", false),
                ((SharedPreferences) this.prefs).getBoolean(id + ".followsDevice", false),
                source == null ? "forecastified" : source,
                sourceName == null ? "Forecastified" : sourceName);
    }

    public CachedForecast loadCached(int id) {
        // The ".json" key holds the cached forecast text; this class only reads it.
        String cachedJson = ((SharedPreferences) this.prefs).getString(id + ".json", null);
        if (cachedJson == null) {
            return null;
        }
        return new CachedForecast(cachedJson, ((SharedPreferences) this.prefs).getLong(id + ".fetchedAt", 0L));
    }

    @Override
    public void execute(Object client, Object callback) {
        try {
            BaseGmsClient service = (ServiceClient) client;
            TaskCompletionSource listener = (TaskCompletionSource) callback;
            BaseProxy gmsService = (ServiceProxy) service.getService();
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(gmsService.descriptor);
            ServiceRequest getRequest = (ServiceRequest) this.prefs;
            if (getRequest == null) {
                // A leading 0 marks an absent request. A leading 1 marks a present one, followed
                // by its parcel form, so the receiving side knows whether to read further.
                data.writeInt(0);
            } else {
                data.writeInt(1);
                getRequest.writeToParcel(data, 0);
            }
            try {
                // Flag 1 is IBinder.FLAG_ONEWAY and the reply parcel is null, so there is no reply
                // to read and the task's result is set as soon as transact returns.
                gmsService.remote.transact(1, data, null, 1);
            } finally {
                // The parcel is recycled even when transact throws.
                data.recycle();
            }
            listener.setResult(null);
        } catch (Throwable thrown) {
            // Any failure, checked or not, reaches the caller unchanged, and the task is left
            // without a result.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
