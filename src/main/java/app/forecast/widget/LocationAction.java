/*
 * Handles a possibly null location in one of two ways chosen by kind. Kind 0 forwards a known
 * location to a LocationOnceCallback, or else asks the LocationManager in extra for a single
 * update. Any other kind updates the configuration activity: on null it restores its button and
 * shows a dialog, otherwise it runs a location task on the activity's executor.
 */
package app.forecast.widget;

import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;

import com.welvazo.app.R;
import com.welvazo.app.widget.WidgetConfigActivity;

import actions.ActionTask;
import com.google.android.gms.tasks.OnSuccessListener;

import geo.LocationHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LocationAction implements Function1, OnSuccessListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    public LocationAction(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    // The fused provider's answer, a fix or null, goes through invoke like any other.
    @Override
    public final void onSuccess(Object obj) {
        invoke(obj);
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        Object extra = this.extra;
        Location location = (Location) obj;
        switch (this.kind) {
            case 0: {
                LocationOnceCallback locationOnceCallback = (LocationOnceCallback) target;
                if (location != null) {
                    locationOnceCallback.invoke(location);
                    return unit;
                }
                // No last known location: ask the location manager for a fresh one
                LocationHelper.requestSingleUpdate((LocationManager) extra, locationOnceCallback);
                return unit;
            }
            default: {
                WidgetConfigActivity activity = (WidgetConfigActivity) extra;
                // A null location re-enables the button so it can be pressed again, resets its
                // text and shows the dialog with a fixed message resource.
                if (location == null) {
                    Button button = (Button) target;
                    button.setEnabled(true);
                    button.setText(R.string.use_current_location);
                    activity.showPermissionDialog(R.string.location_not_found, null);
                    return unit;
                }
                // The location work runs on the activity's executor, not on the thread that
                // delivered the location.
                activity.executor.execute(new ActionTask(location, 10, activity));
                return unit;
            }
        }
    }
}
