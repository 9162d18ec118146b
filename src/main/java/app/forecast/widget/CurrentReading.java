/*
 * Immutable current-conditions value: temperature, apparent temperature and weather code, all
 * nullable, compared and hashed field by field.
 */
package app.forecast.widget;

import kotlin.jvm.internal.Intrinsics;

public final class CurrentReading {
    public final Double temperature;
    public final Double apparent;
    public final Integer weatherCode;

    public CurrentReading(Double temperature, Double apparent, Integer weatherCode) {
        this.temperature = temperature;
        this.apparent = apparent;
        this.weatherCode = weatherCode;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CurrentReading)) return false;
        CurrentReading other = (CurrentReading) obj;
        if (!Intrinsics.areEqual(this.temperature, other.temperature)) return false;
        if (!Intrinsics.areEqual(this.apparent, other.apparent)) return false;
        return Intrinsics.areEqual(this.weatherCode, other.weatherCode);
    }

    public int hashCode() {
        // Every field is null-guarded, so this hashCode never throws. All three null gives 0; only
        // weatherCode set to 3 gives 0 * 31 + 0, then * 31 + 3 = 3.
        int tempHash = this.temperature == null ? 0 : this.temperature.hashCode();
        int result = tempHash * 31;
        int apparentHash = this.apparent == null ? 0 : this.apparent.hashCode();
        result += apparentHash;
        result *= 31;
        int weatherCodeHash = this.weatherCode == null ? 0 : this.weatherCode.hashCode();
        result += weatherCodeHash;
        return result;
    }

    public String toString() {
        return "Reading(temperature=" + this.temperature + ", apparent=" + this.apparent + ", weatherCode=" + this.weatherCode + ")";
    }
}
