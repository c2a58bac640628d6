package rs.lib.gl

import rs.lib.mp.pixi.DisplayObject

/**
 * Stands for a display object drawn into a texture at a scale, so effects can sample it; [target]
 * is what it draws.
 */
open class ScreenTextureObject : DisplayObject() {
    var target: DisplayObject? = null
        private set

    @JvmName("setTargetObject")
    fun setTarget(value: DisplayObject?) {
        target = value
    }
}
