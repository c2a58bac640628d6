package rs.lib.mp.color.gradient

/** A gradient stop: rgb [color] with [alpha] at [ratio] on a 0-255 scale. */
class DrawGradientData(@JvmField var color: Int, @JvmField var ratio: Float, @JvmField var alpha: Float)
