/*
 * A mutable 2D point; set and copy both overwrite x and y in place.
 */
package rs.lib.mp.pixi

class Point @JvmOverloads constructor(@JvmField var x: Float = 0f, @JvmField var y: Float = 0f) {
    fun set(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    /** Sets both coordinates, like [set]. */
    fun copy(x: Float, y: Float) = set(x, y)

    override fun toString() = "Point($x, $y)"
}
