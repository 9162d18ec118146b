/*
 * Pairs an icon string with a readable label; WeatherIcons maps numeric codes to these. Equality
 * is null-tolerant on both fields.
 */
package app.forecast.widget;

import kotlin.jvm.internal.Intrinsics;

public final class WeatherCondition {
    public final String icon;
    public final String label;

    public WeatherCondition(String icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeatherCondition)) {
            return false;
        }
        WeatherCondition entry = (WeatherCondition) o;
        return Intrinsics.areEqual(this.icon, entry.icon) && Intrinsics.areEqual(this.label, entry.label);
    }

    @Override
    public int hashCode() {
        // The hash is icon.hashCode()*31 + label.hashCode(), built from the same two fields that
        // equals compares.
        return this.label.hashCode() + (this.icon.hashCode() * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("Entry(icon=");
        sb.append(this.icon);
        sb.append(", label=");
        sb.append(this.label);
        sb.append(')');
        return sb.toString();
    }
}
