/*
 * Configuration screen for one widget: it reads the widget id from the launching intent, prefills
 * the unit and forecast source from any saved setup, and offers a place list, a typed place name
 * and the device location as ways to choose a place. Choosing ends in saveAndFinish, which stores
 * the setup, clears cached keys when source or position changed, renders the widget at once,
 * queues a refresh and returns RESULT_OK; leaving any other way keeps RESULT_CANCELED.
 * requestLocation tries a recent last-known fix before the fused provider, feeding one
 * LocationOnceCallback. Permission answers arrive in onRequestPermissionsResult, told apart by two
 * request codes.
 */
package com.welvazo.app.widget

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import app.forecast.ForecastJson
import app.forecast.widget.ActionClickListener
import app.forecast.widget.ForecastSource
import app.forecast.widget.LocationAction
import app.forecast.widget.LocationErrorFallback
import app.forecast.widget.LocationOnceCallback
import app.forecast.widget.PlaceDialogClickListener
import app.forecast.widget.PlaceItemClickListener
import app.forecast.widget.SavedPlace
import app.forecast.widget.WidgetLocationClickListener
import app.forecast.widget.WidgetPrefs
import app.forecast.widget.WidgetRefreshScheduler
import app.forecast.widget.WidgetRenderer
import app.forecast.widget.WidgetSetup
import geo.LocationHelper

import com.welvazo.app.R

import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/** Shown when a widget instance is placed (or reconfigured): lets the user choose the place,
 *  unit and forecast source this widget shows. */
class WidgetConfigActivity : AppCompatActivity() {

    /**
     * Stays INVALID_APPWIDGET_ID only when the launching intent carries no id, in which case
     * onCreate finishes at once.
     */
    var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Backing list handed to adapter, which reads it directly, so after adding places here the
     * adapter must be notified before the list view shows them.
     */
    @JvmField
    val items = ArrayList<SavedPlace>()
    /**
     * Assigned in onCreate only after the widget id check passes, so it is still unset if the
     * activity finished early.
     */
    lateinit var adapter: ArrayAdapter<SavedPlace>
    /** Forecast source picker. */
    lateinit var sourcePicker: Spinner
    /** Place saved once the permission request with [PERMS_BACKGROUND_LOCATION_REQUEST_CODE] is answered. */
    var pendingSave: SavedPlace? = null

