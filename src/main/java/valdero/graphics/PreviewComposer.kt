package valdero.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import yo.lib.gl.stage.landscape.LandscapeInfo

/**
 * Makes the editor's preview of a photo landscape: the photo with its sky cut out by the mask (land
 * opaque, sky transparent), so the landscape's sky shows behind it. A landscape that wants no sky
 * keeps the whole photo.
 */
object PreviewComposer {
    @JvmStatic
    fun compose(info: LandscapeInfo, photo: Bitmap, mask: Bitmap): Bitmap {
        val result = photo.copy(Bitmap.Config.ARGB_8888, true)
        if (!info.getManifest().getDefaultView().wantSky()) return result
        val canvas = Canvas(result)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(mask, Rect(0, 0, mask.width, mask.height), Rect(0, 0, result.width, result.height), paint)
        return result
    }
}
