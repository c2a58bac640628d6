package rs.lib.android.bitmap

import android.graphics.Bitmap
import java.nio.ByteBuffer

/**
 * Pixels held either as an Android [bitmap] (any colour format) or as a [buffer] of one byte a pixel
 * (a grey map, row after row).
 */
class RsAndroidBitmap private constructor(
    val bitmap: Bitmap?,
    val buffer: ByteBuffer?,
    override val width: Int,
    override val height: Int
) : RsBitmap {
    constructor(bitmap: Bitmap) : this(bitmap, null, bitmap.width, bitmap.height)

    constructor(buffer: ByteBuffer, width: Int, height: Int) : this(null, buffer, width, height)

    fun recycle() {
        bitmap?.recycle()
    }
}
