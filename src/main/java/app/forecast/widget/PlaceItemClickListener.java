/*
 * Saves the tapped list entry. The item position indexes the activity's items list, so that list
 * must stay in the same order as the rows shown, and saveAndFinish gets false as its second
 * argument.
 */
package app.forecast.widget;

import android.view.View;
import android.widget.AdapterView;

import com.welvazo.app.widget.WidgetConfigActivity;

public final class PlaceItemClickListener implements AdapterView.OnItemClickListener {
    public final WidgetConfigActivity activity;

    public PlaceItemClickListener(WidgetConfigActivity widgetConfigActivity) {
        this.activity = widgetConfigActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        WidgetConfigActivity widgetConfigActivity = this.activity;
        widgetConfigActivity.saveAndFinish((SavedPlace) widgetConfigActivity.items.get(i), false);
    }
}
