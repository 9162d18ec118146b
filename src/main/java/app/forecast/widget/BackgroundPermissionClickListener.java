/*
 * Dialog button handler that asks the system for background location permission.
 */
package app.forecast.widget;

import android.content.DialogInterface;

import com.welvazo.app.widget.WidgetConfigActivity;

public final class BackgroundPermissionClickListener implements DialogInterface.OnClickListener {
    public final WidgetConfigActivity activity;

    public BackgroundPermissionClickListener(WidgetConfigActivity widgetConfigActivity) {
        this.activity = widgetConfigActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        WidgetConfigActivity widgetConfigActivity = this.activity;
        String[] permissions = {"android.permission.ACCESS_BACKGROUND_LOCATION"};
        // Request code 2 lets the activity tell this request apart from others when the permission
        // result comes back.
        widgetConfigActivity.requestPermissions(permissions, WidgetConfigActivity.PERMS_BACKGROUND_LOCATION_REQUEST_CODE);
    }
}