    /**
     * Builds the whole form; returning before setContentView on a bad id means no views exist and
     * the lateinit fields stay unassigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cancelled unless a setup gets saved.
        setResult(RESULT_CANCELED)

        // A missing extras bundle and a missing key both yield INVALID_APPWIDGET_ID.
        appWidgetId = intent?.extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }

        setContentView(R.layout.activity_widget_config)
        setTitle(R.string.widget_config_title)

        val prefs = WidgetPrefs(this)
        val existing = prefs.loadSetup(appWidgetId)
        // Pre-check whichever unit this widget was last configured with, so editing doesn't
        // silently flip the readings. First-time configurations default to Celsius.
        val checkedUnitId = if (existing?.fahrenheit == true) R.id.unit_fahrenheit else R.id.unit_celsius
        findViewById<RadioButton>(checkedUnitId).isChecked = true

        sourcePicker = findViewById(R.id.source)
        // Sources listed in this widget's cached forecast; null when there is none or it can't be parsed.
        val cached = prefs.loadCached(appWidgetId)?.let { runCatching { ForecastJson.parse(it.json).sources }.getOrNull() }
        val usedSources = cached ?: emptyList()
        // The widget's current source, or the default one for a new widget.
        val backingSource = ForecastSource(
            existing?.source ?: "forecastified",
            existing?.sourceName ?: "Forecastified",
        )
        // Order matters: distinctBy keeps the first item per key, so defaults beat cached entries
        // with the same key, and backingSource is only added when its key is new; e.g. a setup
        // with source "consensus" shows the default entry labelled "Consensus" whatever sourceName
        // was saved.
        val mergedSources: List<ForecastSource> = buildList {
            addAll(DEFAULT_SOURCES)
            addAll(usedSources)
            // Keep the widget's own source even if it's in neither list.
            add(backingSource)
        }.distinctBy { it.key }
        sourcePicker.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, mergedSources)
        // backingSource's key is always in mergedSources, so indexOfFirst never returns -1 here.
        sourcePicker.setSelection(
            mergedSources.indexOfFirst { it.key == backingSource.key }
        )
        // Removal is offered only when this widget already has a saved setup.
        if (existing != null) {
            val removeButton = findViewById<Button>(R.id.remove_location)
            removeButton.visibility = View.VISIBLE
            removeButton.setOnClickListener(ActionClickListener(this, existing, 0))
        }

        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, items)
        findViewById<ListView>(R.id.places_list).apply {
            adapter = this@WidgetConfigActivity.adapter
            setOnItemClickListener(PlaceItemClickListener(this@WidgetConfigActivity))
        }

        val nameInput = findViewById<EditText>(R.id.place_name_input)
        // The same ActionClickListener class serves both buttons: the remove button gets the
        // existing setup with 0, this one the input field with 1.
        findViewById<Button>(R.id.add_place).setOnClickListener(ActionClickListener(this, nameInput, 1))

        findViewById<Button>(R.id.use_current_location).setOnClickListener(WidgetLocationClickListener(this))
    }

    override fun onDestroy() {
        // shutdownNow interrupts a running task and drops queued ones, so nothing submitted to
        // executor finishes after the activity is destroyed.
        executor.shutdownNow()
        super.onDestroy()
    }

    /**
     * A single thread, so submitted tasks run one at a time in submission order.
     */
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read; an empty grantResults, which a cancelled request can
        // return, counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        when (requestCode) {
            PERMS_LOCATION_REQUEST_CODE -> {
                if (granted) {
                    requestLocation()
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // "Don't ask again" was checked: the dialog can no longer appear, so send the
                    // user to the app's settings instead of failing silently.
                    showPermissionDialog(
                        R.string.location_permission_denied,
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    )
                } else {
                    // The system can still prompt again, so the dialog offers only Cancel, with no
                    // settings shortcut.
                    showPermissionDialog(R.string.location_permission_denied, null)
                }
            }
            // Saved whatever the user answered.
            PERMS_BACKGROUND_LOCATION_REQUEST_CODE -> pendingSave?.let { saveAndFinish(it, true) }
        }
    }

    /**
     * Always shows a Cancel button; a second button is added only when action is non-null, and
     * PlaceDialogClickListener receives that action with this activity.
     */
    fun showPermissionDialog(@StringRes messageId: Int, action: String?) {
        AlertDialog.Builder(this).apply {
            setMessage(messageId)
            if (action != null) {
                setPositiveButton(R.string.location_permission_settings, PlaceDialogClickListener(action, this@WidgetConfigActivity))
            }
            setNegativeButton(android.R.string.cancel, null)
            show()
        }
    }

    /** Save this widget's setup for [place] with the chosen unit and source, render the widget,
     *  schedule a refresh and finish with RESULT_OK. */
    fun saveAndFinish(place: SavedPlace, followsDevice: Boolean) {
        val fahrenheit = findViewById<RadioButton>(R.id.unit_fahrenheit).isChecked

        // The cast holds because the spinner only holds ForecastSource items, and the list is
        // never empty since the defaults are always in it.
        val chosen = sourcePicker.selectedItem as ForecastSource
        val prefs = WidgetPrefs(this)
        // Read before saveSetup so the comparison below sees the previous values.
        val oldSetup = prefs.loadSetup(appWidgetId)
        val setup = WidgetSetup(
            place.latitude,
            place.longitude,
            place.name,
            fahrenheit,
            followsDevice,
            chosen.key,
            chosen.label,
        )
        // A different source/position invalidates whatever forecast is cached for this widget; drop it.
        if (oldSetup == null || oldSetup.source != setup.source || oldSetup.lat != setup.lat || oldSetup.lon != setup.lon) {
            // Keys are built from the widget id, e.g. widget 7 loses "7.json" and "7.fetchedAt";
            // lat and lon are compared exactly, so any position change clears them, while a label
            // or unit change alone keeps them.
            (prefs.prefs as SharedPreferences).edit().remove("$appWidgetId.json").remove("$appWidgetId.fetchedAt").apply()
        }
        prefs.saveSetup(appWidgetId, setup)

        // Render immediately from the cached forecast, then schedule a refresh.
        AppWidgetManager.getInstance(this).updateAppWidget(
            appWidgetId,
            WidgetRenderer(this).buildRemoteViews(appWidgetId, prefs.loadSetup(appWidgetId), prefs.loadCached(appWidgetId))
        )
        // Queued after saveSetup, so a refresh reading the saved setup sees the new one.
        WidgetRefreshScheduler.enqueueNow(this)

        // The result must carry the widget id with RESULT_OK for the host to accept the
        // configuration; otherwise the RESULT_CANCELED set in onCreate stands.
        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
        finish()
    }

    /**
     * Disables the button and shows the locating text while the lookup runs; handler, done and
     * cancellation are shared by the timeout and every delivery path through callback.
     */
    fun requestLocation() {
        val button = findViewById<Button>(R.id.use_current_location)
        button.isEnabled = false
        button.setText(R.string.widget_config_locating)

        val action = LocationAction(button, 1, this)
        val handler = Handler(Looper.getMainLooper())
        val done = AtomicBoolean(false)
        // Its token goes to getCurrentLocation, and the callback holds the source too, so the
        // callback can cancel the pending request.
        val cancellation = CancellationTokenSource()
        val callback = LocationOnceCallback(done, cancellation, handler, action)

        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Give up after 15 seconds without a location.
            handler.postDelayed({ callback.invoke(null) }, 15_000L)
            // The non-null assertion relies on LocationManager being available as a system
            // service.
            val service = getSystemService(LocationManager::class.java)!!
            // Use a recent last-known location if there is one.
            val last = LocationHelper.getLastKnownLocation(service)
            // A fix under two minutes old is used directly: one taken 90 s ago (90_000 < 120_000)
            // is delivered, one from 3 minutes ago falls through to a fresh request. The timeout
            // posted above still fires 15 s later, so invoke is reached twice on this path.
            if (last != null && (System.currentTimeMillis() - last.time) < 2 * 60_000L) {
                callback.invoke(last)
                return
            }

            // Balanced power accuracy, and the provider may return a fix up to 10 s old instead of
            // a new one.
            val request = CurrentLocationRequest.Builder()
                .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                .setMaxUpdateAgeMillis(10_000L)
                .build()
            // Success goes to a LocationAction wrapping callback with code 0, failure to
            // LocationErrorFallback; both are given the LocationManager and callback.
            LocationServices.getFusedLocationProviderClient(this)
                .getCurrentLocation(request, cancellation.token)
                .addOnSuccessListener(LocationAction(callback, 0, service))
                .addOnFailureListener(LocationErrorFallback(service, callback))
        } else {
            // Without coarse-location permission no lookup starts, no timeout is posted, and null
            // is delivered at once.
            callback.invoke(null)
        }
    }

    companion object {
        /** Sources offered for every widget. */
        @JvmField
        val DEFAULT_SOURCES: List<ForecastSource> = listOf(
            ForecastSource("forecastified", "Forecastified"),
            ForecastSource("consensus", "Consensus"),
        )

        /**
         * Must stay distinct from each other, since onRequestPermissionsResult branches on them.
         */
        const val PERMS_LOCATION_REQUEST_CODE = 1
        const val PERMS_BACKGROUND_LOCATION_REQUEST_CODE = 2
    }
}
