/*
 * The home-screen widget's provider. Drawing is left to the refresh worker: each update from the
 * launcher queues an immediate refresh, which fetches and draws every placed widget.
 */
package com.welvazo.app.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

import app.forecast.widget.WidgetRefreshScheduler

class ForecastWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        WidgetRefreshScheduler.enqueueNow(context)
    }
}
