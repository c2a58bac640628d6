package yo.activity

import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * Emits [count] symbols of the UI atlas (by name) at a time in a rectangle, each living [duration]
 * ms, scaled between the minimum and maximum scale and drawn at the symbol alpha.
 */
class SymbolEmitter(val context: LandscapeContext) {
    private var symbolName = ""
    private var x = 0f
    private var y = 0f
    private var width = 0f
    private var height = 0f
    private var minScale = 1f
    private var maxScale = 1f
    private var symbolAlpha = 1f
    private var duration = 0L
    private var count = 0

    fun setSymbolName(value: String) { symbolName = value }
    fun getSymbolName(): String = symbolName
    fun setX(value: Float) { x = value }
    fun getX(): Float = x
    fun setY(value: Float) { y = value }
    fun getY(): Float = y
    fun setWidth(value: Float) { width = value }
    fun getWidth(): Float = width
    fun setHeight(value: Float) { height = value }
    fun getHeight(): Float = height
    fun setMinScale(value: Float) { minScale = value }
    fun getMinScale(): Float = minScale
    fun setMaxScale(value: Float) { maxScale = value }
    fun getMaxScale(): Float = maxScale
    fun setSymbolAlpha(value: Float) { symbolAlpha = value }
    fun getSymbolAlpha(): Float = symbolAlpha
    fun setDuration(value: Long) { duration = value }
    fun setCount(value: Int) { count = value }
}
