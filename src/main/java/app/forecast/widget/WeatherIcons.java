/*
 * Looks up a display icon for a numeric weather code. One static table maps codes to
 * WeatherCondition entries, with several codes sharing the same icon and label. A second table
 * swaps some day icons for night ones, and iconFor reads the first table and optionally the
 * second. Both tables are built once in the static initializer.
 */
package app.forecast.widget;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class WeatherIcons {

    public static final Map<Integer, WeatherCondition> conditionsByCode;
    public static final Map<String, String> nightIcons;

    static {
        // Only the listed codes have entries; a gap such as 4 to 44 returns null from get and
        // falls back in iconFor. Codes 45 and 48 share one entry, as do 95, 96 and 99.
        Map conditions = MapsKt.mapOf(
                new Pair(0, new WeatherCondition("\u2600\ufe0f", "Clear sky")),
                new Pair(1, new WeatherCondition("\ud83c\udf24\ufe0f", "Mainly clear")),
                new Pair(2, new WeatherCondition("\u26c5", "Partly cloudy")),
                new Pair(3, new WeatherCondition("\u2601\ufe0f", "Overcast")),
                new Pair(45, new WeatherCondition("\ud83c\udf2b\ufe0f", "Fog")),
                new Pair(48, new WeatherCondition("\ud83c\udf2b\ufe0f", "Fog")),
                new Pair(51, new WeatherCondition("\ud83c\udf26\ufe0f", "Light drizzle")),
                new Pair(53, new WeatherCondition("\ud83c\udf26\ufe0f", "Drizzle")),
                new Pair(55, new WeatherCondition("\ud83c\udf27\ufe0f", "Dense drizzle")),
                new Pair(56, new WeatherCondition("\ud83c\udf27\ufe0f", "Freezing drizzle")),
                new Pair(57, new WeatherCondition("\ud83c\udf27\ufe0f", "Freezing drizzle")),
                new Pair(61, new WeatherCondition("\ud83c\udf26\ufe0f", "Light rain")),
                new Pair(63, new WeatherCondition("\ud83c\udf27\ufe0f", "Rain")),
                new Pair(65, new WeatherCondition("\ud83c\udf27\ufe0f", "Heavy rain")),
                new Pair(66, new WeatherCondition("\ud83c\udf27\ufe0f", "Freezing rain")),
                new Pair(67, new WeatherCondition("\ud83c\udf27\ufe0f", "Freezing rain")),
                new Pair(71, new WeatherCondition("\ud83c\udf28\ufe0f", "Light snow")),
                new Pair(73, new WeatherCondition("\ud83c\udf28\ufe0f", "Snow")),
                new Pair(75, new WeatherCondition("\u2744\ufe0f", "Heavy snow")),
                new Pair(77, new WeatherCondition("\ud83c\udf28\ufe0f", "Snow grains")),
                new Pair(80, new WeatherCondition("\ud83c\udf26\ufe0f", "Rain showers")),
                new Pair(81, new WeatherCondition("\ud83c\udf27\ufe0f", "Rain showers")),
                new Pair(82, new WeatherCondition("\ud83c\udf27\ufe0f", "Heavy showers")),
                new Pair(85, new WeatherCondition("\ud83c\udf28\ufe0f", "Snow showers")),
                new Pair(86, new WeatherCondition("\ud83c\udf28\ufe0f", "Heavy snow")),
                new Pair(95, new WeatherCondition("\u26c8\ufe0f", "Thunderstorm")),
                new Pair(96, new WeatherCondition("\u26c8\ufe0f", "Thunderstorm")),
                new Pair(99, new WeatherCondition("\u26c8\ufe0f", "Thunderstorm"))
        );
        conditionsByCode = conditions;
        // Only four day icons have night substitutes. Icons that are not keys here, such as the
        // one for code 3, stay the same at night.
        nightIcons = MapsKt.mapOf(new Pair("\u2600\ufe0f", "\ud83c\udf19"), new Pair("\ud83c\udf24\ufe0f", "\ud83c\udf19"), new Pair("\u26c5", "\u2601\ufe0f"), new Pair("\ud83c\udf26\ufe0f", "\ud83c\udf27\ufe0f"));
    }

    public static String iconFor(Integer num, boolean night) {
        WeatherCondition entry;
        String fallback = "";
        // num.intValue() is boxed back to Integer for the lookup, matching the Integer keys. A
        // null or unknown code yields the fallback.
        String icon = (num == null || (entry = conditionsByCode.get(num.intValue())) == null) ? null : entry.icon;
        if (icon == null) {
            icon = fallback;
        }
        // For example, codes 51, 61 and 80 share an icon that is a night key, so all three swap at
        // night. Code 63 keeps its icon because that icon is not a key.
        if (night) {
            String nightIcon = nightIcons.get(icon);
            if (nightIcon != null) {
                icon = nightIcon;
            }
        }
        return icon;
    }
}
