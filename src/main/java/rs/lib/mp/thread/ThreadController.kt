package rs.lib.mp.thread

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/** Runs work on one thread (its looper) and checks that code runs there. */
class ThreadController(val looper: Looper) {
    private val handler = Handler(looper)
    private val queue = Queue()

    /** A thread of its own, with a message loop that runs the work posted to it in order. */
    constructor(name: String) : this(HandlerThread(name).apply { start() }.looper)

    fun isCurrentThread(): Boolean = Looper.myLooper() == looper

    fun assertThread() {
        check(isCurrentThread()) { "not on the thread of $looper" }
    }

    fun checkThread() = assertThread()

    /** Queues the task; the looper runs the queue, or [Queue.flush] runs it sooner. */
    fun post(task: () -> Unit) {
        synchronized(queue) { queue.tasks.add(task) }
        handler.post { queue.flush() }
    }

    fun getQueue(): Queue = queue

    /** Tasks posted and not run yet. */
    inner class Queue {
        internal val tasks = ArrayList<() -> Unit>()

        /** Runs the queued tasks, and those they post, now, on the controller's thread. */
        fun flush() {
            assertThread()
            while (true) {
                val task = synchronized(this) { if (tasks.isEmpty()) null else tasks.removeAt(0) } ?: return
                task()
            }
        }
    }

    fun post(task: Runnable) {
        handler.post(task)
    }

    fun queueEvent(task: () -> Unit) = post(task)

    companion object {
        private val controllers = HashMap<Looper, ThreadController>()

        /** The controller of the calling thread's looper, or of the main looper. */
        @JvmStatic
        @Synchronized
        fun current(): ThreadController {
            val looper = Looper.myLooper() ?: Looper.getMainLooper()
            return controllers.getOrPut(looper) { ThreadController(looper) }
        }
    }
}
