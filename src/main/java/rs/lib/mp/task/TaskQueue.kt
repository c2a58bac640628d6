package rs.lib.mp.task

import rs.lib.mp.event.Event

/**
 * Runs its tasks one after another, in the order they were added; a task added while the queue runs
 * joins its end. The queue ends with the error of a task that fails, and is cancelled when one is.
 */
class TaskQueue : Task() {
    private val tasks = ArrayList<Task>()
    private var current: Task? = null

    /** The flag and the mode ("successive") are kept for callers that pass them. */
    fun add(task: Task, startNow: Boolean = false, mode: String = "successive") {
        tasks.add(task)
        if (isRunning && current == null) {
            next()
        }
    }

    override fun doStart() {
        next()
    }

    private fun next() {
        if (isFinished) return
        if (tasks.isEmpty()) {
            done()
            return
        }
        val task = tasks.removeAt(0)
        current = task
        task.onFinishSignal.add { _: Event? -> onTaskFinish(task) }
        task.start()
    }

    private fun onTaskFinish(task: Task) {
        if (current !== task) return
        current = null
        val error = task.error
        when {
            error != null -> errorFinish(error)
            task.isCancelled -> cancel()
            else -> next()
        }
    }

    override fun doCancel() {
        val task = current
        current = null
        tasks.clear()
        task?.cancel()
    }
}
