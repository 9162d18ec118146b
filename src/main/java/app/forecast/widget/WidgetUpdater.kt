/*
 * Refreshes every placed forecast widget in turn. For each widget id with a stored setup, it may
 * move a device-following widget to a newer location fix, then downloads forecast JSON for the
 * setup's coordinates and source. A good response is stored with its fetch time, and the widget is
 * then drawn from loadCached. Location, network and validation failures all turn into null, so one
 * widget's failure never stops the loop or skips the render. When a widget is re-pinned, the same
 * setup is both saved and used for that pass's request.
 */
package app.forecast.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import app.forecast.ForecastJson
import com.welvazo.app.R
import com.welvazo.app.widget.ForecastWidgetProvider
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import geo.LocationHelper
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Fetches fresh weather and re-renders all active widgets.
 *
 * Before fetching, re-pins "Current location" widgets to the device's
 * current position.
 */
object WidgetUpdater {

    /**
     * Blocking calls (Tasks.await, reverse geocoding, HttpURLConnection) run one after another
     * here, so callers should run this off the main thread.
     */
    suspend fun update(context: Context) {
        val prefs = WidgetPrefs(context)
        val renderer = WidgetRenderer(context)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val componentName = ComponentName(context, ForecastWidgetProvider::class.java)
        val appWidgetIds = appWidgetManager.getAppWidgetIds(componentName)

        for (appWidgetId in appWidgetIds) {
            // Widgets without a saved setup are skipped entirely and are not redrawn.
            var setup = prefs.loadSetup(appWidgetId) ?: continue

            // "Current location" widgets follow the device. Only re-pin when the
            // fix is materially different, so GPS jitter doesn't cause churn.
            if (setup.followsDevice) {
                // Background location is a separate permission only from API 29, so older devices
                // need just the coarse grant. Without permission no fix is used and the stored
                // position stays.
                val freshFix = if (
                    context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                    (Build.VERSION.SDK_INT < 29 ||
                        context.checkSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED)
                ) {
                    // A timeout, a failure or a null last location all give null here. Tasks.await
                    // also throws when called on the main thread, which likewise ends as null.
                    val fusedFix = runCatching {
                        Tasks.await(
                            LocationServices.getFusedLocationProviderClient(context).lastLocation,
                            5,
                            TimeUnit.SECONDS,
                        )
                    }.getOrNull()
                    val locationManager = context.getSystemService(LocationManager::class.java)
                    val lastKnownFix = LocationHelper.getLastKnownLocation(locationManager)
                    // Newest of both fixes, ignored when older than 30 minutes.
                    listOfNotNull(fusedFix, lastKnownFix).maxByOrNull { it.time }
                        ?.takeIf { System.currentTimeMillis() - it.time < 1_800_000L }
                } else {
                    null
                }
                if (freshFix != null) {
                    // distanceBetween writes meters into the single-slot array, and index 0 holds
                    // the distance.
                    val moved = FloatArray(1).also {
                        Location.distanceBetween(
                            setup.lat, setup.lon,
                            freshFix.latitude, freshFix.longitude, it,
                        )
                    }[0]
                    // For example, a fix 600 m away keeps the old setup, while one 1200 m away
                    // re-pins it.
                    if (moved >= 1000f) {
                        // A null label from the reverse geocode falls back to the generic string
                        // resource.
                        val label = NominatimClient.reverseGeocode(freshFix.latitude, freshFix.longitude)
                            ?: context.getString(R.string.location_mine)
                        // Units, source and source name carry over, and only the coordinates and
                        // label change.
                        setup = WidgetSetup(
                            freshFix.latitude,
                            freshFix.longitude,
                            label,
                            setup.fahrenheit,
                            true,
                            setup.source,
                            setup.sourceName,
                        )
                        prefs.saveSetup(appWidgetId, setup)
                    }
                }
            }

            // Locale.US keeps a dot as the decimal separator. %.2f rounds the coordinates, so
            // 52.5163 becomes 52.52.
            val url = String.format(
                Locale.US,
                "%s?lat=%.2f&lon=%.2f&source=%s",
                // The system property points the widget at another server, such as the stand-in.
                System.getProperty("welvazo.forecastApi", "https://widget-host.example/api/widget"),
                setup.lat,
                setup.lon,
                URLEncoder.encode(setup.source, "UTF-8")
            )

            val connection = URL(url).openConnection() as HttpURLConnection
            val data = try {
                connection.connectTimeout = 15_000
                connection.readTimeout = 15_000
                connection.setRequestProperty("Accept", "application/json")
                // Any status other than 200 gives null without reading the body.
                if (connection.responseCode != 200) null
                else BufferedReader(
                    InputStreamReader(connection.inputStream, Charsets.UTF_8), 8192
                ).use { read ->
                    val s = read.readText()
                    // If parse throws, the catch below turns the response into null, so a
                    // rejected body is never stored.
                    ForecastJson.parse(s)
                    s
                }
            } catch (_: Exception) { null } finally {
                connection.disconnect()
            }

            // The body is stored under a key prefixed by the widget id, together with the fetch
            // time in milliseconds.
            if (data != null) {
                val now = System.currentTimeMillis()
                (prefs.prefs as SharedPreferences).edit()
                    .putString("$appWidgetId.json", data)
                    .putLong("$appWidgetId.fetchedAt", now)
                    .apply()
            }

            // This runs even when the fetch failed, so the widget is still redrawn with whatever
            // loadCached returns.
            val cached = prefs.loadCached(appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, renderer.buildRemoteViews(appWidgetId, setup, cached))
        }
    }
}
