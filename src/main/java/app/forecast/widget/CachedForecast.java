/*
 * Pairs a stored forecast JSON text with the time it was fetched, as read back by
 * WidgetPrefs.loadCached. Two values are equal only when both text and time match.
 */
package app.forecast.widget;

import kotlin.jvm.internal.Intrinsics;

public final class CachedForecast {
    public final String json;
    /**
     * Set to 0 when loadCached finds JSON for a widget but no stored fetch time.
     */
    public final long fetchedAt;

    public CachedForecast(String json, long fetchedAt) {
        this.json = json;
        this.fetchedAt = fetchedAt;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof CachedForecast)) return false;
        CachedForecast other = (CachedForecast) obj;
        if (!Intrinsics.areEqual(this.json, other.json)) return false;
        return this.fetchedAt == other.fetchedAt;
    }

    public int hashCode() {
        // json must be non-null to hash; loadCached never builds one with null json.
        int result = this.json.hashCode();
        result *= 31;
        return result + Long.hashCode(this.fetchedAt);
    }

    public String toString() {
        return "Cached(json=" + this.json + ", fetchedAt=" + this.fetchedAt + ")";
    }
}
