/*
 * Produces the current time as a minute-precision text stamp, either in the device zone or shifted
 * by a fixed offset in seconds. The constructor fixes the zone and offset once, and
 * currentTimestamp applies them on each call.
 */
package app.forecast.widget;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeStamper {
    public final SimpleDateFormat formatter;
    public final long offsetMillis;

    public TimeStamper(Integer utcOffsetSeconds) {
        TimeZone tz;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        // With a known offset the timestamp is built from UTC plus that offset
        if (utcOffsetSeconds == null || (tz = TimeZone.getTimeZone("UTC")) == null) {
            tz = TimeZone.getDefault();
        }
        simpleDateFormat.setTimeZone(tz);
        this.formatter = simpleDateFormat;
        // Converts seconds to milliseconds, e.g. 3600 gives 3,600,000 ms, so with the UTC zone the
        // stamp reads one hour ahead of UTC. Null gives 0 and the default zone.
        this.offsetMillis = (utcOffsetSeconds != null ? utcOffsetSeconds : 0) * 1000L;
    }

    public final String currentTimestamp() {
        SimpleDateFormat formatter = this.formatter;
        Date date = new Date(System.currentTimeMillis() + this.offsetMillis);
        String format = formatter.format(date);
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }
}
