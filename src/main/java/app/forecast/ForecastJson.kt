/*
 * Reads the forecast API's JSON into the widget's value classes. Field names follow the value
 * classes; a missing or null number stays null, and a missing list is empty. A body that is not a
 * JSON object with a "now" object, or whose fields have the wrong type, throws, so callers can
 * treat the throw as a rejected body.
 */
package app.forecast

import app.forecast.widget.CurrentReading
import app.forecast.widget.DayForecast
import app.forecast.widget.ForecastSource
import app.forecast.widget.HourForecast
import app.forecast.widget.SunTimes
import app.forecast.widget.WidgetForecast
import org.json.JSONArray
import org.json.JSONObject

object ForecastJson {

    @JvmStatic
    fun parse(json: String): WidgetForecast {
        val root = JSONObject(json)
        val now = root.getJSONObject("now")
        return WidgetForecast(
            root.optJSONObject("source")?.let(::source),
            list(root, "sources", ::source),
            root.int("utcOffsetSeconds"),
            CurrentReading(now.double("temperature"), now.double("apparent"), now.int("weatherCode")),
            root.optJSONObject("today")?.let(::day),
            list(root, "days", ::day),
            list(root, "hours") { HourForecast(it.getString("time"), it.double("temperature"), it.int("weatherCode"), it.double("rain")) },
            list(root, "sun") { SunTimes(it.getString("date"), it.text("sunrise"), it.text("sunset"), it.text("polar")) },
        )
    }

    private fun source(o: JSONObject) = ForecastSource(o.getString("key"), o.getString("label"))

    private fun day(o: JSONObject) =
        DayForecast(o.getString("date"), o.double("high"), o.double("low"), o.int("weatherCode"), o.double("rain"))

    private fun <T> list(root: JSONObject, name: String, item: (JSONObject) -> T): ArrayList<T> {
        val array = root.optJSONArray(name) ?: JSONArray()
        return (0 until array.length()).mapTo(ArrayList()) { item(array.getJSONObject(it)) }
    }

    private fun JSONObject.double(name: String): Double? = if (isNull(name)) null else getDouble(name)

    private fun JSONObject.int(name: String): Int? = if (isNull(name)) null else getInt(name)

    private fun JSONObject.text(name: String): String? = if (isNull(name)) null else getString(name)
}
