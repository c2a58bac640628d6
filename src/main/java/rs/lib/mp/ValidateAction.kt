package rs.lib.mp

/** Runs [action] once on the main thread after one or more [invalidate] calls. */
class ValidateAction(private val action: Runnable, val name: String) {
    private var pending = false
    private var disposed = false
    private val run = Runnable {
        pending = false
        if (!disposed) action.run()
    }

    fun invalidate() {
        if (pending || disposed) return
        pending = true
        Threads.main().post(run)
    }

    fun cancel() {
        pending = false
        Threads.main().removeCallbacks(run)
    }

    fun dispose() {
        cancel()
        disposed = true
    }
}
