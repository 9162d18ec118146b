/*
 * Calls the public Nominatim geocoding service to turn coordinates into a locality name and text
 * queries into saved places. fetch makes the HTTP request, and reverseGeocode and search parse its
 * JSON. reverseGeocode turns every failure into null, while search lets failures reach the caller.
 */
package app.forecast.widget

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object NominatimClient {
    /**
     * The list order sets the priority: the first non-blank value wins.
     */
    val addressKeys = listOf("suburb", "city_district", "town", "village", "city", "municipality")

    @Throws(IOException::class)
    fun fetch(pathAndQuery: String): String {
        // pathAndQuery is appended unchanged, so callers must encode it.
        // The system property points the client at another server, such as the stand-in.
        val connection = URL(System.getProperty("welvazo.geocoder", "https://nominatim.openstreetmap.org/") + pathAndQuery).openConnection() as HttpURLConnection
        try {
            connection.setRequestProperty("User-Agent", "ExampleWeather-Android-Widget")
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toLanguageTag())
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            // An error status makes inputStream throw an IOException. The finally block
            // disconnects in every case.
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * The result is null on a network or JSON failure, when there is no address, or when none of
     * the keys is set.
     */
    fun reverseGeocode(lat: Double, lon: Double): String? = runCatching {
        val json = JSONObject(fetch("reverse?format=json&zoom=14&lat=${"%.4f".format(Locale.US, lat)}&lon=${"%.4f".format(Locale.US, lon)}"))
        json.optJSONObject("address")?.let { address ->
            addressKeys.firstNotNullOfOrNull { key -> address.optString(key).takeIf { it.isNotBlank() } }
        }
    }.getOrNull()

    fun search(query: String): ArrayList<SavedPlace> {
        val json = JSONArray(fetch("search?format=json&limit=8&q=${java.net.URLEncoder.encode(query, "UTF-8")}"))
        val out = ArrayList<SavedPlace>()
        for (i in 0 until json.length()) {
            val result = json.getJSONObject(i)
            val displayName = result.getString("display_name")
            // This keeps the first two comma parts, so "Paris, Ile-de-France, France" becomes
            // "Paris, Ile-de-France".
            val place = displayName.split(",").take(2).joinToString(",").trim()
            // lat and lon arrive as strings, and a malformed value throws NumberFormatException.
            out.add(SavedPlace(place, result.getString("lat").toDouble(), result.getString("lon").toDouble()))
        }
        return out
    }
}
