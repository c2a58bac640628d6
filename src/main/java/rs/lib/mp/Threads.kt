package rs.lib.mp

import android.os.Handler
import android.os.Looper
import rs.lib.mp.thread.ThreadController

/**
 * The app's main thread: a handler to post to, and its thread controller.
 */
object Threads {
    private val main by lazy { Handler(Looper.getMainLooper()) }
    private val mainController by lazy { ThreadController(Looper.getMainLooper()) }

    /** Posts to the main thread. */
    @JvmStatic
    fun main(): Handler = main

    @JvmStatic
    fun getMain(): ThreadController = mainController
}
