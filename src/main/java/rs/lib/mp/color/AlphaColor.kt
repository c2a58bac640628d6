package rs.lib.mp.color

/** An rgb colour with a separate alpha. */
class AlphaColor @JvmOverloads constructor(@JvmField var color: Int = 0, @JvmField var alpha: Float = 1f)
