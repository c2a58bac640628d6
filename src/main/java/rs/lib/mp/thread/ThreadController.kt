package rs.lib.mp.thread

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/** Runs work on one thread (its looper) and checks that code runs there. */
class ThreadController(val looper: Looper) {
    private val handler = Handler(looper)

    /** A thread of its own, with a message loop that runs the work posted to it in order. */
    constructor(name: String) : this(HandlerThread(name).apply { start() }.looper)

    fun isCurrentThread(): Boolean = Looper.myLooper() == looper

    fun assertThread() {
        check(isCurrentThread()) { "not on the thread of $looper" }
    }

    fun checkThread() = assertThread()

    fun post(task: () -> Unit) {
        handler.post(task)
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
