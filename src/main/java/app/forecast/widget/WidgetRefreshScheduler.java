/*
 * Queues an immediate one-off run of the widget refresh worker under a fixed unique name. The
 * constraints it uses are built once, when the class loads.
 */
package app.forecast.widget;

import android.content.Context;

import collections.IterableOps;
import collections.MapSizing;
import collections.NoElementSet;
import com.welvazo.app.widget.WidgetRefresh$Worker;
import jobrunner.JobContinuation;
import jobrunner.JobManager;
import jobs.JobConstraints;
import jobs.JobRequest;
import jobspec.JobRequestBuilder;
import jobspec.JobSpec;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class WidgetRefreshScheduler {
    public static final JobConstraints constraints;

    static {
        // Copies the (empty) trigger set into an immutable set.
        LinkedHashSet ids = new LinkedHashSet();
        Set contentUriTriggers = NoElementSet.INSTANCE;
        int size = ids.size();
        // A copy is made only when the set is non-empty: one entry becomes a singleton, and more
        // become a LinkedHashSet sized for the count that keeps insertion order. Zero entries keep
        // the shared empty instance.
        if (size != 0) {
            if (size != 1) {
                LinkedHashSet copy = new LinkedHashSet(MapSizing.capacityFor(ids.size()));
                contentUriTriggers = copy;
                IterableOps.copyInto(ids, copy);
            } else {
                contentUriTriggers = Collections.singleton(ids instanceof List ? ((List) ids).get(0) : ids.iterator().next());
            }
        }
        // This single immutable constraints object is shared by every request that enqueueNow
        // builds.
        constraints = new JobConstraints(2, false, false, false, false, -1L, -1L, contentUriTriggers);
    }

    public static void enqueueNow(Context context) {
        JobRequestBuilder builder = new JobRequestBuilder(WidgetRefresh$Worker.class);
        ((JobSpec) builder.spec).constraints = constraints;
        JobRequest now = builder.build();
        JobManager manager = JobManager.getInstance(context);
        List list = Collections.singletonList(now);
        // Every call passes the same unique name, so all refresh-now requests belong to one named
        // chain in the manager.
        new JobContinuation(manager, "forecast-widget-refresh-now", 1, list).enqueue();
    }
}
