/*
 * Background refresh for the forecast widgets: a WorkManager coroutine worker that stops when no
 * ForecastWidgetProvider instance exists, otherwise refreshes every widget on the IO dispatcher
 * and then schedules its own next run. Each run enqueues a one-off request under a fixed unique
 * name, five minutes out, under the scheduler's shared constraints and marked as chained, so the
 * loop keeps going while any widget remains.
 */
package com.welvazo.app.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import app.forecast.widget.WidgetRefreshScheduler
import app.forecast.widget.WidgetUpdater

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.util.concurrent.TimeUnit

/**
 * Holds only the nested Worker.
 */
class WidgetRefresh {

/**
 * Refreshes every forecast widget, then enqueues itself to run again five minutes later.
 */
class Worker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val context = applicationContext
        val noWidgets = AppWidgetManager
            .getInstance(context)
            .getAppWidgetIds(
                ComponentName(
                    context,
                    ForecastWidgetProvider::class.java
                )
            ).isEmpty()
        // Returning here enqueues nothing, which ends the self-scheduling loop until something
        // else enqueues the worker.
        if (noWidgets) {
            return Result.success()
        }

        // If update throws, doWork fails before the next run is enqueued.
        withContext(Dispatchers.IO) { WidgetUpdater.update(context) }

        // Set on the runs this worker enqueues for itself.
        val chained = inputData.keyValueMap["chained"] as? Boolean ?: false

        val next = OneTimeWorkRequest.Builder(Worker::class.java)
            .setInitialDelay(5L, TimeUnit.MINUTES)
            .setConstraints(WidgetRefreshScheduler.constraints)
            .setInputData(Data.Builder().putBoolean("chained", true).build())
            .build()
        // A chained run appends the next run to the chain; otherwise any pending run is replaced.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "forecast-widget-refresh-next",
            if (chained) ExistingWorkPolicy.APPEND_OR_REPLACE else ExistingWorkPolicy.REPLACE,
            next
        )

        return Result.success()
    }
}
}
