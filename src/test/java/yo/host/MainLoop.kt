package yo.host

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until cond holds, while background threads post to it (10 s at most). */
fun waitFor(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
