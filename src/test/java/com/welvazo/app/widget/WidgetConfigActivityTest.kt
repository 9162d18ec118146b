/*
 * Drives WidgetConfigActivity as a launcher would, inside HostedTest's running geocoder and
 * forecast servers and WorkManager. Each test places a widget through the shadow AppWidgetManager,
 * opens the screen with that id and acts on its views. It then checks WidgetPrefs, the list
 * adapter, dialogs, started activities and the unique refresh work. Search and naming run on the
 * activity's executor and post back through runOnUiThread. Tests therefore wait either by polling
 * with awaitUntil, or by shutting the executor down and then idling the main looper.
 */
package com.welvazo.app.widget

import android.Manifest
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.forecast.widget.ForecastSource
import app.forecast.widget.LocationAction
import app.forecast.widget.LocationOnceCallback
import app.forecast.widget.SavedPlace
import app.forecast.widget.WidgetPrefs
import app.forecast.widget.WidgetSetup
import com.google.android.gms.tasks.CancellationTokenSource
import com.welvazo.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class WidgetConfigActivityTest : HostedTest() {
    /**
     * Hands out widget ids and keeps the views last drawn for each widget.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val prefs = WidgetPrefs(app)
    /**
     * Used to set last-known fixes, enable providers, switch location off and deliver simulated
     * fixes.
     */
    private val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /** Places a widget and opens its configure screen, as the launcher does. */
    private fun open(widgetId: Int = widgets.createWidget(ForecastWidgetProvider::class.java, R.layout.widget_layout)): WidgetConfigActivity {
        // setup() runs the activity through create, start and resume before the test touches its
        // views.
        val intent = Intent(app, WidgetConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        return Robolectric.buildActivity(WidgetConfigActivity::class.java, intent).setup().get()
    }

    private fun WidgetConfigActivity.sourceKeys(): List<String> {
        val picker = findViewById<Spinner>(R.id.source)
        // Keys in the picker's order, which is the order in which the screen offers the sources.
        return (0 until picker.adapter.count).map { (picker.adapter.getItem(it) as ForecastSource).key }
    }

    /**
     * Nullable because a test may not have shown any dialog yet.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * A network fix aged minutesOld. The tests below expect the geocoder to name the default
     * coordinates Mitte and latitude 52.5390 Prenzlauer Berg.
     */
    private fun fix(minutesOld: Long, latitude: Double = 52.5200) = Location(LocationManager.NETWORK_PROVIDER).apply {
        this.latitude = latitude
        longitude = 13.4050
        time = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutesOld)
    }

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    @Test
    fun newWidgetShowsTheFormWithDefaults() {
        val activity = open(7)

        assertTrue(activity.findViewById<RadioButton>(R.id.unit_celsius).isChecked)
        // Only the two built-in sources appear when no cached forecast lists more.
        assertEquals(listOf("forecastified", "consensus"), activity.sourceKeys())
        assertEquals(View.GONE, activity.findViewById<Button>(R.id.remove_location).visibility)
    }

    @Test
    fun withoutWidgetIdItFinishesCancelled() {
        // Built with no intent extras, so there is no widget id to configure.
        val activity = Robolectric.buildActivity(WidgetConfigActivity::class.java).setup().get()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun aPlaceFoundByNameIsSavedDrawnAndRefreshed() {
        // No forecast arrives, so the refreshes store nothing, and the placed widget's first one is done.
        System.setProperty("welvazo.forecastApi", "http://127.0.0.1:1/")
        // Placing the widget queues its first refresh through the provider. Waiting for it here
        // keeps that refresh apart from the one the save queues below.
        val id = widgets.createWidget(ForecastWidgetProvider::class.java, R.layout.widget_layout)
        awaitRefreshed()
        prefs.saveSetup(id, WidgetSetup(52.52, 13.405, "Mitte", false, false, "forecastified", "Forecastified"))
        (prefs.prefs as SharedPreferences).edit().putString("$id.json", "{}").apply()
        val activity = open(id)
        activity.findViewById<RadioButton>(R.id.unit_fahrenheit).performClick()
        activity.findViewById<Spinner>(R.id.source).setSelection(1)
        val input = activity.findViewById<EditText>(R.id.place_name_input)
        val list = activity.findViewById<ListView>(R.id.places_list)

        input.setText("springfield")
        activity.findViewById<Button>(R.id.add_place).performClick()
        // The geocoder returns two places for this name; item 1 is the Massachusetts one.
        awaitUntil("search results") { list.adapter.count == 2 }
        shadowOf(list).performItemClick(1)

        // The expected coordinates are Float values widened to Double, so they match only values
        // carried at Float precision. Fahrenheit and consensus come from the clicks above, and
        // false marks a fixed place rather than one that follows the device.
        assertEquals(WidgetSetup(42.1015f.toDouble(), (-72.5898f).toDouble(), "Springfield, Massachusetts", true, false, "consensus", "Consensus"), prefs.loadSetup(id))
        assertNull(prefs.loadCached(id))
        // The widget is drawn with the new place at once, before any forecast exists.
        assertEquals("Springfield, Massachusetts", widgets.getViewFor(id).findViewById<TextView>(R.id.place).text.toString())
        // The save queues its refresh under the same unique name that the provider's refresh used.
        assertEquals(1, work("forecast-widget-refresh-now").size)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(id, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun blankTextStartsNoSearch() {
        val activity = open()
        activity.items.add(SavedPlace("Old result", 1.0, 2.0))

        activity.findViewById<EditText>(R.id.place_name_input).setText("   ")
        activity.findViewById<Button>(R.id.add_place).performClick()
        // Shutting down and awaiting the executor lets any search finish, and idling the main
        // looper runs whatever the search posted. An unchanged list therefore shows that no search
        // was started.
        activity.executor.shutdown()
        activity.executor.awaitTermination(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, activity.items.size)
    }

    @Test
    fun aFailedSearchShowsAnEmptyList() {
        val activity = open()
        activity.items.add(SavedPlace("Old result", 1.0, 2.0))
        // Set after opening, so only the search meets the unreachable address. ActionTask catches
        // the failure and replaces the old result with an empty list.
        System.setProperty("welvazo.geocoder", "http://127.0.0.1:1/")

        activity.findViewById<EditText>(R.id.place_name_input).setText("paris")
        activity.findViewById<Button>(R.id.add_place).performClick()

        awaitUntil("the list to empty") { activity.findViewById<ListView>(R.id.places_list).adapter.count == 0 }
    }

    @Test
    fun aRecentFixIsNamedByTheGeocoderAndSavedFollowingTheDevice() {
        val activity = open()
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // A one-minute-old fix is recent enough to use as it is. With background location already
        // granted, it is saved without the dialog.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(minutesOld = 1))

        activity.findViewById<Button>(R.id.use_current_location).performClick()

        awaitUntil("the setup to be saved") { activity.isFinishing }
        val setup = prefs.loadSetup(activity.appWidgetId)!!
        assertEquals("Mitte", setup.place)
        assertTrue(setup.followsDevice)
    }

    @Test
    fun anOlderFixFallsThroughToTheLocationManagerAndAsksForBackgroundLocation() {
        val activity = open()
        grant(Manifest.permission.ACCESS_COARSE_LOCATION)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // A three-minute-old fix is not used, so the screen asks for a fresh one and shows the
        // Locating… label meanwhile.
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(minutesOld = 3))

        activity.findViewById<Button>(R.id.use_current_location).performClick()
        assertEquals("Locating…", activity.findViewById<Button>(R.id.use_current_location).text.toString())
        shadowOf(Looper.getMainLooper()).idle()
        // The fused provider has failed by now, so the fix comes from the location manager.
        locations.simulateLocation(fix(minutesOld = 0, latitude = 52.5390))
        // The new fix is named on the executor. savePlace then finds background location missing
        // and asks about it first.
        awaitUntil("the background location question") { latestDialog()?.isShowing == true }
        // OK leads to a background location request with code 2. The request is answered as
        // denied, and the place is saved anyway.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(2, request.requestCode)
        activity.onRequestPermissionsResult(2, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        // The name comes from the simulated fix, not from the older last-known one.
        assertEquals("Prenzlauer Berg", prefs.loadSetup(activity.appWidgetId)!!.place)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutAnyFixTheButtonComesBackAndADialogSaysSo() {
        val activity = open()
        grant(Manifest.permission.ACCESS_COARSE_LOCATION)

        activity.findViewById<Button>(R.id.use_current_location).performClick()
        // With no fix set anywhere, fifteen seconds of main-looper time lets the lookup give up
        // and restore the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))

        val button = activity.findViewById<Button>(R.id.use_current_location)
        assertTrue(button.isEnabled)
        assertEquals("Use current location", button.text.toString())
        assertEquals("No location could be found.", latestDialog()!!.message())
    }

    @Test
    fun onlyTheFirstFixCounts() {
        val activity = open()
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val button = activity.findViewById<Button>(R.id.use_current_location)
        val cancellation = CancellationTokenSource()
        // The AtomicBoolean starts false, so the first invoke claims the callback. The second
        // invoke, which carries a real fix, finds it already claimed and is dropped.
        val callback = LocationOnceCallback(AtomicBoolean(false), cancellation, Handler(Looper.getMainLooper()), LocationAction(button, 1, activity))

        callback.invoke(null)
        callback.invoke(fix(minutesOld = 0))
        shadowOf(Looper.getMainLooper()).idle()
        activity.executor.shutdown()
        activity.executor.awaitTermination(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()

        // Claiming the callback cancels the token. The null fix produced the no-location dialog,
        // and nothing was saved.
        assertTrue(cancellation.token.isCancellationRequested)
        assertEquals("No location could be found.", latestDialog()!!.message())
        assertNull(prefs.loadSetup(activity.appWidgetId))
    }

    @Test
    fun locationSwitchedOffOffersTheLocationSettings() {
        val activity = open()
        locations.setLocationEnabled(false)

        // With location off, the click ends in a dialog whose OK opens the system location
        // settings.
        activity.findViewById<Button>(R.id.use_current_location).performClick()
        assertEquals("Location is switched off.", latestDialog()!!.message())
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun permissionIsAskedForAndADenialOffersAppSettingsOnlyWhenTheSystemWontAskAgain() {
        val activity = open()
        val coarse = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED)

        activity.findViewById<Button>(R.id.use_current_location).performClick()
        // Code 1 is the foreground location request; Robolectric records the system prompt as a
        // started activity.
        assertEquals(1, shadowOf(activity).lastRequestedPermission.requestCode)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        // While the system would still explain and ask again, the denial dialog hides its positive
        // button. Once it would not ask again, that button opens the app's details settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(coarse[0], true)
        activity.onRequestPermissionsResult(1, coarse, denied)
        assertEquals(View.GONE, latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(coarse[0], false)
        activity.onRequestPermissionsResult(1, coarse, denied)
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.welvazo.app", settings.dataString)
    }

    @Test
    fun aConfiguredWidgetOpensWithItsChoicesAndCanKeepItsPlace() {
        System.setProperty("welvazo.forecastApi", "http://127.0.0.1:1/")
        val id = widgets.createWidget(ForecastWidgetProvider::class.java, R.layout.widget_layout)
        prefs.saveSetup(id, WidgetSetup(48.8566, 2.3522, "Paris", true, false, "northwind", "Northwind"))
        // A cached body whose now object is empty, whose sources add meteolab, and which repeats
        // consensus under another label.
        val cached = """{"now":{},"sources":[{"key":"meteolab","label":"Meteo Lab"},{"key":"consensus","label":"Other"}]}"""
        (prefs.prefs as SharedPreferences).edit().putString("$id.json", cached).apply()

        val activity = open(id)
        assertTrue(activity.findViewById<RadioButton>(R.id.unit_fahrenheit).isChecked)
        // The built-in sources come first, then meteolab from the cache. The repeated consensus is
        // listed once, and the saved northwind is listed although neither list has it.
        assertEquals(listOf("forecastified", "consensus", "meteolab", "northwind"), activity.sourceKeys())
        assertEquals("northwind", (activity.findViewById<Spinner>(R.id.source).selectedItem as ForecastSource).key)
        activity.findViewById<RadioButton>(R.id.unit_celsius).performClick()
        // Here the click saves the setup with its place kept and finishes, as the checks below
        // show.
        activity.findViewById<Button>(R.id.remove_location).performClick()

        val setup = prefs.loadSetup(id)!!
        assertEquals("Paris", setup.place)
        assertTrue(!setup.fahrenheit)
        assertEquals("northwind", setup.source)
        // Only the unit changed, so the cached forecast stays.
        assertEquals(cached, prefs.loadCached(id)!!.json)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
