/*
 * Immutable holder of five int identifiers. WidgetRenderer keeps five of these in its hourSlots
 * list. Equality, hashing and text form all use the five values in constructor order.
 */
package app.forecast.widget;

public final class HourSlot {
    public final int root;
    public final int time;
    public final int icon;
    public final int temp;
    public final int rain;

    public HourSlot(int root, int time, int icon, int temp, int rain) {
        this.root = root;
        this.time = time;
        this.icon = icon;
        this.temp = temp;
        this.rain = rain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HourSlot)) {
            return false;
        }
        HourSlot hourSlot = (HourSlot) o;
        // Two slots are equal only when all five identifiers match, so slots that share four ids
        // but differ in one are distinct.
        return this.root == hourSlot.root && this.time == hourSlot.time && this.icon == hourSlot.icon && this.temp == hourSlot.temp && this.rain == hourSlot.rain;
    }

    public int hashCode() {
        // Folds the fields in order root, name, icon, rain, range as h = h*31 + value, with int
        // wraparound. For root=1 and the rest 0 the result is 31^4 = 923521. It agrees with equals
        // because both use the same five values.
        return Integer.hashCode(this.rain) + ((Integer.hashCode(this.temp) + ((Integer.hashCode(this.icon) + ((Integer.hashCode(this.time) + (Integer.hashCode(this.root) * 31)) * 31)) * 31)) * 31);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("HourSlot(root=");
        sb.append(this.root);
        sb.append(", time=");
        sb.append(this.time);
        sb.append(", icon=");
        sb.append(this.icon);
        sb.append(", temp=");
        sb.append(this.temp);
        sb.append(", rain=");
        sb.append(this.rain);
        sb.append(')');
        return sb.toString();
    }
}
