package rs.lib.mp

/** The name Java landscapes use for [Range]. */
class FloatRange(start: Float, end: Float) : Range(start, end)
