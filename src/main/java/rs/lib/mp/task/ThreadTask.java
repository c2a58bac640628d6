package rs.lib.mp.task;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import rs.lib.mp.RsError;
import rs.lib.mp.thread.ThreadController;

/**
 * Builds a task on the controller's thread and runs it there; this task ends on the thread that
 * started it once the built task has ended, with its error if it had one, or the error of its making.
 */
public class ThreadTask extends Task {
    private final ThreadController threadController;
    private final TaskBuilder builder;
    private volatile Task task;

    public ThreadTask(ThreadController threadController, TaskBuilder builder) {
        this.threadController = threadController;
        this.builder = builder;
    }

    public Task getTask() {
        return task;
    }

    @Override
    protected void doStart() {
        Looper looper = Looper.myLooper();
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        threadController.post(() -> {
            if (isFinished()) {
                return Unit.INSTANCE;
            }
            Task t;
            try {
                t = builder.build();
            } catch (IllegalArgumentException e) {
                // A task that cannot be made (bad input, e.g. a broken manifest) ends this one with its error.
                handler.post(() -> errorFinish(new RsError("error", e.getMessage())));
                return Unit.INSTANCE;
            }
            task = t;
            t.onFinishSignal.add(e -> {
                handler.post(() -> {
                    if (t.getError() != null) {
                        errorFinish(t.getError());
                    } else if (t.isCancelled()) {
                        cancel();
                    } else {
                        done();
                    }
                });
            });
            t.start();
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void doCancel() {
        Task t = task;
        if (t != null) {
            threadController.post(() -> {
                t.cancel();
                return Unit.INSTANCE;
            });
        }
    }
}
