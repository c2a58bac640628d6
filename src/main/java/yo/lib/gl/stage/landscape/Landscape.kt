package yo.lib.gl.stage.landscape

import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.TaskGroup
import rs.lib.mp.task.ThreadTask
import yo.lib.mp.gl.landscape.context.LandscapeContext

/** The landscape every concrete landscape extends: an [MpLandscape] with its part tree and view. */
open class Landscape : MpLandscape() {
    /**
     * Inits this landscape for [info] and makes its preload task (not started). When [createInfoLoadTask]
     * gives a task, init and preload run after it on this landscape's thread, even when it failed.
     */
    fun createLoadTask(context: LandscapeContext, info: LandscapeInfo): Task {
        val load = TaskBuilder {
            init(context, info)
            createPreloadTask()
        }
        val infoLoad = createInfoLoadTask(info) ?: return load.build()
        val group = TaskGroup()
        group.add(infoLoad, true)
        group.add(ThreadTask(threadController, load), false, TaskGroup.SUCCESSIVE)
        return group
    }

    /** A task fetching files that init reads (a remote photo landscape's manifest), or null. */
    protected open fun createInfoLoadTask(info: LandscapeInfo): Task? = null
}
