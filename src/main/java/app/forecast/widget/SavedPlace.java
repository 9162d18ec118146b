/*
 * Value type for a named place with latitude and longitude. Equality and hash cover all three
 * fields, while toString yields only the name.
 */
package app.forecast.widget;

import kotlin.jvm.internal.Intrinsics;

public final class SavedPlace {
    public final String name;
    public final double latitude;
    public final double longitude;

    public SavedPlace(String name, double latitude, double longitude) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof SavedPlace)) {
                return false;
            }
            SavedPlace savedPlace = (SavedPlace) other;
            // Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0. This matches
            // Double.hashCode, so equal places hash alike.
            if (!Intrinsics.areEqual(this.name, savedPlace.name) || Double.compare(this.latitude, savedPlace.latitude) != 0 || Double.compare(this.longitude, savedPlace.longitude) != 0) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return Double.hashCode(this.longitude) + ((Double.hashCode(this.latitude) + (this.name.hashCode() * 31)) * 31);
    }

    public String toString() {
        return this.name;
    }
}
