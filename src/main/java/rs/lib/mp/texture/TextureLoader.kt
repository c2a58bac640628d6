/*
 * Returns a new TextureLoadTask through TaskFactory; the caller must start it.
 */
package rs.lib.mp.texture

import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.TaskFactory
import rs.lib.mp.pixi.TextureLoadTask

object TextureLoader {
    fun load(renderer: Renderer, path: String): TextureLoadTask = TaskFactory.create(renderer, path)
}
