package rs.lib.mp.pixi

import rs.lib.android.pixi.Texture

/**
 * The textures a renderer holds.
 */
open class Textures(private val renderer: Renderer) {
    private val items = ArrayList<Texture>()
    private var filter = 0

    fun items(): MutableList<Texture> = items

    fun renderer(): Renderer = renderer

    /** The render thread, where GL textures are made: `thread.post { }` runs before the next frame. */
    val thread: Renderer
        get() = renderer

    fun setFilter(value: Int) {
        filter = value
    }

    /** Bytes of the textures now in GL memory, at 4 bytes a pixel. */
    fun usedMemoryBytes(): Long {
        var sum = 0L
        for (t in ArrayList(items)) {
            if (t.id != -1) sum += t.width.toLong() * t.height * 4
        }
        return sum
    }
}
