package rs.lib.mp

import rs.lib.mp.thread.ThreadController

/** The threads the library runs on; the main thread is [Threads.getMain]. */
object RsRuntime {
    @JvmStatic
    fun getMainThread(): ThreadController = Threads.getMain()
}
