/*
 * Gathers everything a widget shows: the chosen source and the alternatives, the UTC offset, the
 * current reading, today's summary, and lists of days, hours and sun times. isNightAt finds the
 * SunTimes whose date equals the first ten characters of a local time string. It then decides day
 * or night from the polar marker, or from where the time falls between sunrise and sunset. source,
 * utcOffsetSeconds and today may be null; the lists and now are dereferenced directly.
 */
package app.forecast.widget;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;

public final class WidgetForecast {
    public final ForecastSource source;
    public final ArrayList<ForecastSource> sources;
    public final Integer utcOffsetSeconds;
    public final CurrentReading now;
    public final DayForecast today;
    public final ArrayList<DayForecast> days;
    public final ArrayList<HourForecast> hours;
    /**
     * A raw list; it must hold only SunTimes, since isNightAt casts each element without a check.
     */
    public final ArrayList sun;

    public WidgetForecast(ForecastSource source, ArrayList<ForecastSource> sources, Integer utcOffsetSeconds, CurrentReading now, DayForecast today, ArrayList<DayForecast> days, ArrayList<HourForecast> hours, ArrayList sun) {
        this.source = source;
        this.sources = sources;
        this.utcOffsetSeconds = utcOffsetSeconds;
        this.now = now;
        this.today = today;
        this.days = days;
        this.hours = hours;
        this.sun = sun;
    }

    public final boolean isNightAt(String localTime) {
        // Find the sun entry whose date matches the date part of localTime.
        Object sunNow = null;
        for (Object sunItem : sun) {
            SunTimes sunTimes = (SunTimes) sunItem;
            if (sunTimes.date.equals(StringsKt.take(localTime, 10))) {
                sunNow = sunItem;
                break;
            }
        }
        SunTimes sunNowTyped = (SunTimes) sunNow;
        // With no sun entry for that date, the answer is day.
        if (sunNowTyped == null) return false;
        String code = sunNowTyped.polar;
        if (Intrinsics.areEqual(code, "night")) return true;
        if (Intrinsics.areEqual(code, "day")) return false;
        // Unless both sunrise and sunset are present, the answer is day.
        if (sunNowTyped.sunrise == null) return false;
        if (sunNowTyped.sunset == null) return false;
        // Times are compared as strings, so they must share localTime's format for string order to
        // match clock order. A time exactly at sunrise counts as day, and one exactly at sunset
        // counts as night.
        return !(localTime.compareTo(sunNowTyped.sunrise) >= 0 && localTime.compareTo(sunNowTyped.sunset) < 0);
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WidgetForecast)) return false;
        WidgetForecast other = (WidgetForecast) obj;
        if (!Intrinsics.areEqual(this.source, other.source)) return false;
        // sources, now, days, hours and sun are called without null checks, so they must be
        // non-null for equals and hashCode.
        if (!this.sources.equals(other.sources)) return false;
        if (!Intrinsics.areEqual(this.utcOffsetSeconds, other.utcOffsetSeconds)) return false;
        if (!this.now.equals(other.now)) return false;
        if (!Intrinsics.areEqual(this.today, other.today)) return false;
        if (!this.days.equals(other.days)) return false;
        if (!this.hours.equals(other.hours)) return false;
        return this.sun.equals(other.sun);
    }

    public int hashCode() {
        int result = this.source == null ? 0 : this.source.hashCode();
        result *= 31;
        result += this.sources.hashCode();
        result *= 31;
        int utcHash = this.utcOffsetSeconds == null ? 0 : this.utcOffsetSeconds.hashCode();
        result += utcHash;
        result *= 31;
        result += this.now.hashCode();
        result *= 31;
        int todayHash = this.today == null ? 0 : this.today.hashCode();
        result += todayHash;
        result *= 31;
        result += this.days.hashCode();
        result *= 31;
        result += this.hours.hashCode();
        result *= 31;
        result += this.sun.hashCode();
        return result;
    }

    public String toString() {
        return "WidgetForecast(source=" + this.source + ", sources=" + this.sources + ", utcOffsetSeconds=" + this.utcOffsetSeconds + ", now=" + this.now + ", today=" + this.today + ", days=" + this.days + ", hours=" + this.hours + ", sun=" + this.sun + ")";
    }
}
