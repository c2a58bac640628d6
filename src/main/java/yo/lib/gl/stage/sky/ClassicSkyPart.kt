package yo.lib.gl.stage.sky

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.mp.gl.core.GlLibrary

/**
 * The part that holds a [ClassicSky] in a landscape view: its preload waits for the core texture
 * repository (loaded once for the renderer), whose sky atlas and overcast texture the sky is made
 * with; it keeps the sky's model laid out as the view's sky model.
 */
class ClassicSkyPart(path: String) : LandscapePart(path) {
    private var sky: ClassicSky? = null

    fun getSkyView(): ClassicSky = checkNotNull(sky) { "sky not created" }

    override fun doCreatePreloadTask(): Task {
        val task = CompositeTask()
        task.setName("ClassicSkyPart.preload")
        task.add(GlLibrary.get().coreTexturesRepo.createLoadTask(renderer))
        return task
    }

    override fun doCreateDob(): DisplayObject {
        val repo = GlLibrary.get().coreTexturesRepo
        val sky = ClassicSky(context, repo.skyAtlasTask, repo.overcastTextureTask)
        sky.init()
        this.sky = sky
        return sky
    }

    override fun doLayout() {
        val sky = sky ?: return
        val model = view.skyModel
        sky.model.setSize(model.width, model.height, model.scale)
        sky.model.setHorizonY(model.horizonY)
    }

    override fun doPlay(value: Boolean) {
        sky?.setPlay(value)
    }

    override fun doDispose() {
        sky?.dispose()
        sky = null
    }
}
