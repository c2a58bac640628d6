package rs.lib.mp

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The core's background executor: one worker thread that runs blocks in the order given. */
object MpCore {
    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor { Thread(it, "MpCore").apply { isDaemon = true } }

    @JvmStatic
    fun getExecutor(): ExecutorService = executor
}
