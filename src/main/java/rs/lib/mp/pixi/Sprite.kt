package rs.lib.mp.pixi

import rs.lib.android.pixi.Texture
import rs.lib.render.RenderSession

/**
 * Draws a texture, or the [frame] region of it, with its top-left corner at the origin.
 */
open class Sprite @JvmOverloads constructor(var texture: Texture? = null, var frame: Rectangle? = null) : DisplayObject() {
    private val frameWidth: Float
        get() = frame?.width ?: texture?.width?.toFloat() ?: 0f

    private val frameHeight: Float
        get() = frame?.height ?: texture?.height?.toFloat() ?: 0f

    /** Colour matrices of the four corners (top-left, top-right, bottom-right, bottom-left), null when none. */
    val vertexColorTransforms = arrayOfNulls<FloatArray>(4)

    fun setVertexColorTransform(vertex: Int, ct: FloatArray) {
        vertexColorTransforms[vertex] = ct.copyOf()
    }

    fun getWidth(): Float = frameWidth * scaleX

    fun getHeight(): Float = frameHeight * scaleY

    override fun contentSize(): Point = Point(frameWidth, frameHeight)

    override fun doRender(transform: FloatArray) {
        val texture = texture ?: return
        if (texture.id == -1) return
        RenderSession.current?.drawTexture(texture, frame, frameWidth, frameHeight, transform, worldAlpha, getAppliedColorTransform())
    }
}
