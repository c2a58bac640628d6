package yo.lib.gl.stage.landscape.parts

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.task.Task
import rs.lib.mp.time.Ticker
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * A part drawn with the shape "landscape/share/<shapeName>" (an atlas whose region is named as the
 * shape), loaded with the landscape. While the part is attached and the landscape plays, [doTick]
 * runs every frame with the milliseconds since the last one. Without a path the part's own
 * container is named as the shape.
 */
abstract class ShapePart(
    path: String?,
    anchor: String?,
    private val shapeName: String
) : LandscapePart(path ?: shapeName, anchor) {
    private var atlasTask: TextureAtlasLoadTask? = null
    private val ticker = Ticker(FRAME_MS, 0)
    private val shapes = ArrayList<DisplayObject>()
    private var isContentAdded = false

    init {
        ticker.onTick.add { doTick(ticker.delta) }
    }

    override fun doCreatePreloadTask(): Task? {
        val task = TextureAtlasLoadTask(renderer, "landscape/share/$shapeName", 0)
        atlasTask = task
        return task
    }

    /**
     * A new sprite of the shape, its origin at the middle of its bottom edge; the part removes it
     * on detach.
     */
    fun createShape(): DisplayObject {
        val box = DisplayObjectContainer()
        box.name = shapeName
        shapes.add(box)
        val atlas = atlasTask?.atlas ?: return box
        val sprite = atlas.createSprite(shapeName)
        sprite.x = -sprite.getWidth() / 2
        sprite.y = -sprite.getHeight()
        box.addChild(sprite)
        return box
    }

    override fun doAttach() {
        isContentAdded = false
        addContent()
        updateTicker()
    }

    override fun doLayout() {
        addContent()
    }

    /** Content goes in once the view has its size. */
    private fun addContent() {
        if (isContentAdded || viewWidth <= 0) return
        isContentAdded = true
        doAddContent()
    }

    override fun doDetach() {
        ticker.pause()
        for (shape in shapes) {
            shape.parent?.removeChild(shape)
            shape.dispose()
        }
        shapes.clear()
    }

    override fun doPlay(value: Boolean) {
        updateTicker()
    }

    override fun doDispose() {
        ticker.pause()
    }

    private fun updateTicker() {
        if (isAttached && isPlay()) ticker.resume() else ticker.pause()
    }

    /** Adds the part's shapes to its container, on each attach once the view has its size. */
    protected open fun doAddContent() {}

    protected open fun doTick(delta: Long) {}

    /** Width of the landscape in pixels. */
    protected val viewWidth: Float
        get() = view.getWidth().toFloat()

    companion object {
        const val FRAME_MS = 33L
    }
}
