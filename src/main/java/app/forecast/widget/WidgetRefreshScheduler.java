/*
 * Queues an immediate one-off run of the widget refresh worker under a fixed unique name. The
 * constraints it uses are built once, when the class loads.
 */
package app.forecast.widget;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;

import com.welvazo.app.widget.WidgetRefresh;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class WidgetRefreshScheduler {
    public static final Constraints constraints;

    static {
        // Copies the (empty) trigger set into an immutable set.
        LinkedHashSet ids = new LinkedHashSet();
        Set contentUriTriggers = SetsKt.emptySet();
        int size = ids.size();
        // A copy is made only when the set is non-empty: one entry becomes a singleton, and more
        // become a LinkedHashSet sized for the count that keeps insertion order. Zero entries keep
        // the shared empty instance.
        if (size != 0) {
            if (size != 1) {
                LinkedHashSet copy = new LinkedHashSet(MapsKt.mapCapacity(ids.size()));
                contentUriTriggers = copy;
                CollectionsKt.toCollection(ids, copy);
            } else {
                contentUriTriggers = Collections.singleton(ids instanceof List ? ((List) ids).get(0) : ids.iterator().next());
            }
        }
        // This single immutable constraints object is shared by every request that enqueueNow
        // builds.
        constraints = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, contentUriTriggers);
    }

    public static void enqueueNow(Context context) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WidgetRefresh.Worker.class);
        builder.setConstraints(constraints);
        OneTimeWorkRequest now = builder.build();
        WorkManagerImpl manager = WorkManagerImpl.getInstance(context);
        List list = Collections.singletonList(now);
        // Every call passes the same unique name, so all refresh-now requests belong to one named
        // chain in the manager.
        new WorkContinuationImpl(manager, "forecast-widget-refresh-now", ExistingWorkPolicy.REPLACE, list).enqueue();
    }
}
