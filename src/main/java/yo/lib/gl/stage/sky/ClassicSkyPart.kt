package yo.lib.gl.stage.sky

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.pixi.TextureLoadTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.texture.SkyAtlasLoadTask
import rs.lib.mp.texture.TextureLoader
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * The part that holds a [ClassicSky] in a landscape view: it preloads the sky atlas and the overcast
 * texture, makes the sky as its display object, and keeps the sky model at the view's width and
 * horizon.
 */
class ClassicSkyPart(path: String) : LandscapePart(path) {
    private lateinit var atlasTask: TextureAtlasLoadTask
    private lateinit var overcastTask: TextureLoadTask
    private var sky: ClassicSky? = null

    fun getSkyView(): ClassicSky = checkNotNull(sky) { "sky not created" }

    override fun doCreatePreloadTask(): Task {
        val task = CompositeTask()
        task.setName("ClassicSkyPart.preload")
        atlasTask = SkyAtlasLoadTask(renderer, "landscape/sky/sky", 4)
        task.add(atlasTask)
        overcastTask = TextureLoader.load(renderer, "landscape/sky/oc1.png").also { it.filter = 34 }
        task.add(overcastTask)
        return task
    }

    override fun doCreateDob(): DisplayObject {
        val sky = ClassicSky(context, atlasTask, overcastTask)
        sky.init()
        this.sky = sky
        return sky
    }

    override fun doLayout() {
        val sky = sky ?: return
        val s = view.vectorScale
        sky.model.setSize(view.width / s, view.skyHorizonLevel / s, s)
        sky.model.setHorizonY(view.skyHorizonLevel / s)
    }

    override fun doPlay(value: Boolean) {
        sky?.setPlay(value)
    }

    override fun doDispose() {
        sky?.dispose()
        sky = null
    }
}
