/*
 * Saved-state frame for the widget refresh worker's suspending doWork. It keeps the worker, the
 * last resumed result and a label for where execution stopped, and each resume re-enters doWork
 * with itself.
 */
package app.forecast.widget;

import com.welvazo.app.widget.WidgetRefresh;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation extends ContinuationImpl {
    public WidgetRefresh.Worker savedWorker;
    public Object result;
    public int label;
    public final WidgetRefresh.Worker worker;

    public RefreshContinuation(WidgetRefresh.Worker worker, Continuation completion) {
        super(completion);
        this.worker = worker;
    }

    @Override
    protected final Object invokeSuspend(Object result) {
        // The result must be stored before doWork runs, because doWork receives only this frame.
        this.result = result;
        // Flags the call as resumed so doWork continues from its saved state.
        this.label |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
