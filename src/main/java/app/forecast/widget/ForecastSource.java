/*
 * Names one forecast provider by a key and a display label; two sources are equal only when both
 * match.
 */
package app.forecast.widget;

import kotlin.jvm.internal.Intrinsics;

public final class ForecastSource {
    public final String key;
    public final String label;

    public ForecastSource(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ForecastSource)) return false;
        ForecastSource other = (ForecastSource) obj;
        if (!Intrinsics.areEqual(this.key, other.key)) return false;
        return Intrinsics.areEqual(this.label, other.label);
    }

    public int hashCode() {
        // Both key and label must be non-null to hash.
        return (this.key.hashCode() * 31) + this.label.hashCode();
    }

    public String toString() {
        // The text form is just the label, so anything that renders this object as a string shows
        // the label alone.
        return this.label;
    }
}
