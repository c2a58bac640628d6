package rs.lib.gl

import rs.lib.android.pixi.Texture
import rs.lib.mp.pixi.DisplayObject

/**
 * Stands for a display object drawn into a texture at a scale, so effects can sample it; [target]
 * is what it draws.
 */
open class ScreenTextureObject : DisplayObject() {
    var target: DisplayObject? = null
        private set

    private var texture: Texture? = null

    /** The colour, 0xAARRGGBB, the texture is cleared to before the target is drawn. */
    var clearColorArgb = 0xFF000000L
        private set

    @JvmName("setTargetObject")
    fun setTarget(value: DisplayObject?) {
        target = value
    }

    fun setClearColor(color: Long) {
        clearColorArgb = color
    }

    /** The texture the target is drawn into: the stage's size times the scale, made on the render thread at first use. */
    val renderTexture: Texture
        get() {
            texture?.let { return it }
            val stage = checkNotNull(stage)
            val w = Math.max(1, (stage.width * scale).toInt())
            val h = Math.max(1, (stage.height * scale).toInt())
            return Texture(stage.renderer.textures, w, h, 4, Texture.FILTER_LINEAR or Texture.FILTER_MIPMAP, 0).also { texture = it }
        }

    override fun doDispose() {
        texture?.dispose()
        texture = null
        super.doDispose()
    }
}
