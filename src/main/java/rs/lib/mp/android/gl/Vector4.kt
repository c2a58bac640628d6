package rs.lib.mp.android.gl

/**
 * A 4D vector stored in [data], the array handed to GL. Operations return new vectors, except
 * [set] and [copy].
 */
class Vector4(x: Float, y: Float, z: Float, w: Float) {
    @JvmField
    val data = floatArrayOf(x, y, z, w)

    constructor() : this(0f, 0f, 0f, 0f)

    constructor(value: Float) : this(value, value, value, value)

    constructor(color: Color, w: Float) : this(color.r, color.g, color.b, w)

    constructor(a: Vector2, b: Vector2) : this(a.x, a.y, b.x, b.y)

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

    var z: Float
        get() = data[2]
        set(value) {
            data[2] = value
        }

    var w: Float
        get() = data[3]
        set(value) {
            data[3] = value
        }

    operator fun get(i: Int): Float = data[i]

    operator fun set(i: Int, value: Float) {
        data[i] = value
    }

    /** Takes the colour into x, y, z; w is kept. */
    fun copy(color: Color) {
        x = color.r
        y = color.g
        z = color.b
    }

    fun toColor() = Color(x, y, z)

    fun scale(s: Float) = Vector4(x * s, y * s, z * s, w * s)

    fun subtract(s: Float) = Vector4(x - s, y - s, z - s, w - s)

    fun add(v: Vector4) = Vector4(x + v.x, y + v.y, z + v.z, w + v.w)

    fun toFloatArray(): FloatArray = data.copyOf()

    companion object {
        /** The 2x2 rotation matrix of the angle in degrees, column by column. */
        @JvmStatic
        fun fromAngle(degrees: Float): Vector4 {
            val a = Math.toRadians(degrees.toDouble())
            val c = Math.cos(a).toFloat()
            val s = Math.sin(a).toFloat()
            return Vector4(c, s, -s, c)
        }
    }
}
