/*
 * Immutable holder of five int identifiers. WidgetRenderer keeps five of these in its daySlots
 * list. Equality, hashing and text form all use the five values in constructor order.
 */
package app.forecast.widget;

public final class DaySlot {
    public final int root;
    public final int name;
    public final int icon;
    public final int rain;
    public final int range;

    public DaySlot(int root, int name, int icon, int rain, int range) {
        this.root = root;
        this.name = name;
        this.icon = icon;
        this.rain = rain;
        this.range = range;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DaySlot)) {
            return false;
        }
        DaySlot daySlot = (DaySlot) o;
        // Two slots are equal only when all five identifiers match, so slots that share four ids
        // but differ in one are distinct.
        return this.root == daySlot.root && this.name == daySlot.name && this.icon == daySlot.icon && this.rain == daySlot.rain && this.range == daySlot.range;
    }

    public int hashCode() {
        // Folds the fields in order root, name, icon, rain, range as h = h*31 + value, with int
        // wraparound. For root=1 and the rest 0 the result is 31^4 = 923521. It agrees with equals
        // because both use the same five values.
        return Integer.hashCode(this.range) + ((Integer.hashCode(this.rain) + ((Integer.hashCode(this.icon) + ((Integer.hashCode(this.name) + (Integer.hashCode(this.root) * 31)) * 31)) * 31)) * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("DaySlot(root=");
        sb.append(this.root);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", icon=");
        sb.append(this.icon);
        sb.append(", rain=");
        sb.append(this.rain);
        sb.append(", range=");
        sb.append(this.range);
        sb.append(')');
        return sb.toString();
    }
}
