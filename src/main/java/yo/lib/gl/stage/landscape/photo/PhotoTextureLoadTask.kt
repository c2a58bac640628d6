package yo.lib.gl.stage.landscape.photo

import android.graphics.Bitmap
import java.io.File
import java.nio.ByteBuffer
import rs.lib.android.bitmap.RsAndroidBitmap
import rs.lib.android.pixi.Texture
import rs.lib.mp.graphics.LoadTask
import yo.lib.gl.stage.landscape.LandscapeViewInfo

/**
 * Loads a view's photo (photo.jpg) and sky mask (mask.png, optional; land opaque, sky transparent)
 * from the landscape's folder. The mask becomes the photo's alpha, so the sky shows through, and,
 * when [createMaskBitmap8] is set, an 8-bit [maskBitmap8] for land-point lookups. File names carry the
 * view id as a prefix when the view has one ("<id>_photo.jpg").
 */
class PhotoTextureLoadTask private constructor(
    private val texture: Texture,
    private val info: LandscapeViewInfo,
    private val cleanAlphaForFirstPixelRow: Boolean
) : LoadTask() {
    @Volatile
    var createMaskBitmap8 = false

    var maskBitmap8: Bitmap? = null
        private set

    init {
        name = "PhotoTextureLoadTask, landscape=" + info.landscapeInfo.id
    }

    override fun doBackground() {
        val dir = info.landscapeInfo.localPath ?: throw IllegalStateException("landscape has no local folder")
        val prefix = if (info.id != null) info.id + "_" else ""
        var sampleSize = texture.sampleSize
        var photo = decodeFile(File(dir, prefix + PHOTO_FILE_NAME), sampleSize)
        while (maxOf(photo.width, photo.height) > MAX_TEXTURE_SIZE) {
            photo.recycle()
            sampleSize *= 2
            photo = decodeFile(File(dir, prefix + PHOTO_FILE_NAME), sampleSize)
        }
        val maskFile = File(dir, prefix + MASK_FILE_NAME)
        var mask8: Bitmap? = null
        if (maskFile.isFile) {
            val w = photo.width
            val h = photo.height
            var mask = decodeFile(maskFile, 1)
            if (mask.width != w || mask.height != h) {
                val scaled = Bitmap.createScaledBitmap(mask, w, h, true)
                mask.recycle()
                mask = scaled
            }
            val maskPixels = IntArray(w * h)
            mask.getPixels(maskPixels, 0, w, 0, 0, w, h)
            mask.recycle()
            val pixels = IntArray(w * h)
            photo.getPixels(pixels, 0, w, 0, 0, w, h)
            val alpha = ByteBuffer.allocate(w * h)
            for (i in pixels.indices) {
                var a = maskPixels[i] ushr 24
                // The top row is left transparent, so the sky shows along the photo's upper edge.
                if (cleanAlphaForFirstPixelRow && i < w) a = 0
                pixels[i] = (pixels[i] and 0xffffff) or (a shl 24)
                alpha.put(a.toByte())
            }
            photo.setHasAlpha(true)
            photo.setPixels(pixels, 0, w, 0, 0, w, h)
            if (createMaskBitmap8) {
                alpha.position(0)
                mask8 = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8)
                mask8.copyPixelsFromBuffer(alpha)
            }
        }
        if (texture.isDisposed || isCancelled) {
            photo.recycle()
            mask8?.recycle()
            return
        }
        maskBitmap8 = mask8
        texture.sampleSize = sampleSize
        texture.bitmap = RsAndroidBitmap(photo)
    }

    class Builder(private val texture: Texture, private val info: LandscapeViewInfo) : Texture.LoadTaskBuilder {
        @JvmField
        var cleanAlphaForFirstPixelRow = false

        override fun create(): rs.lib.mp.task.Task = PhotoTextureLoadTask(texture, info, cleanAlphaForFirstPixelRow)
    }

    companion object {
        const val PHOTO_FILE_NAME = "photo.jpg"
        const val MASK_FILE_NAME = "mask.png"
        private const val MAX_TEXTURE_SIZE = 4096
    }
}
