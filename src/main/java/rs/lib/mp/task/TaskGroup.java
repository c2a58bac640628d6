package rs.lib.mp.task;

import java.util.ArrayList;

/**
 * A composite whose children may be optional (their failure does not fail the group) and may be
 * "successive" (started only once every child added before them has ended). Other children start at
 * once. A child added while the group runs starts as soon as its turn comes.
 */
public class TaskGroup extends CompositeTask {
    public static final String SUCCESSIVE = "successive";

    private static final class Entry {
        final Task task;
        final boolean optional;
        final boolean successive;

        Entry(Task task, boolean optional, boolean successive) {
            this.task = task;
            this.optional = optional;
            this.successive = successive;
        }
    }

    private final ArrayList<Entry> entries = new ArrayList<>();
    private boolean pumping;
    private boolean pumpAgain;

    public TaskGroup() {
    }

    @Override
    public void add(Task task) {
        add(task, false, null);
    }

    /** @param optional when true, an error of this child does not fail the group */
    @Override
    public void add(Task task, boolean optional) {
        add(task, optional, null);
    }

    /** @param mode {@link #SUCCESSIVE} to run the child after the ones added before it, else null */
    public void add(Task task, boolean optional, String mode) {
        entries.add(new Entry(task, optional, SUCCESSIVE.equals(mode)));
        task.parent = this;
        if (isRunning()) {
            pump();
        }
    }

    @Override
    protected void doStart() {
        pump();
    }

    @Override
    protected void doCancel() {
        for (Entry e : new ArrayList<>(entries)) {
            if (e.task.isStarted()) {
                e.task.cancel();
            }
        }
    }

    @Override
    void childFinished(Task child) {
        if (isFinished() || !isRunning()) {
            return;
        }
        Entry entry = find(child);
        if (child.getError() != null && entry != null && !entry.optional) {
            errorFinish(child.getError());
            // The rest is not wanted any more.
            for (Entry e : new ArrayList<>(entries)) {
                if (e.task.isStarted()) {
                    e.task.cancel();
                }
            }
            return;
        }
        pump();
    }

    private Entry find(Task task) {
        for (Entry e : entries) {
            if (e.task == task) {
                return e;
            }
        }
        return null;
    }

    /** Starts the children whose turn has come, and finishes the group when all have ended. */
    private void pump() {
        if (pumping) {
            pumpAgain = true;
            return;
        }
        pumping = true;
        try {
            do {
                pumpAgain = false;
                boolean allBeforeFinished = true;
                for (Entry e : new ArrayList<>(entries)) {
                    if (isFinished()) {
                        return;
                    }
                    if (!e.task.isStarted()) {
                        if (e.successive && !allBeforeFinished) {
                            continue;
                        }
                        e.task.start();
                    }
                    if (!e.task.isFinished()) {
                        allBeforeFinished = false;
                    }
                }
            } while (pumpAgain);
            if (isFinished()) {
                return;
            }
            for (Entry e : entries) {
                if (!e.task.isFinished()) {
                    return;
                }
            }
            done();
        } finally {
            pumping = false;
        }
    }
}
