package yo.lib.gl.stage.landscape.photo

import rs.lib.android.pixi.Texture
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Sprite
import yo.lib.gl.stage.landscape.DepthInfo
import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * The photo of a photo landscape with its depth and parallax maps. Parallax moves the picture by
 * [setParallaxOffset], less the nearer [parallaxFocus] (0 near .. 1 far) is to the far plane, times
 * the depth scale; [setParallaxRadius] is the largest shift the animation reaches.
 */
class PhotoSprite(
    val renderer: Renderer?,
    val context: LandscapeContext,
    val depthInfo: DepthInfo?,
    photoTexture: Texture?,
    val depthTexture: Texture?,
    val parallaxTexture: Texture?
) : Sprite(photoTexture) {
    var parallaxQuality = -1
    var parallaxFocus = 0f
    val parallaxOffset = Point()
    val parallaxRadius = Point()
    private val shiftedTransform = FloatArray(6)

    init {
        name = "photo"
    }

    fun setParallaxOffset(x: Float, y: Float) {
        parallaxOffset.x = x
        parallaxOffset.y = y
    }

    fun setParallaxRadius(x: Float, y: Float) {
        parallaxRadius.x = x
        parallaxRadius.y = y
    }

    /** The shift the picture is drawn with, in its own pixels. */
    fun getParallaxShift(out: Point): Point {
        val k = (1f - parallaxFocus) * (depthInfo?.scale ?: 1f)
        out.x = parallaxOffset.x * k
        out.y = parallaxOffset.y * k
        return out
    }

    override fun doRender(transform: FloatArray) {
        val shift = getParallaxShift(Point())
        val t = shiftedTransform
        System.arraycopy(transform, 0, t, 0, 6)
        t[4] += t[0] * shift.x + t[2] * shift.y
        t[5] += t[1] * shift.x + t[3] * shift.y
        super.doRender(t)
    }
}
