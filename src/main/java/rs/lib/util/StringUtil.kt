/*
 * Null-aware string equality: two nulls are equal, and null never equals text.
 */
package rs.lib.util

object StringUtil {
    @JvmStatic
    fun isEqual(a: String?, b: String?): Boolean = a == b
}
