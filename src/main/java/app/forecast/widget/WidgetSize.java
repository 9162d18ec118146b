package app.forecast.widget;

/**
 * Four layout sizes that WidgetRenderer picks between when rendering.
 */
public enum WidgetSize {
    NARROW,
    COMPACT,
    MEDIUM,
    TALL
}
