/*
 * Immutable value for one hourly forecast slot: time, temperature, weather code and rain.
 * Equality, hashing and the text form are built the same way as for the daily value.
 */
package app.forecast.widget;

import kotlin.jvm.internal.Intrinsics;

public final class HourForecast {
    public final String time;
    public final Double temperature;
    public final Integer weatherCode;
    public final Double rain;

    public HourForecast(String time, Double temperature, Integer weatherCode, Double rain) {
        this.time = time;
        this.temperature = temperature;
        this.weatherCode = weatherCode;
        this.rain = rain;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof HourForecast)) return false;
        HourForecast other = (HourForecast) obj;
        if (!Intrinsics.areEqual(this.time, other.time)) return false;
        if (!Intrinsics.areEqual(this.temperature, other.temperature)) return false;
        if (!Intrinsics.areEqual(this.weatherCode, other.weatherCode)) return false;
        return Intrinsics.areEqual(this.rain, other.rain);
    }

    public int hashCode() {
        // time must be non-null here; each null number adds 0. For example, with every number null
        // the hash is time.hashCode() * 31 * 31 * 31.
        int hash = this.time.hashCode();
        int tempHash = (this.temperature == null ? 0 : this.temperature.hashCode());
        int result = hash * 31 + tempHash;
        result *= 31;
        int weatherCodeHash = (this.weatherCode == null ? 0 : this.weatherCode.hashCode());
        result += weatherCodeHash;
        result *= 31;
        int rainHash = (this.rain == null ? 0 : this.rain.hashCode());
        return result + rainHash;
    }

    public String toString() {
        return "Hour(time=" + this.time + ", temperature=" + this.temperature + ", weatherCode=" + this.weatherCode + ", rain=" + this.rain + ")";
    }
}
