/*
 * Dialog button handler with two behaviours chosen by constructor. Kind 0 opens a system screen
 * named by an intent action string; kind 1 saves a chosen SavedPlace through the activity with
 * true as the second argument. Each constructor sets kind together with a matching payload type,
 * so the cast in onClick always fits.
 */
package app.forecast.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welvazo.app.widget.WidgetConfigActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlaceDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final WidgetConfigActivity activity;
    public final Object payload;

    // Constructor for kind 0: payload is a String (action)
    public PlaceDialogClickListener(String string, WidgetConfigActivity widgetConfigActivity) {
        this.kind = 0;
        this.payload = string;
        this.activity = widgetConfigActivity;
    }

    // Constructor for kind 1: payload is a SavedPlace
    public PlaceDialogClickListener(WidgetConfigActivity widgetConfigActivity, SavedPlace place) {
        this.kind = 1;
        this.activity = widgetConfigActivity;
        this.payload = place;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        WidgetConfigActivity widgetConfigActivity = this.activity;
        switch (this.kind) {
            case 0: {
                String action = (String) this.payload;
                Intent intent = new Intent(action);
                // The application details screen needs a package URI to know which app to show, so
                // this app's package name is attached. Other actions are started without data.
                if (Intrinsics.areEqual(action, "android.settings.APPLICATION_DETAILS_SETTINGS")) {
                    intent.setData(Uri.fromParts("package", widgetConfigActivity.getPackageName(), null));
                }
                widgetConfigActivity.startActivity(intent);
                return;
            }
            default: {
                SavedPlace place = (SavedPlace) this.payload;
                // Passes true here, unlike PlaceItemClickListener, which passes false for a tapped
                // list item.
                widgetConfigActivity.saveAndFinish(place, true);
                return;
            }
        }
    }
}
