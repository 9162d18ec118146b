/*
 * The app's start in its host, Robolectric: it does the launcher's part with both stand-ins
 * running, and prints what the widget shows. An example, not a test: only the "example" Maven
 * profile compiles and runs it (see README).
 */
package com.welvazo.app.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.util.SizeF
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import app.forecast.widget.WidgetPrefs
import app.forecast.widget.WidgetRenderer
import com.welvazo.app.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetExample : HostedTest() {

    @Test
    fun run() {
        // The launcher places the widget, which gets its update, and opens its configure screen.
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(ForecastWidgetProvider::class.java, R.layout.widget_layout)
        val intent = Intent(app, WidgetConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        val screen = Robolectric.buildActivity(WidgetConfigActivity::class.java, intent).setup().get()

        val place = System.getProperty("place").orEmpty()
        if (place.isNotBlank()) {
            screen.findViewById<EditText>(R.id.place_name_input).setText(place)
            screen.findViewById<Button>(R.id.add_place).performClick()
            val results = screen.findViewById<ListView>(R.id.places_list)
            awaitUntil("search results for \"$place\"") { results.adapter.count > 0 }
            shadowOf(results).performItemClick(0)
        }
        println("refresh: " + awaitRefreshed().state)

        // The launcher shows the widget's views at its size; here, a tall one.
        val prefs = WidgetPrefs(app)
        val views = WidgetRenderer(app).buildRemoteViews(id, prefs.loadSetup(id), prefs.loadCached(id))
        val widget = views.apply(app, FrameLayout(app), null, SizeF(200f, 230f))
        fun text(viewId: Int) = widget.findViewById<TextView>(viewId).text
        fun shown(viewId: Int) = widget.findViewById<View>(viewId).visibility == View.VISIBLE
        println("place:       " + text(R.id.place))
        println("source line: " + text(R.id.sourceLine))
        println("now:         " + text(R.id.iconView) + " " + text(R.id.tempView) + "  " + text(R.id.statsView))
        println("range:       " + text(R.id.rangeView) + "  " + text(R.id.rainView))
        println("hours:       " + WidgetRenderer.hourSlots.filter { shown(it.root) }
            .joinToString("  ") { "${text(it.time)} ${text(it.icon)} ${text(it.temp)} ${text(it.rain)}".trim() })
        println("days:        " + WidgetRenderer.daySlots.filter { shown(it.root) }
            .joinToString("  ") { "${text(it.name)} ${text(it.icon)} ${text(it.range)} ${text(it.rain)}".trim() })
    }
}
