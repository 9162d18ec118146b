/*
 * Builds the home-screen widget's RemoteViews from a saved location, a cached fetch time and a
 * forecast, and scales the content to the widget size. render sets up two click targets: one opens
 * the app for the location, the other opens widget settings. It then fills current conditions,
 * today's range and rain, a stale-data note, an hourly strip for MEDIUM and larger, and a daily
 * strip for TALL only. All "now" decisions use one TimeStamper built from the forecast's UTC
 * offset, so times are compared in the forecast's local time.
 */
package app.forecast.widget

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import com.welvazo.app.R
import com.welvazo.app.widget.WidgetConfigActivity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

class ForecastWidgetRenderer(
    private val renderer: WidgetRenderer,
    private val appWidgetId: Int,
    private val location: WidgetSetup?,
    private val cache: CachedForecast?,
    private val forecast: WidgetForecast?
) : ResultListener {

    /**
     * The argument must be a WidgetSize, or the cast throws. Each call builds a fresh RemoteViews
     * and sets every row's visibility, so nothing left over from an earlier layout stays visible.
     */
    override fun render(input: Any?): Any {
        val size = input as WidgetSize
        val views = RemoteViews(renderer.context.packageName, R.layout.widget_layout)
        val uri = LAUNCH_URL.buildUpon()
        location?.let { w ->
            uri.appendQueryParameter("lat", "%.4f".format(Locale.US, w.lat))
            uri.appendQueryParameter("lon", "%.4f".format(Locale.US, w.lon))
            uri.appendQueryParameter("name", w.place)
        }
        val launch = Intent(Intent.ACTION_VIEW, uri.build()).apply {
            setPackage(renderer.context.packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        // Using appWidgetId as the request code gives each widget its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the stored intent's data on each render.
        val launchPending = PendingIntent.getActivity(
            renderer.context,
            appWidgetId,
            launch,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(R.id.root, launchPending)
        views.setTextViewText(R.id.place, location?.place ?: "")
        views.setTextViewText(R.id.sourceLine, location?.let { renderer.context.getString(R.string.widget_city_fallback_line, it.sourceName) } ?: "")
        val configIntent = Intent(renderer.context, WidgetConfigActivity::class.java)
            .putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The offset keeps this request code apart from the launch one, so both click targets
        // survive; widget 7 uses 7 and 1000007.
        val configPending = PendingIntent.getActivity(
            renderer.context,
            appWidgetId + 1_000_000,
            configIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        views.setOnClickPendingIntent(R.id.sourceLine, configPending)
        val fahrenheit = location?.fahrenheit == true
        val stamper = TimeStamper(forecast?.utcOffsetSeconds)
        // If the forecast's "today" is not the current date at the forecast's offset, the current
        // values and today's range are blanked instead of showing an old day.
        val nowMatches = forecast?.today?.date == stamper.currentTimestamp().take(10)
        val now = if (forecast != null && nowMatches) forecast.now else null
        // This flag is true when it is night now, and it picks the night icon.
        val night = forecast?.isNightAt(stamper.currentTimestamp()) == true
        views.setTextViewText(R.id.iconView, WeatherIcons.iconFor(now?.weatherCode, night))
        views.setTextViewText(R.id.tempView, WidgetRenderer.formatTemperature(now?.temperature, fahrenheit))
        val cond = now?.weatherCode?.let { WeatherIcons.conditionsByCode[it]?.label } ?: ""
        val feels = WidgetRenderer.formatTemperature(now?.apparent, fahrenheit).takeIf { it.isNotEmpty() }?.let { renderer.context.getString(R.string.widget_feels_like_value, it) }
        // An empty condition is dropped so the separator appears only between two real parts.
        views.setTextViewText(R.id.statsView, listOfNotNull(cond.ifEmpty { null }, feels).joinToString(" · "))
        val today = if (nowMatches) forecast?.today else null
        views.setTextViewText(R.id.rangeView, renderer.formatRange(today, fahrenheit))
        val rain = today?.rain?.let { renderer.context.getString(R.string.widget_rain_value, it.roundToInt().toString()) } ?: ""
        views.setTextViewText(R.id.rainView, rain)
        val narrow = size == WidgetSize.NARROW
        views.setViewVisibility(R.id.statsRow, if (narrow) View.GONE else View.VISIBLE)
        views.setViewVisibility(R.id.rainRow, if (narrow) View.GONE else View.VISIBLE)
        // Data older than 30 minutes gets an "updated at" note
        val stale = forecast != null && cache != null && System.currentTimeMillis() - cache.fetchedAt > 1_800_000L
        views.setViewVisibility(R.id.staleNote, if (stale) View.VISIBLE else View.GONE)
        if (stale) {
            // The !! cannot fail here, because stale is true only when cache is non-null.
            views.setTextViewText(R.id.staleNote, renderer.context.getString(R.string.widget_updated_at, DateFormat.getTimeInstance(DateFormat.SHORT).format(java.util.Date(cache!!.fetchedAt))))
        }
        var anyHourVisible = false
        // This comparison relies on WidgetSize's declaration order.
        if (size >= WidgetSize.MEDIUM) {
            // The cutoff keeps only the date and hour, so the string comparison passes only hours
            // strictly after the one in progress. Hours with neither a temperature nor a weather
            // code are skipped.
            val hourCutoff = stamper.currentTimestamp().take(13)
            val next = forecast?.hours.orEmpty()
                .filter { it.time.take(13) > hourCutoff && (it.temperature != null || it.weatherCode != null) }
                .take(WidgetRenderer.hourSlots.size)
            WidgetRenderer.hourSlots.forEachIndexed { index, slot ->
                val hour = next.getOrNull(index)
                views.setViewVisibility(slot.root, if (hour == null) View.GONE else View.VISIBLE)
                if (hour != null) {
                    anyHourVisible = true
                    // The night check uses half past the hour, the hour's midpoint. The !! holds
                    // because the hours come from the forecast.
                    val hourNight = forecast!!.isNightAt(hour.time.take(13) + ":30")
                    // This takes the "HH:mm" part and assumes the time string is at least 16
                    // characters long.
                    views.setTextViewText(slot.time, hour.time.substring(11, 16))
                    views.setTextViewText(slot.icon, WeatherIcons.iconFor(hour.weatherCode, hourNight))
                    views.setTextViewText(slot.temp, WidgetRenderer.formatTemperature(hour.temperature, fahrenheit))
                    views.setTextViewText(slot.rain, renderer.formatPrecipitation(hour.rain))
                }
            }
        }
        // The row hides when no slot was filled, which includes every size below MEDIUM.
        views.setViewVisibility(R.id.hoursRow, if (anyHourVisible) View.VISIBLE else View.GONE)
        var anyDayVisible = false
        if (size == WidgetSize.TALL) {
            val dayCutoff = stamper.currentTimestamp().take(10)
            val next = forecast?.days.orEmpty()
                .filter { it.date > dayCutoff }
                .take(WidgetRenderer.daySlots.size)
            WidgetRenderer.daySlots.forEachIndexed { index, slot ->
                val day = next.getOrNull(index)
                views.setViewVisibility(slot.root, if (day == null) View.GONE else View.VISIBLE)
                if (day != null) {
                    anyDayVisible = true
                    // The date is parsed and formatted in UTC, so no time-zone shift can move it
                    // to the next or previous day. The result is the locale's short weekday name
                    // with its first letter capitalized, or empty if parsing fails.
                    views.setTextViewText(slot.name, SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(day.date)?.let { SimpleDateFormat("EEE", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(it).replaceFirstChar { c -> c.titlecase(Locale.getDefault()) } }.orEmpty())
                    // Daily icons always use the day variant.
                    views.setTextViewText(slot.icon, WeatherIcons.iconFor(day.weatherCode, false))
                    views.setTextViewText(slot.rain, renderer.formatPrecipitation(day.rain))
                    views.setTextViewText(slot.range, renderer.formatRange(day, fahrenheit))
                }
            }
        }
        views.setViewVisibility(R.id.daysRow, if (anyDayVisible) View.VISIBLE else View.GONE)
        return views
    }

    companion object {
        private val LAUNCH_URL = Uri.parse("https://exampleweather.example/")
    }
}
