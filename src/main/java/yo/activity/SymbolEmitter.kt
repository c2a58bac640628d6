package yo.activity

import lib.gl.engine.core.root.EngineRoot
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import yo.lib.mp.gl.landscape.context.LandscapeContext

/**
 * Emits [count] symbols of the UI atlas (by name) at a time in a rectangle, each living [duration]
 * ms, scaled between the minimum and maximum scale and drawn at the symbol alpha. The rectangle is
 * this object's x, y and size; while it is on the stage, a symbol whose time is up makes way for a
 * new one, on the landscape context's ticker.
 */
class SymbolEmitter(val context: LandscapeContext) : Container() {
    private var symbolName = ""
    private var width = 0f
    private var height = 0f
    private var minScale = 1f
    private var maxScale = 1f
    private var symbolAlpha = 1f
    private var duration = 0L
    private var count = 0
    /** The symbols shown, with the ms each has lived. */
    private val ages = HashMap<DisplayObject, Long>()
    private val onTick: (Event) -> Unit = { tick(context.ticker.delta) }

    fun setSymbolName(value: String) { symbolName = value }
    fun getSymbolName(): String = symbolName
    @JvmName("setRectX")
    fun setX(value: Float) { x = value }
    @JvmName("setRectY")
    fun setY(value: Float) { y = value }
    fun setWidth(value: Float) { width = value }
    fun getWidth(): Float = width
    fun setHeight(value: Float) { height = value }
    fun getHeight(): Float = height
    fun setMinScale(value: Float) { minScale = value }
    fun getMinScale(): Float = minScale
    fun setMaxScale(value: Float) { maxScale = value }
    fun setSymbolAlpha(value: Float) { symbolAlpha = value }
    fun setDuration(value: Long) { duration = value }
    fun setCount(value: Int) { count = value }

    override fun doStageAdded() {
        context.ticker.onTick.add(onTick)
    }

    override fun doStageRemoved() {
        context.ticker.onTick.remove(onTick)
        for (symbol in ages.keys) removeSymbol(symbol)
        ages.clear()
    }

    private fun tick(delta: Long) {
        for ((symbol, age) in ages.entries.toList()) {
            if (age + delta < duration) {
                ages[symbol] = age + delta
            } else {
                ages.remove(symbol)
                removeSymbol(symbol)
            }
        }
        val spriteTree = checkNotNull(EngineRoot.getInstance().coreTexturesRepo.getUiAtlas().spriteTree)
        while (ages.size < count) {
            val symbol = spriteTree.createDisplayObject(symbolName)
            symbol.x = Math.random().toFloat() * width
            symbol.y = Math.random().toFloat() * height
            symbol.scale = minScale + Math.random().toFloat() * (maxScale - minScale)
            symbol.alpha = symbolAlpha
            addChild(symbol)
            ages[symbol] = 0L
        }
    }

    private fun removeSymbol(symbol: DisplayObject) {
        removeChild(symbol)
        symbol.dispose()
    }
}
