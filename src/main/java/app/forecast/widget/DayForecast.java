/*
 * Immutable value for one day's forecast: date, high and low temperature, weather code and rain
 * amount, with field-by-field equality, hashing and a readable text form. Every field except date
 * may be null.
 */
package app.forecast.widget;

import kotlin.jvm.internal.Intrinsics;

public final class DayForecast {
    public final String date;
    public final Double high;
    public final Double low;
    public final Integer weatherCode;
    public final Double rain;

    public DayForecast(String date, Double high, Double low, Integer weatherCode, Double rain) {
        this.date = date;
        this.high = high;
        this.low = low;
        this.weatherCode = weatherCode;
        this.rain = rain;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DayForecast)) return false;
        DayForecast other = (DayForecast) obj;
        // Equality tolerates null on every field, so two days with the same date and all numbers
        // missing compare equal.
        if (!Intrinsics.areEqual(this.date, other.date)) return false;
        if (!Intrinsics.areEqual(this.high, other.high)) return false;
        if (!Intrinsics.areEqual(this.low, other.low)) return false;
        if (!Intrinsics.areEqual(this.weatherCode, other.weatherCode)) return false;
        return Intrinsics.areEqual(this.rain, other.rain);
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31, and a null number contributes
        // 0. date.hashCode() is called without a guard, so date must be non-null to hash even
        // though equals accepts null.
        int hash = this.date.hashCode();
        int highHash = (this.high == null ? 0 : this.high.hashCode());
        int result = hash * 31 + highHash;
        result *= 31;
        int lowHash = (this.low == null ? 0 : this.low.hashCode());
        result += lowHash;
        result *= 31;
        int weatherCodeHash = (this.weatherCode == null ? 0 : this.weatherCode.hashCode());
        result += weatherCodeHash;
        result *= 31;
        int rainHash = (this.rain == null ? 0 : this.rain.hashCode());
        return result + rainHash;
    }

    @Override
    public String toString() {
        return "Day(date=" + this.date + ", high=" + this.high + ", low=" + this.low + ", weatherCode=" + this.weatherCode + ", rain=" + this.rain + ")";
    }
}
