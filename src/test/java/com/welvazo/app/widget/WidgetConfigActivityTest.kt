package com.welvazo.app.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.Spinner
import app.forecast.widget.ForecastSource
import com.welvazo.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetConfigActivityTest {

    @Test
    fun newWidgetShowsTheFormWithDefaults() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WidgetConfigActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
        val activity = Robolectric.buildActivity(WidgetConfigActivity::class.java, intent).setup().get()

        assertTrue(activity.findViewById<RadioButton>(R.id.unit_celsius).isChecked)
        val picker = activity.findViewById<Spinner>(R.id.source)
        val keys = (0 until picker.adapter.count).map { (picker.adapter.getItem(it) as ForecastSource).key }
        assertEquals(listOf("forecastified", "consensus"), keys)
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.remove_location).visibility)
    }

    @Test
    fun withoutWidgetIdItFinishesCancelled() {
        val activity = Robolectric.buildActivity(WidgetConfigActivity::class.java).setup().get()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
