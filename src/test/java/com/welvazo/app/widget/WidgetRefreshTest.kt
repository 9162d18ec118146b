/*
 * Robolectric tests run the widget refresh from both ends: widgets placed through the shadow
 * AppWidgetManager start the queued WorkManager refresh, while other tests bind an id by hand and
 * call WidgetUpdater.update directly. Each test saves a WidgetSetup into WidgetPrefs before the
 * refresh runs, so the refresh can find it. Each test then checks what the refresh left behind:
 * the cached forecast, the drawn views, the stored setup or the follow-up work named
 * forecast-widget-refresh-next.
 */
package com.welvazo.app.widget

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import app.forecast.widget.WidgetPrefs
import app.forecast.widget.WidgetRefreshScheduler
import app.forecast.widget.WidgetSetup
import app.forecast.widget.WidgetUpdater
import com.sun.net.httpserver.HttpServer
import com.welvazo.app.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WidgetRefreshTest : HostedTest() {
    /**
     * Robolectric's shadow lets the tests create and bind widget ids and read back the views last
     * drawn for an id.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))
    private val prefs = WidgetPrefs(app)
    /**
     * A non-following setup; the fifth argument is the flag that followsDevice reads back, which
     * refreshWithFixNorth sets to true.
     */
    private val berlin = WidgetSetup(52.52, 13.405, "Berlin", false, false, "consensus", "Consensus")

    @Test
    fun placingAWidgetQueuesARefresh() {
        widgets.createWidget(ForecastWidgetProvider::class.java, R.layout.widget_layout)

        assertEquals(1, work("forecast-widget-refresh-now").size)
    }

    @Test
    fun refreshFetchesStoresAndDrawsConfiguredWidgetsThenQueuesTheNextRun() {
        prefs.saveSetup(1, berlin)
        val before = System.currentTimeMillis()

        // The assertions take the two new ids to be 1 and 2, so only widget 1 has a saved setup
        // and widget 2 must be left uncached.
        widgets.createWidgets(ForecastWidgetProvider::class.java, R.layout.widget_layout, 2)

        assertEquals(WorkInfo.State.SUCCEEDED, awaitRefreshed().state)
        // A fetchedAt no older than the start of the test shows that this run wrote the cache
        // entry.
        assertTrue(prefs.loadCached(1)!!.fetchedAt >= before)
        assertNull(prefs.loadCached(2))
        val view = widgets.getViewFor(1)
        assertEquals("Berlin", view.findViewById<TextView>(R.id.place).text.toString())
        assertEquals("Forecast by Consensus", view.findViewById<TextView>(R.id.sourceLine).text.toString())
        assertTrue(view.findViewById<TextView>(R.id.tempView).text.endsWith("°"))
        val next = work("forecast-widget-refresh-next").single()
        assertEquals(WorkInfo.State.ENQUEUED, next.state)
        val dao = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
        // The stored WorkSpec carries the initial delay and constraints the next run was enqueued
        // with; it is read on another thread and awaited with get().
        val spec = Executors.newSingleThreadExecutor().submit<WorkSpec> { dao.getWorkSpec(next.id.toString()) }.get()
        assertEquals(TimeUnit.MINUTES.toMillis(5), spec.initialDelay)
        assertEquals(WidgetRefreshScheduler.constraints, spec.constraints)
        assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)
    }

    @Test
    fun withNoWidgetLeftTheWorkerQueuesNothing() {
        WidgetRefreshScheduler.enqueueNow(app)

        assertEquals(WorkInfo.State.SUCCEEDED, awaitRefreshed().state)
        assertTrue(work("forecast-widget-refresh-next").isEmpty())
    }

    @Test
    fun aBodyThatIsNoForecastIsNeverStored() {
        val junk = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        junk.createContext("/") { exchange ->
            val body = "<html>maintenance</html>".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        junk.start()
        // The port is read from the bound server because port 0 asked for a free one, so the
        // property now points at a server that answers 200 with an HTML body.
        System.setProperty("welvazo.forecastApi", "http://127.0.0.1:${junk.address.port}/api/widget")
        prefs.saveSetup(1, berlin)
        widgets.bindAppWidgetId(1, ComponentName(app, ForecastWidgetProvider::class.java))

        runBlocking { WidgetUpdater.update(app) }
        junk.stop(0)

        // A 200 status alone is not enough: the HTML body leaves no cached forecast for widget 1.
        assertNull(prefs.loadCached(1))
    }

    /** Places a widget following the device at Berlin-Mitte, with a fresh fix [northMetres] north of it. */
    private fun refreshWithFixNorth(northMetres: Double): WidgetSetup {
        prefs.saveSetup(1, WidgetSetup(52.52, 13.405, "Mitte", false, true, "consensus", "Consensus"))
        widgets.bindAppWidgetId(1, ComponentName(app, ForecastWidgetProvider::class.java))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply {
            // 111,200 m is about one degree of latitude, so 2,100 m north gives 52.52 + 0.018885 =
            // 52.538885, within the 0.0005 tolerance of the 52.5389 asserted below.
            latitude = 52.52 + northMetres / 111_200
            longitude = 13.405
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix)

        runBlocking { WidgetUpdater.update(app) }
        return prefs.loadSetup(1)!!
    }

    @Test
    fun aFollowingWidgetIsRepinnedToAFixAKilometreAwayAndNamedByTheGeocoder() {
        val setup = refreshWithFixNorth(2_100.0)

        assertEquals("Prenzlauer Berg", setup.place)
        assertEquals(52.5389, setup.lat, 0.0005)
        assertTrue(setup.followsDevice)
        assertEquals("consensus", setup.source)
    }

    @Test
    fun aNearerFixKeepsTheSetup() {
        // 900 m north lands near 52.5281, yet the setup keeps 52.52 and its name, so the distance
        // at which the updater re-pins lies between this case and the 2,100 m one.
        val setup = refreshWithFixNorth(900.0)

        assertEquals("Mitte", setup.place)
        assertEquals(52.52, setup.lat, 1e-5)
    }
}
