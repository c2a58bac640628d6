/*
 * The builder's create() makes the task at its start sample size (2 unless set), and the task
 * decodes in the background, packs the red bytes row by row and gives them to texture with that
 * sample size.
 */
package yo.lib.gl.stage.landscape.photo

import java.io.File
import java.nio.ByteBuffer
import rs.lib.android.bitmap.RsAndroidBitmap
import rs.lib.android.pixi.Texture
import rs.lib.mp.graphics.LoadTask
import yo.lib.gl.stage.landscape.LandscapeInfo

/**
 * Loads a grey map of a landscape (depth, parallax or water mask) from the landscape's folder into
 * [texture] as one byte a pixel (the red channel), at 1/sampleSize of the file's size.
 */
class LandscapeGrayscaleTextureLoadTask(
    private val texture: Texture,
    private val landscapeInfo: LandscapeInfo,
    private val fileName: String,
    private val sampleSize: Int
) : LoadTask() {
    init {
        name = "LandscapeGrayscaleTextureLoadTask, $fileName"
    }

    override fun doBackground() {
        // Throws when the landscape has no local path.
        val dir = landscapeInfo.localPath ?: throw IllegalStateException("landscape has no local folder, $landscapeInfo")
        val bitmap = decodeFile(File(dir, fileName), sampleSize)
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        bitmap.recycle()
        val buffer = ByteBuffer.allocate(w * h)
        // Bits 16-23 of an ARGB pixel are red: 0xff804020 gives 0x80.
        for (c in pixels) buffer.put((c shr 16 and 0xff).toByte())
        // Rewinds so the bitmap reads from the first byte.
        buffer.position(0)
        // Checked only after decoding, so a texture disposed or a task cancelled meanwhile is left
        // untouched.
        if (texture.isDisposed || isCancelled) return
        texture.sampleSize = sampleSize
        texture.bitmap = RsAndroidBitmap(buffer, w, h)
    }

    class Builder(
        private val texture: Texture,
        private val landscapeInfo: LandscapeInfo,
        private val fileName: String
    ) : Texture.LoadTaskBuilder {
        private var startSampleSize = 2

        fun setStartSampleSize(value: Int) {
            startSampleSize = value
        }

        override fun create(): LoadTask = LandscapeGrayscaleTextureLoadTask(texture, landscapeInfo, fileName, startSampleSize)
    }
}
