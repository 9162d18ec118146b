/*
 * View click handler with two roles chosen by kind. Kind 0 saves the place described by a
 * WidgetSetup. Any other kind reads the typed text and hands it to a task on the activity's
 * executor.
 */
package app.forecast.widget;

import android.view.View;
import android.widget.EditText;

import com.welvazo.app.widget.WidgetConfigActivity;

import actions.ActionTask;
import kotlin.text.StringsKt;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final WidgetConfigActivity activity;
    public final Object payload;

    // For kind 0 the payload is a WidgetSetup, otherwise an EditText
    public ActionClickListener(WidgetConfigActivity widgetConfigActivity, Object payload, int kind) {
        this.kind = kind;
        this.activity = widgetConfigActivity;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        WidgetConfigActivity widgetConfigActivity = this.activity;
        switch (this.kind) {
            case 0: {
                WidgetSetup setup = (WidgetSetup) this.payload;
                // Builds a SavedPlace from the setup's place name and coordinates, and passes
                // setup.followsDevice as the second argument.
                widgetConfigActivity.saveAndFinish(new SavedPlace(setup.place, setup.lat, setup.lon), setup.followsDevice);
                return;
            }
            default: {
                EditText editText = (EditText) this.payload;
                String trim = StringsKt.trim(editText.getText().toString()).toString();
                // Text that is empty after trimming, such as only spaces, starts no task, so the
                // click does nothing.
                if (trim.length() != 0) {
                    ActionTask task = new ActionTask(widgetConfigActivity, 11, trim);
                    widgetConfigActivity.executor.execute(task);
                }
                return;
            }
        }
    }
}
