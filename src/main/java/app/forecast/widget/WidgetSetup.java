/*
 * Per-widget configuration: coordinates, place name, a Fahrenheit flag, whether to follow the
 * device location, and the forecast source key and name. WidgetPrefs writes it under keys prefixed
 * by the widget id and rebuilds it on load.
 */
package app.forecast.widget;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetSetup {
    /**
     * Persisted as a float, so a value read back after saveSetup may differ from the double first
     * saved. The stored and loaded setups then compare unequal.
     */
    public final double lat;
    public final double lon;
    public final String place;
    public final boolean fahrenheit;
    public final boolean followsDevice;
    public final String source;
    public final String sourceName;

    public WidgetSetup(double lat, double lon, String place, boolean fahrenheit, boolean followsDevice, String source, String sourceName) {
        this.lat = lat;
        this.lon = lon;
        this.place = place;
        this.fahrenheit = fahrenheit;
        this.followsDevice = followsDevice;
        this.source = source;
        this.sourceName = sourceName;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WidgetSetup)) return false;
        WidgetSetup other = (WidgetSetup) obj;
        // Double.compare treats NaN as equal to NaN and keeps 0.0 and -0.0 apart, which matches
        // Double.hashCode below.
        if (Double.compare(this.lat, other.lat) != 0) return false;
        if (Double.compare(this.lon, other.lon) != 0) return false;
        if (!Intrinsics.areEqual(this.place, other.place)) return false;
        if (this.fahrenheit != other.fahrenheit) return false;
        if (this.followsDevice != other.followsDevice) return false;
        if (!Intrinsics.areEqual(this.source, other.source)) return false;
        return Intrinsics.areEqual(this.sourceName, other.sourceName);
    }

    public int hashCode() {
        int result = Double.hashCode(this.lat);
        result = result * 31 + Double.hashCode(this.lon);
        // place, source and sourceName must be non-null to hash; loadSetup substitutes defaults,
        // so loaded setups meet this.
        result = result * 31 + this.place.hashCode();
        result = result * 31 + Boolean.hashCode(this.fahrenheit);
        result = result * 31 + Boolean.hashCode(this.followsDevice);
        result = result * 31 + this.source.hashCode();
        result = result * 31 + this.sourceName.hashCode();
        return result;
    }

    public String toString() {
        return "Setup(lat=" + this.lat + ", lon=" + this.lon + ", place=" + this.place + ", fahrenheit=" + this.fahrenheit + ", followsDevice=" + this.followsDevice + ", source=" + this.source + ", sourceName=" + this.sourceName + ")";
    }
}
