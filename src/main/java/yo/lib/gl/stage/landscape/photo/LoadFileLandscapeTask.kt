package yo.lib.gl.stage.landscape.photo

import android.graphics.Bitmap
import java.io.File
import rs.lib.mp.graphics.LoadTask
import yo.lib.gl.stage.landscape.LandscapeViewInfo

/**
 * Loads the picture and the sky mask of a view from the landscape's folder as they are stored
 * (photo.jpg, mask.png; the mask may be missing), for editing. The bitmaps belong to the caller.
 */
class LoadFileLandscapeTask @JvmOverloads constructor(
    val viewInfo: LandscapeViewInfo,
    private val loadPicture: Boolean = true,
    private val loadMask: Boolean = true
) : LoadTask() {
    var pictureBitmap: Bitmap? = null
        private set
    var maskBitmap: Bitmap? = null
        private set

    override fun doBackground() {
        val dir = viewInfo.landscapeInfo.localPath ?: throw IllegalStateException("landscape has no local folder")
        val prefix = if (viewInfo.id != null) viewInfo.id + "_" else ""
        if (loadPicture) pictureBitmap = decodeFile(File(dir, prefix + PhotoTextureLoadTask.PHOTO_FILE_NAME), 1)
        val maskFile = File(dir, prefix + PhotoTextureLoadTask.MASK_FILE_NAME)
        if (loadMask && maskFile.isFile) maskBitmap = decodeFile(maskFile, 1)
    }
}
