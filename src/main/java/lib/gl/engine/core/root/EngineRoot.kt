package lib.gl.engine.core.root

import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.SpriteTree
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.task.Task

/** The engine's shared parts: the core textures every screen draws with. */
class EngineRoot private constructor() {
    val coreTexturesRepo = CoreTexturesRepo()

    companion object {
        private val instance = EngineRoot()

        @JvmStatic
        fun getInstance(): EngineRoot = instance
    }
}

/** The core textures: the UI atlas (assets ui/ui.png with its regions in ui/ui.txt). */
class CoreTexturesRepo {
    private val uiAtlas = UiAtlas()

    fun getUiAtlas(): UiAtlas = uiAtlas

    /** Loads the UI atlas for [renderer]; its sprite tree is set when the task finishes. */
    fun createLoadTask(renderer: Renderer): Task {
        val task = TextureAtlasLoadTask(renderer, "ui/ui", 0)
        task.onFinishCallbackFun = {
            val atlas = task.atlas
            if (task.isSuccess && atlas != null) uiAtlas.spriteTree = SpriteTree(atlas, "")
        }
        return task
    }
}

class UiAtlas {
    /** Null until the atlas is loaded. */
    var spriteTree: SpriteTree? = null
}
