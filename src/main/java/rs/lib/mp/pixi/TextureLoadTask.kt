/*
 * Makes a Texture for the path with the set filter, and ends the way the texture's own load task
 * ends.
 */
package rs.lib.mp.pixi

import rs.lib.android.pixi.Texture
import rs.lib.mp.task.Task

/** Loads one texture from a path in the assets. */
open class TextureLoadTask(val renderer: Renderer, val path: String) : Task() {
    /**
     * doStart reads this when it makes the Texture, so set it before start().
     */
    var filter: Int = 0
    var texture: Texture? = null
        private set

    init {
        name = "TextureLoadTask, path=$path"
    }

    override fun doStart() {
        val texture = Texture(renderer.textures, path, filter)
        // Set before the load ends, so it is non-null even after a failed load.
        this.texture = texture
        val load = checkNotNull(texture.loadTaskBuilder).create()
        load.onFinishCallbackFun = {
            val error = load.error
            when {
                error != null -> errorFinish(error)
                load.isCancelled -> cancel()
                else -> done()
            }
        }
        load.start()
    }
}
