/*
 * Sun times for one date: sunrise, sunset and a polar marker, all held as strings, with field-wise
 * equality and hashing.
 */
package app.forecast.widget;

import kotlin.jvm.internal.Intrinsics;

public final class SunTimes {
    public final String date;
    public final String sunrise;
    public final String sunset;
    /**
     * WidgetForecast.isNightAt reads this field; a value of "night" or "day" overrides the sunrise
     * and sunset comparison.
     */
    public final String polar;

    public SunTimes(String date, String sunrise, String sunset, String polar) {
        this.date = date;
        this.sunrise = sunrise;
        this.sunset = sunset;
        this.polar = polar;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SunTimes)) return false;
        SunTimes other = (SunTimes) obj;
        if (!Intrinsics.areEqual(this.date, other.date)) return false;
        if (!Intrinsics.areEqual(this.sunrise, other.sunrise)) return false;
        if (!Intrinsics.areEqual(this.sunset, other.sunset)) return false;
        return Intrinsics.areEqual(this.polar, other.polar);
    }

    public int hashCode() {
        int hash = 0;
        // Starting from 0, the first step reduces to date.hashCode(), so date must be non-null to
        // hash.
        hash = 31 * hash + this.date.hashCode();
        hash = 31 * hash + (this.sunrise == null ? 0 : this.sunrise.hashCode());
        hash = 31 * hash + (this.sunset == null ? 0 : this.sunset.hashCode());
        hash = 31 * hash + (this.polar == null ? 0 : this.polar.hashCode());
        return hash;
    }

    public String toString() {
        return "Sun(date=" + this.date + ", sunrise=" + this.sunrise + ", sunset=" + this.sunset + ", polar=" + this.polar + ")";
    }
}
