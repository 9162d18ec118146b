/*
 * Handles a click asking a widget to use the device location. It first checks whether location is
 * switched on, then does one of three things: opens the system location settings, uses the device
 * location at once when coarse permission is already granted, or asks for that permission. The
 * activity passed in carries out every one of these follow-up steps.
 */
package app.forecast.widget;

import android.location.LocationManager;
import android.os.Build;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import com.welvazo.app.R;
import com.welvazo.app.widget.WidgetConfigActivity;

import java.util.List;

public final class WidgetLocationClickListener implements View.OnClickListener {
    public final WidgetConfigActivity activity;

    public WidgetLocationClickListener(WidgetConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LocationManager locationManager = this.activity.getSystemService(LocationManager.class);
        boolean locationEnabled = false;
        // API 28 added LocationManager.isLocationEnabled; older releases fall back to scanning the
        // enabled providers.
        if (Build.VERSION.SDK_INT >= 28) {
            locationEnabled = locationManager.isLocationEnabled();
        } else {
            // Any enabled provider other than "passive" counts as location being on.
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                if (!Intrinsics.areEqual(provider, "passive")) {
                    locationEnabled = true;
                    break;
                }
            }
        }
        // Location being off takes precedence, so no permission is requested while location is
        // disabled.
        if (!locationEnabled) {
            this.activity.showPermissionDialog(R.string.location_disabled, "android.settings.LOCATION_SOURCE_SETTINGS");
        } else if (this.activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0) {
            this.activity.requestLocation();
        } else {
            this.activity.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, WidgetConfigActivity.PERMS_LOCATION_REQUEST_CODE);
        }
    }
}
