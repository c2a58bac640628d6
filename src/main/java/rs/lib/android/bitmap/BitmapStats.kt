/*
 * A single shared instance counts recorded bitmaps and their estimated bytes; info reports both
 * totals.
 */
package rs.lib.android.bitmap

import android.graphics.Bitmap

/** Counts the bitmaps decoded for textures. */
class BitmapStats {
    private var active = false
    private var count = 0
    private var bytes = 0L

    fun isActive(): Boolean = active

    fun setActive(value: Boolean) {
        active = value
    }

    /**
     * Counts at 4 bytes a pixel, in Long against Int overflow: 256 x 128 adds 131072.
     */
    fun record(bitmap: Bitmap) {
        count++
        bytes += bitmap.width.toLong() * bitmap.height * 4
    }

    companion object {
        private val instance = BitmapStats()

        @JvmStatic
        fun getInstance(): BitmapStats = instance

        @JvmStatic
        fun info(): String = "bitmaps=${instance.count}, bytes=${instance.bytes}"
    }
}
