package rs.lib.thread;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs work on a GL thread. A subclass hands the work to its GL surface; after dispose, work is
 * dropped.
 */
public abstract class AbstractGLThreadController {
    private volatile boolean disposed;
    private volatile Thread thread;

    /** Hands r to the GL thread. */
    protected abstract void doQueue(Runnable r);

    public void queueEvent(Function0<Unit> block) {
        if (disposed) {
            return;
        }
        doQueue(() -> {
            if (disposed) {
                return;
            }
            thread = Thread.currentThread();
            block.invoke();
        });
    }

    public boolean isCurrentThread() {
        return thread == Thread.currentThread();
    }

    /** Stops the controller; queued work that has not run is dropped when dropQueue is set. */
    public void dispose(boolean dropQueue) {
        disposed = dropQueue;
        if (!dropQueue) {
            doQueue(() -> disposed = true);
        }
    }
}
