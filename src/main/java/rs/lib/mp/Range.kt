package rs.lib.mp

/** A closed range of floats from [start] to [end]. */
open class Range(@JvmField var start: Float, @JvmField var end: Float) {
    /** The value at fraction [t] (0 gives start, 1 gives end). */
    fun interpolate(t: Float): Float = start + (end - start) * t

    /** A random value inside the range. */
    fun random(): Float = interpolate(Math.random().toFloat())

    override fun toString(): String = "[$start, $end]"
}
