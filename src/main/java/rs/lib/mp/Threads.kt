package rs.lib.mp

import android.os.Handler
import android.os.Looper

object Threads {
    private val main by lazy { Handler(Looper.getMainLooper()) }

    /** Posts to the main thread. */
    @JvmStatic
    fun main(): Handler = main
}
