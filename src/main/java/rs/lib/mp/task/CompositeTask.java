package rs.lib.mp.task;

import java.util.ArrayList;

/**
 * Runs its children side by side and finishes when all of them have. A child that ends with an error
 * ends the whole with that error; a child added while the composite runs starts at once.
 */
public class CompositeTask extends Task {
    private final ArrayList<Task> children = new ArrayList<>();
    private boolean watcher;

    public CompositeTask() {
    }

    public void add(Task task) {
        add(task, false);
    }

    /** The flag is kept for callers that pass it; every child counts toward the finish. */
    public void add(Task task, boolean startNow) {
        children.add(task);
        task.parent = this;
        if ((isRunning() || watcher) && !task.isStarted()) {
            task.start();
        }
    }

    @Override
    protected void doStart() {
        for (Task child : new ArrayList<>(children)) {
            if (isFinished()) {
                return;
            }
            if (!child.isStarted()) {
                child.start();
            }
        }
        checkAll();
    }

    @Override
    protected void doCancel() {
        for (Task child : new ArrayList<>(children)) {
            child.cancel();
        }
    }

    /**
     * A watcher starts each child as it is added and never finishes: a child's error is told on
     * its own onErrorSignal instead.
     */
    public void setWatcher(boolean value) {
        watcher = value;
    }

    void childFinished(Task child) {
        if (watcher) {
            if (child.getError() != null) {
                onErrorSignal.dispatch(child.errorEvent());
            }
            return;
        }
        if (isFinished() || !isRunning()) {
            return;
        }
        if (child.getError() != null) {
            errorFinish(child.getError());
            return;
        }
        checkAll();
    }

    private void checkAll() {
        if (isFinished()) {
            return;
        }
        for (Task child : children) {
            if (!child.isFinished()) {
                return;
            }
        }
        done();
    }
}
