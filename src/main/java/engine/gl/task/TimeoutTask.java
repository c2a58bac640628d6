package engine.gl.task;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.Log;
import rs.lib.mp.RsError;
import rs.lib.mp.task.Task;

/**
 * Runs a task for at most the given time: ends when the task ends (with its error, if any), or when
 * the time is up, cancelling the task and ending with a "timeout" error.
 */
public class TimeoutTask extends Task {
    private final long timeoutMs;
    private final Task task;
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final Runnable timeout = this::onTimeout;

    public TimeoutTask(long timeoutMs, Task task) {
        this.timeoutMs = timeoutMs;
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    @Override
    protected void doStart() {
        task.onFinishSignal.add(e -> {
            onTaskFinish();
        });
        handler.postDelayed(timeout, timeoutMs);
        task.start();
    }

    private void onTaskFinish() {
        handler.removeCallbacks(timeout);
        if (isFinished()) {
            return;
        }
        if (task.getError() != null) {
            errorFinish(task.getError());
        } else if (task.isCancelled()) {
            cancel();
        } else {
            done();
        }
    }

    private void onTimeout() {
        if (isFinished()) {
            return;
        }
        Log.error("TimeoutTask, timeout after " + timeoutMs + " ms, task=" + task);
        RsError error = new RsError("timeout", "timeout after " + timeoutMs + " ms");
        errorFinish(error);
        task.cancel();
    }

    @Override
    protected void doCancel() {
        handler.removeCallbacks(timeout);
        task.cancel();
    }
}
