package rs.lib.mp.android.gl

/**
 * A 2D vector stored in [data], the array handed to GL. Operations return new vectors, except
 * [normalize].
 */
class Vector2(x: Float = 0f, y: Float = 0f) {
    @JvmField
    val data = floatArrayOf(x, y)

    var x: Float
        get() = data[0]
        set(value) {
            data[0] = value
        }

    var y: Float
        get() = data[1]
        set(value) {
            data[1] = value
        }

    /** Turned by the angle in degrees, counter-clockwise. */
    fun rotate(degrees: Float): Vector2 {
        val a = Math.toRadians(degrees.toDouble())
        val c = Math.cos(a).toFloat()
        val s = Math.sin(a).toFloat()
        return Vector2(x * c - y * s, x * s + y * c)
    }

    fun add(v: Vector2) = Vector2(x + v.x, y + v.y)

    fun subtract(v: Vector2) = Vector2(x - v.x, y - v.y)

    fun multiply(s: Float) = Vector2(x * s, y * s)

    fun scale(s: Float) = multiply(s)

    fun dot(v: Vector2): Float = x * v.x + y * v.y

    fun normalize() {
        val len = Math.sqrt((x * x + y * y).toDouble()).toFloat()
        if (len > 0f) {
            x /= len
            y /= len
        }
    }
}
