/*
 * The Runnable behind the configure screen's background and hand-over steps, chosen by kind.
 * Kind 9 (LocationAction, 9, Location) runs on the main handler and hands the fix to the action.
 * Kind 10 (Location, 10, WidgetConfigActivity) runs on the activity's executor: it names the fix by
 * reverse geocoding, or with the generic "my location" text, and on the UI thread saves it as
 * following the device, first asking for background location where that is not yet granted.
 * Kind 11 (WidgetConfigActivity, 11, String) runs on the executor: it searches the geocoder for the
 * text and shows the results in the activity's list; a failed search shows an empty list.
 */
package actions;

import android.location.Location;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.welvazo.app.R;
import com.welvazo.app.widget.WidgetConfigActivity;

import app.forecast.widget.BackgroundPermissionClickListener;
import app.forecast.widget.LocationAction;
import app.forecast.widget.NominatimClient;
import app.forecast.widget.PlaceDialogClickListener;
import app.forecast.widget.SavedPlace;

import java.util.ArrayList;
import java.util.List;

public final class ActionTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object extra;

    public ActionTask(Object target, int kind, Object extra) {
        this.target = target;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 9: {
                ((LocationAction) this.target).invoke(this.extra);
                return;
            }
            case 10: {
                Location location = (Location) this.target;
                WidgetConfigActivity activity = (WidgetConfigActivity) this.extra;
                String name = NominatimClient.INSTANCE.reverseGeocode(location.getLatitude(), location.getLongitude());
                SavedPlace place = new SavedPlace(name != null ? name : activity.getString(R.string.location_mine), location.getLatitude(), location.getLongitude());
                activity.runOnUiThread(() -> savePlace(activity, place));
                return;
            }
            default: {
                WidgetConfigActivity activity = (WidgetConfigActivity) this.target;
                List<SavedPlace> found;
                try {
                    found = NominatimClient.INSTANCE.search((String) this.extra);
                } catch (Exception e) {
                    found = new ArrayList<>();
                }
                List<SavedPlace> results = found;
                activity.runOnUiThread(() -> {
                    activity.items.clear();
                    activity.items.addAll(results);
                    activity.adapter.notifyDataSetChanged();
                });
                return;
            }
        }
    }

    // A widget that follows the device refreshes in the background, which from API 29 needs its
    // own permission; the place waits in pendingSave until that request is answered.
    private static void savePlace(WidgetConfigActivity activity, SavedPlace place) {
        if (Build.VERSION.SDK_INT < 29 || activity.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == 0) {
            activity.saveAndFinish(place, true);
            return;
        }
        activity.setPendingSave(place);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.background_location_message)
                .setPositiveButton(android.R.string.ok, new BackgroundPermissionClickListener(activity))
                .setNegativeButton(android.R.string.no, new PlaceDialogClickListener(activity, place))
                .show();
    }
}
