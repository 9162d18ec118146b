/*
 * Turns a cached forecast into widget RemoteViews. buildRemoteViews decodes the cached JSON and
 * drops the result if decoding fails or its source differs from the widget setup. It then hands
 * what is left to a ForecastWidgetRenderer, which renders one layout per WidgetSize. The format
 * methods produce the temperature, rain and high/low texts. On API 31 and later all four sizes are
 * rendered and passed on as a size map; earlier versions pick one size from the widget options.
 */
package app.forecast.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Build;
import android.util.SizeF;
import android.widget.RemoteViews;

import com.welvazo.app.R;

import app.forecast.ForecastJson;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import java.util.List;
import java.util.Map;

public final class WidgetRenderer {
    /**
     * Fixed tables of five HourSlot and five DaySlot groups. They are static, so every renderer
     * instance shares them.
     */
    public static final List<HourSlot> hourSlots = CollectionsKt.listOf(new HourSlot[]{
            new HourSlot(R.id.hour0_root, R.id.hour0_time, R.id.hour0_icon, R.id.hour0_temp, R.id.hour0_rain),
            new HourSlot(R.id.hour1_root, R.id.hour1_time, R.id.hour1_icon, R.id.hour1_temp, R.id.hour1_rain),
            new HourSlot(R.id.hour2_root, R.id.hour2_time, R.id.hour2_icon, R.id.hour2_temp, R.id.hour2_rain),
            new HourSlot(R.id.hour3_root, R.id.hour3_time, R.id.hour3_icon, R.id.hour3_temp, R.id.hour3_rain),
            new HourSlot(R.id.hour4_root, R.id.hour4_time, R.id.hour4_icon, R.id.hour4_temp, R.id.hour4_rain)});
    public static final List<DaySlot> daySlots = CollectionsKt.listOf(new DaySlot[]{
            new DaySlot(R.id.day0_root, R.id.day0_name, R.id.day0_icon, R.id.day0_rain, R.id.day0_range),
            new DaySlot(R.id.day1_root, R.id.day1_name, R.id.day1_icon, R.id.day1_rain, R.id.day1_range),
            new DaySlot(R.id.day2_root, R.id.day2_name, R.id.day2_icon, R.id.day2_rain, R.id.day2_range),
            new DaySlot(R.id.day3_root, R.id.day3_name, R.id.day3_icon, R.id.day3_rain, R.id.day3_range),
            new DaySlot(R.id.day4_root, R.id.day4_name, R.id.day4_icon, R.id.day4_rain, R.id.day4_range)});
    public final Context context;

    public WidgetRenderer(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * Returns the rounded value with a fixed suffix. When useFahrenheit is set it converts first:
     * 20.0 gives 20*9/5+32 = 68. A null value gives an empty string, which callers test by length.
     */
    public static String formatTemperature(Double value, boolean useFahrenheit) {
        if (value != null) {
            return MathKt.roundToInt(useFahrenheit ? value.doubleValue() * 9 / 5 + 32 : value.doubleValue()) + "\u00b0";
        }
        return "";
    }

    public final String formatPrecipitation(Double chance) {
        String str = null;
        if (chance != null) {
            // For example, 9.6 rounds to 10 and is shown, while 9.4 rounds to 9 and yields an
            // empty string, as does a null chance.
            Integer rounded = MathKt.roundToInt(chance);
            // Chances below 10 are not shown
            if (rounded.intValue() < 10) {
                rounded = null;
            }
            if (rounded != null) {
                str = this.context.getString(R.string.widget_precip_value, new Object[]{String.valueOf(rounded.intValue())});
            }
        }
        return str == null ? "" : str;
    }

    public final String formatRange(DayForecast dayForecast, boolean useFahrenheit) {
        String formatTemperature = formatTemperature(dayForecast != null ? dayForecast.high : null, useFahrenheit);
        String str = "";
        String formatTemperature2 = formatTemperature(dayForecast != null ? dayForecast.low : null, useFahrenheit);
        // An empty range is returned only when both high and low are missing. If just one is
        // present, the format still runs with an empty string in the other slot.
        if (formatTemperature.length() != 0 || formatTemperature2.length() != 0) {
            str = this.context.getString(R.string.widget_range_value, new Object[]{formatTemperature, formatTemperature2});
            Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
        }
        return str;
    }

    public final RemoteViews buildRemoteViews(int appWidgetId, WidgetSetup setup, CachedForecast cached) {
        WidgetForecast widgetForecast;
        if (cached != null) {
            Object decoded;
            try {
                // Any Throwable from decoding, including runtime errors, becomes a Failure. A
                // corrupt cache therefore falls through to a null forecast instead of aborting the
                // render.
                decoded = ForecastJson.parse(cached.json);
            } catch (Throwable e) {
                decoded = ResultKt.createFailure(e);
            }
            widgetForecast = (WidgetForecast) (decoded instanceof Result.Failure ? null : decoded);
            if (widgetForecast != null) {
                // A cached forecast from another source is not used
                if (setup != null) {
                    ForecastSource source = widgetForecast.source;
                    // A forecast without a source counts as "forecastified". When setup is null
                    // the source check is skipped and any decoded forecast is kept.
                    if (!(source != null ? source.key : "forecastified").equals(setup.source)) {
                        widgetForecast = null;
                    }
                }
            } else {
                widgetForecast = null;
            }
        } else {
            widgetForecast = null;
        }
        // The cached object is passed even when widgetForecast was dropped or could not be
        // decoded.
        ForecastWidgetRenderer renderer = new ForecastWidgetRenderer(this, appWidgetId, setup, cached, widgetForecast);
        if (Build.VERSION.SDK_INT >= 31) {
            // All four layouts are rendered eagerly, each keyed by its SizeF width and height, and
            // the map is handed to the size-mapped RemoteViews constructor.
            Map sizes = MapsKt.mapOf(new Pair(new SizeF(110.0f, 50.0f), renderer.render(WidgetSize.NARROW)), new Pair(new SizeF(200.0f, 50.0f), renderer.render(WidgetSize.COMPACT)), new Pair(new SizeF(200.0f, 110.0f), renderer.render(WidgetSize.MEDIUM)), new Pair(new SizeF(200.0f, 230.0f), renderer.render(WidgetSize.TALL)));
            return new RemoteViews(sizes);
        }
        // Below API 31 only one layout is returned, so the size is chosen from the widget's option
        // bundle, where getInt yields 0 for a missing key.
        BaseBundle options = AppWidgetManager.getInstance(this.context).getAppWidgetOptions(appWidgetId);
        int minWidth = options.getInt("appWidgetMinWidth");
        int maxHeight = options.getInt("appWidgetMaxHeight");
        // Worked cases: maxHeight 250 gives TALL, and 150 gives MEDIUM. maxHeight 80 with minWidth
        // 250 gives COMPACT, and 80 with minWidth 150 gives NARROW.
        if (minWidth != 0 && maxHeight != 0) {
            WidgetSize widgetSize2 = WidgetSize.TALL;
            if (maxHeight < 230.0f) {
                widgetSize2 = WidgetSize.MEDIUM;
                if (maxHeight < 110) {
                    widgetSize2 = WidgetSize.NARROW;
                    if (minWidth >= 200) {
                        widgetSize2 = WidgetSize.COMPACT;
                    }
                }
            }
            return (RemoteViews) renderer.render(widgetSize2);
        }
        // When either option is missing or zero, MEDIUM is used.
        return (RemoteViews) renderer.render(WidgetSize.MEDIUM);
    }
}
