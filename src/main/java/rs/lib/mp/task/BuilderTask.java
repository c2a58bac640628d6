package rs.lib.mp.task;

import android.os.Handler;
import android.os.Looper;

import rs.lib.mp.thread.ThreadController;

/**
 * Builds its task on the given thread when it starts, runs it there and ends as it ends, back on the
 * thread that started this task.
 */
public class BuilderTask extends Task {
    private final ThreadController thread;
    private final TaskBuilder builder;
    private Handler handler;
    private volatile Task task;

    public BuilderTask(ThreadController thread, TaskBuilder builder) {
        this.thread = thread;
        this.builder = builder;
    }

    public Task getTask() {
        return task;
    }

    @Override
    protected void doStart() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        thread.post(() -> {
            if (isFinished()) {
                return;
            }
            Task built = builder.build();
            task = built;
            built.setOnFinishCallbackFun(e -> {
                handler.post(() -> onTaskFinish(built));
                return kotlin.Unit.INSTANCE;
            });
            built.start();
        });
    }

    private void onTaskFinish(Task built) {
        if (isFinished()) {
            return;
        }
        if (built.getError() != null) {
            errorFinish(built.getError());
        } else if (built.isCancelled()) {
            cancel();
        } else {
            done();
        }
    }

    @Override
    protected void doCancel() {
        Task built = task;
        if (built != null) {
            thread.post(built::cancel);
        }
    }
}
