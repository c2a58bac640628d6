package rs.lib.android.bitmap

/** Decoded pixels of a texture before they go to GL. */
interface RsBitmap {
    val width: Int
    val height: Int
}
