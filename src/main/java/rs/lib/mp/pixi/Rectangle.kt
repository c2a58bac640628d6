/*
 * A mutable rectangle from its top-left corner and size; right and bottom are recomputed from them
 * on each read.
 */
package rs.lib.mp.pixi

class Rectangle @JvmOverloads constructor(
    @JvmField var x: Float = 0f,
    @JvmField var y: Float = 0f,
    @JvmField var width: Float = 0f,
    @JvmField var height: Float = 0f
) {
    val right: Float
        get() = x + width

    val bottom: Float
        get() = y + height

    override fun toString() = "Rectangle($x, $y, $width, $height)"
}
