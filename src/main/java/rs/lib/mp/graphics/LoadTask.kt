package rs.lib.mp.graphics

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileNotFoundException
import rs.lib.mp.task.BackgroundTask

/**
 * Loads pictures off the calling thread (see [BackgroundTask]); a missing or unreadable file ends it
 * with an error.
 */
abstract class LoadTask : BackgroundTask() {
    /** Decodes [file] at 1/[sampleSize] of its size, as ARGB_8888. */
    protected fun decodeFile(file: File, sampleSize: Int): Bitmap {
        if (!file.isFile) throw FileNotFoundException(file.path)
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        options.inMutable = true
        return BitmapFactory.decodeFile(file.path, options) ?: throw IllegalStateException("can't decode $file")
    }
}
