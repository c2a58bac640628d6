package rs.lib.mp.util

import rs.lib.mp.Range

object RandomUtil {
    /** A random value inside the range. */
    @JvmStatic
    fun random(range: Range): Float = range.random()
}
