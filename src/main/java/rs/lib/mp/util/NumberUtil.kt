/*
 * Compares two ints by value, as a static helper callable from Java.
 */
package rs.lib.mp.util

object NumberUtil {
    @JvmStatic
    fun equal(a: Int, b: Int): Boolean = a == b
}
