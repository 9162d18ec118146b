package com.welvazo.app.widget

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standins.ForecastApiStub
import standins.GeocoderStub

/** Runs each test with the app's surroundings: both stand-ins, a network and WorkManager started as the app starts it. */
abstract class HostedTest {
    protected val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var servers: List<HttpServer>

    @Before
    fun startHost() {
        val api = ForecastApiStub.start(0)
        val geocoder = GeocoderStub.start(0, GeocoderStub.GAZETTEER)
        servers = listOf(api, geocoder)
        System.setProperty("welvazo.forecastApi", "http://127.0.0.1:${api.address.port}/api/widget")
        System.setProperty("welvazo.geocoder", "http://127.0.0.1:${geocoder.address.port}/")
        // WorkManager counts a network as connected only once it is validated.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    @After
    fun stopHost() {
        servers.forEach { it.stop(0) }
        // WorkManager and the start-up library keep their instances in statics, which outlive
        // each test's application.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    protected fun work(name: String): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()

    /** Idles the main looper until [done] holds, while the app's background threads work. */
    protected fun awaitUntil(what: String, done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    protected fun awaitRefreshed(): WorkInfo {
        awaitUntil("the refresh") { work("forecast-widget-refresh-now").singleOrNull()?.state?.isFinished == true }
        return work("forecast-widget-refresh-now").single()
    }
}
