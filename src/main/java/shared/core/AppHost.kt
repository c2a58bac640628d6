package shared.core

import android.os.Looper
import rs.lib.mp.thread.ThreadController

/** The app's host side: the controller of its main thread. */
class AppHost private constructor() {
    val mainThreadController = ThreadController(Looper.getMainLooper())

    companion object {
        private val instance = AppHost()

        @JvmStatic
        fun getInstance(): AppHost = instance
    }
}
