/*
 * Checks what WidgetRenderer draws from a cached forecast. Each test builds a JSON body with
 * forecast(), then draw() turns it and a WidgetSetup into RemoteViews for widget 7 and applies
 * them at a given size. The test then reads texts and visibilities off the inflated views. The
 * forecast is built around the real clock in UTC, so expected times and weekday names are
 * formatted with the same UTC patterns. Taps are followed through Robolectric's record of started
 * activities.
 */
package app.forecast.widget

import android.appwidget.AppWidgetManager
import android.util.SizeF
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.welvazo.app.ForecastPageActivity
import com.welvazo.app.R
import com.welvazo.app.widget.WidgetConfigActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class WidgetDrawingTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Celsius, a fixed place and the consensus source, which matches the source key that
     * forecast() writes by default.
     */
    private val setup = WidgetSetup(52.52, 13.405, "Berlin", false, false, "consensus", "Consensus")
    private val hour = 3_600_000L
    /**
     * Read once, so every forecast and expectation in a test shares the same instant.
     */
    private val now = System.currentTimeMillis()

    private fun utc(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** A forecast in UTC: hours from the one before the current to seven after, days from yesterday on; all nights polar. */
    private fun forecast(source: String? = "consensus", todayShift: Int = 0): String {
        val minute = utc("yyyy-MM-dd'T'HH:mm")
        val day = utc("yyyy-MM-dd")
        // Floors now to the start of its UTC hour. At 10:37 UTC this gives 10:00, so the hours run
        // from 09:00 to 17:00, with temperature 10 + it and rain it * 10.
        val hourStart = now - now % hour
        val hours = (-1..7).joinToString(",") {
            """{"time":"${minute.format(hourStart + it * hour)}","temperature":${10 + it},"weatherCode":0,"rain":${it * 10}}"""
        }
        // Eight dates, from yesterday to six days ahead, each reused for one day entry and one
        // polar-night sun entry.
        val dates = (-1..6).map { day.format(now + it * 24 * hour) }
        val days = dates.joinToString(",") { """{"date":"$it","high":12.4,"low":3.6,"weatherCode":3,"rain":40}""" }
        val sun = dates.joinToString(",") { """{"date":"$it","polar":"night"}""" }
        // The fragment carries its own trailing comma, so leaving it out for a null source still
        // gives valid JSON.
        val sourceField = source?.let { """"source":{"key":"$it","label":"$it"},""" } ?: ""
        return """{$sourceField"utcOffsetSeconds":0,"now":{"temperature":4.6,"apparent":1.2,"weatherCode":0},
            "today":{"date":"${day.format(now + todayShift * 24 * hour)}","high":12.4,"low":3.6,"weatherCode":3,"rain":40},
            "days":[$days],"hours":[$hours],"sun":[$sun]}"""
    }

    /**
     * The default size is the tall case; widget id 7 is what the source-line test expects back in
     * its extra.
     */
    private fun draw(setup: WidgetSetup, json: String, fetchedAt: Long = now, size: SizeF = SizeF(200f, 230f)): View =
        WidgetRenderer(app).buildRemoteViews(7, setup, CachedForecast(json, fetchedAt)).apply(app, FrameLayout(app), null, size)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun tallWidgetShowsCurrentConditionsTheNextHoursAndTheNextDays() {
        // The expected values follow from forecast(): 4.6 shows as 5°, apparent 1.2 as 1°, and
        // high 12.4 and low 3.6 as 12° and 4°.
        val view = draw(setup, forecast())

        assertEquals("Berlin", view.text(R.id.place))
        assertEquals("Forecast by Consensus", view.text(R.id.sourceLine))
        assertEquals("\ud83c\udf19", view.text(R.id.iconView))
        assertEquals("5°", view.text(R.id.tempView))
        assertEquals("Clear sky · Feels like 1°", view.text(R.id.statsView))
        assertEquals("↑12° ↓4°", view.text(R.id.rangeView))
        assertEquals("Rain 40%", view.text(R.id.rainView))
        assertTrue(!view.shown(R.id.staleNote))
        // Only hours after the one in progress, and days after today, five of each.
        assertEquals(WidgetRenderer.hourSlots.map { true }, WidgetRenderer.hourSlots.map { view.shown(it.root) })
        val first = WidgetRenderer.hourSlots[0]
        // it = 1 is the first hour after the one in progress: its time is hourStart plus an hour,
        // its temperature 10 + 1 = 11 and its rain 1 * 10 = 10%.
        assertEquals(utc("HH:mm").format(now - now % hour + hour), view.text(first.time))
        assertEquals("11°", view.text(first.temp))
        assertEquals("\ud83c\udf19", view.text(first.icon))
        assertEquals("10%", view.text(first.rain))
        val tomorrow = WidgetRenderer.daySlots[0]
        assertEquals(WidgetRenderer.daySlots.map { true }, WidgetRenderer.daySlots.map { view.shown(it.root) })
        assertEquals(utc("EEE").format(now + 24 * hour), view.text(tomorrow.name))
        assertEquals("\u2601\ufe0f", view.text(tomorrow.icon))
        assertEquals("↑12° ↓4°", view.text(tomorrow.range))
        assertEquals("40%", view.text(tomorrow.rain))
    }

    @Test
    fun hoursShowFromMediumAndDaysOnlyWhenTall() {
        // Narrow hides the stats, hours and days rows. Medium, as wide as tall but 110 high, adds
        // stats and hours.
        val narrow = draw(setup, forecast(), size = SizeF(110f, 50f))
        val medium = draw(setup, forecast(), size = SizeF(200f, 110f))

        assertTrue(!narrow.shown(R.id.statsRow) && !narrow.shown(R.id.hoursRow) && !narrow.shown(R.id.daysRow))
        assertTrue(medium.shown(R.id.statsRow) && medium.shown(R.id.hoursRow) && !medium.shown(R.id.daysRow))
    }

    @Test
    fun aCachedForecastOfAnotherSourceIsNotShown() {
        // The setup asks for consensus, so a cache from another source leaves the temperature
        // empty.
        assertEquals("", draw(setup, forecast(source = "forecastified")).text(R.id.tempView))
        // A forecast that names no source counts as the default one.
        val defaultSetup = WidgetSetup(52.52, 13.405, "Berlin", true, false, "forecastified", "Forecastified")
        // This setup is Fahrenheit, so 4.6 °C becomes 40.28 °F and the test expects 40°.
        assertEquals("40°", draw(defaultSetup, forecast(source = null)).text(R.id.tempView))
    }

    @Test
    fun dataOlderThanHalfAnHourGetsTheUpdatedNote() {
        // 29 and 31 minutes fall on either side of the half-hour limit.
        assertTrue(!draw(setup, forecast(), fetchedAt = now - 29 * 60_000L).shown(R.id.staleNote))
        val stale = draw(setup, forecast(), fetchedAt = now - 31 * 60_000L)

        assertTrue(stale.shown(R.id.staleNote))
        assertTrue(stale.text(R.id.staleNote).startsWith("Updated at "))
    }

    @Test
    fun aForecastForAnotherDayBlanksTheCurrentValues() {
        // todayShift -1 dates the today entry yesterday, so it no longer matches the current day.
        val view = draw(setup, forecast(todayShift = -1))

        assertEquals("", view.text(R.id.tempView))
        assertEquals("", view.text(R.id.rangeView))
        assertEquals("", view.text(R.id.rainView))
    }

    @Test
    fun theSourceLineOpensTheConfigureScreenForThatWidget() {
        draw(setup, forecast()).findViewById<View>(R.id.sourceLine).performClick()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(WidgetConfigActivity::class.java.name, started.component!!.className)
        assertEquals(7, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
    }

    @Test
    fun tappingTheWidgetOpensTheForecastPageOfItsPlace() {
        draw(setup, forecast()).findViewById<View>(R.id.root).performClick()

        val tap = shadowOf(app).nextStartedActivity
        // The tap intent is resolved through the package manager, so this checks that it reaches
        // ForecastPageActivity. The URL carries the setup's coordinates with four decimals.
        assertEquals(ForecastPageActivity::class.java.name, app.packageManager.resolveActivity(tap, 0)!!.activityInfo.name)
        val page = Robolectric.buildActivity(ForecastPageActivity::class.java, tap).setup().get()
        val web = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("https://exampleweather.example/?lat=52.5200&lon=13.4050&name=Berlin", shadowOf(web).lastLoadedUrl)
    }
}
