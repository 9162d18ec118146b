package app.forecast.widget;

/**
 * Renders one input into a result; ForecastWidgetRenderer turns a WidgetSize into RemoteViews.
 */
public interface ResultListener {
    Object render(Object input);
}
