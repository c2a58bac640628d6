package rs.lib.mp.task;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A unit of work that is started once and ends once: finished, finished with an error, or cancelled.
 * A subclass does its work in doStart() (after doInit()) and calls done() or errorFinish() when it ends.
 */
public class Task {
    public final Signal<Event> onStartSignal = new Signal<>();
    public final Signal<Event> onFinishSignal = new Signal<>();
    public final Signal<Event> onErrorSignal = new Signal<>();
    public Callback onFinishCallback;
    /** Set by a task that can be resumed after an error; error events carry it. */
    public TaskEvent.ResumeHandler resumeHandler;
    private Function1<? super TaskEvent, Unit> onFinishCallbackFun;
    private String name;
    private boolean started;
    private boolean running;
    private boolean finished;
    private boolean cancelled;
    private boolean disposed;
    private RsError error;
    private Looper looper;
    CompositeTask parent;

    public interface Callback {
        void onFinish(TaskEvent event);
    }

    /** The finish callback in the form the landscape views write it. */
    public interface OnFinishListener extends Callback {
    }

    public final void start() {
        if (started) {
            throw new IllegalStateException("Task already started: " + this);
        }
        started = true;
        running = true;
        looper = Looper.myLooper();
        onStartSignal.dispatch(new TaskEvent("start", this));
        doInit();
        if (!finished) {
            doStart();
        }
    }

    protected void doInit() {
    }

    /** The work; the base ends at once. */
    protected void doStart() {
        done();
    }

    protected void doFinish(TaskEvent event) {
    }

    protected void doFinish(FinishEvent event) {
        doFinish((TaskEvent) event);
    }

    protected void doCancel() {
    }

    /** Ends the task successfully. */
    public final void done() {
        finish();
    }

    public final void finish() {
        if (finished) {
            return;
        }
        finished = true;
        running = false;
        FinishEvent event = new FinishEvent(this);
        doFinish(event);
        if (onFinishCallback != null) {
            onFinishCallback.onFinish(event);
        }
        if (onFinishCallbackFun != null) {
            onFinishCallbackFun.invoke(event);
        }
        onFinishSignal.dispatch(event);
        if (parent != null) {
            parent.childFinished(this);
        }
    }

    public final void errorFinish(RsError error) {
        if (finished) {
            return;
        }
        this.error = error;
        onErrorSignal.dispatch(errorEvent());
        finish();
    }

    /** As errorFinish, but from any thread: the task ends on the thread that started it. */
    public final void errorFinishThreadSafe(RsError error) {
        if (looper == null || looper == Looper.myLooper()) {
            errorFinish(error);
        } else {
            new Handler(looper).post(() -> errorFinish(error));
        }
    }

    /** The event that tells this task's error. */
    final TaskEvent errorEvent() {
        TaskEvent event = new TaskEvent("error", this);
        event.resumeHandler = resumeHandler;
        return event;
    }

    public final void cancel() {
        if (finished) {
            return;
        }
        cancelled = true;
        doCancel();
        finish();
    }

    /** Cancels the task if it still runs and lets it free what it holds. */
    public final void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (started && !finished) {
            cancel();
        }
        doDispose();
    }

    protected void doDispose() {
    }

    public final boolean isDisposed() {
        return disposed;
    }

    public final boolean isStarted() {
        return started;
    }

    public final boolean isRunning() {
        return running;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final boolean isSuccess() {
        return finished && !cancelled && error == null;
    }

    public final RsError getError() {
        return error;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public final boolean hasName() {
        return name != null;
    }

    public final Function1<? super TaskEvent, Unit> getOnFinishCallbackFun() {
        return onFinishCallbackFun;
    }

    public final void setOnFinishCallbackFun(Function1<? super TaskEvent, Unit> fun) {
        onFinishCallbackFun = fun;
    }

    @Override
    public String toString() {
        return name != null ? name : getClass().getSimpleName();
    }
}
