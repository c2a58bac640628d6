package rs.lib.mp.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs work on the thread of one Android looper. Posted blocks wait in a queue that the looper
 * flushes, or that {@link Queue#flush()} runs at once on the controller's thread.
 */
public final class ThreadController {
    private final Handler handler;
    private final Queue queue = new Queue();

    public ThreadController(Looper looper) {
        handler = new Handler(looper);
    }

    public void post(Function0<Unit> block) {
        synchronized (queue) {
            queue.blocks.add(block);
        }
        handler.post(queue::flush);
    }

    public boolean isCurrentThread() {
        return handler.getLooper().isCurrentThread();
    }

    /** Throws when called from another thread. */
    public void checkThread() {
        if (!isCurrentThread()) {
            throw new IllegalStateException("wrong thread: " + Thread.currentThread().getName());
        }
    }

    public Queue getQueue() {
        return queue;
    }

    /** Blocks posted and not yet run. */
    public final class Queue {
        private final ArrayList<Function0<Unit>> blocks = new ArrayList<>();

        /** Runs every posted block, and those they post, now. */
        public void flush() {
            checkThread();
            while (true) {
                Function0<Unit> block;
                synchronized (this) {
                    if (blocks.isEmpty()) {
                        return;
                    }
                    block = blocks.remove(0);
                }
                block.invoke();
            }
        }
    }
}
