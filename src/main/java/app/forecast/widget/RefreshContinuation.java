/*
 * Saved-state frame for the widget refresh worker's suspending doWork. It keeps the worker, the
 * last resumed result and a label for where execution stopped, and each resume re-enters doWork
 * with itself.
 */
package app.forecast.widget;

import com.welvazo.app.widget.WidgetRefresh;

import coroutines.SuspendFrame;

public final class RefreshContinuation extends SuspendFrame {
    public WidgetRefresh.Worker savedWorker;
    public Object result;
    public int label;
    public final WidgetRefresh.Worker worker;

    public RefreshContinuation(WidgetRefresh.Worker worker, SuspendFrame completion) {
        super(completion);
        this.worker = worker;
    }

    @Override
    public final Object resume(Object result) throws Throwable {
        // The result must be stored before doWork runs, because doWork receives only this frame.
        this.result = result;
        // Flags the call as resumed so doWork continues from its saved state.
        this.label |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
