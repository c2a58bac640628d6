/*
 * Makes a new TextureLoadTask for a renderer and a path, unstarted.
 */
package rs.lib.mp.pixi

object TaskFactory {
    @JvmStatic
    fun create(renderer: Renderer, path: String): TextureLoadTask = TextureLoadTask(renderer, path)
}
