/*
 * Holds a colour and a size for a display object and reports that size as its content size. The
 * setters only store values.
 */
package shared.core.gl

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point

/** A box of one colour (0xRRGGBB) and a size. */
open class ColorBox : DisplayObject() {
    private var color = 0
    var width = 0f
    var height = 0f

    fun getColor(): Int = color

    fun setColor(color: Int) {
        this.color = color
    }

    fun setSize(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    override fun contentSize(): Point = Point(width, height)
}
