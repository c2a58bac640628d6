package yo.lib.mp.gl.core

import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.TextureAtlas
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.task.Task

/**
 * The GL library's shared parts: the textures every landscape uses.
 */
class GlLibrary private constructor() {
    val coreTexturesRepo = CoreTexturesRepo()

    /** The landscapes' shared texture atlas (assets landscape/share/landscape_share). */
    class CoreTexturesRepo {
        var atlas: TextureAtlas? = null
            private set

        fun createLoadTask(renderer: Renderer): Task {
            val task = TextureAtlasLoadTask(renderer, "landscape/share/landscape_share", 4)
            task.onFinishCallbackFun = { if (task.isSuccess()) atlas = task.atlas }
            return task
        }
    }

    companion object {
        private val instance by lazy { GlLibrary() }

        @JvmStatic
        fun get(): GlLibrary = instance
    }
}
