package yo.valdero.core

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import yo.host.Host
import yo.host.ui.landscape.LandscapeStorage
import java.io.File
import java.io.FileOutputStream

/**
 * Saves a photo landscape into its folder: photo.jpg, mask.png (when the photo has one) and
 * manifest.json. With a name, the landscape is new and gets the folder of that name in the user's
 * landscape folder; without one, it is saved in place, in its own folder. The files are written on a
 * background thread into a staging folder and moved into place when the task finishes; a cancelled
 * save leaves the landscape's folder as it was. removeSource deletes the source picture file after
 * the save.
 */
class SaveLandscapeTask(private val photoData: PhotoData, private val name: String?) : Task() {
    @JvmField
    var removeSource = false

    @Volatile
    private var stopped = false

    override fun doStart() {
        val folder = if (name != null) {
            Host.geti().landscapeManager.storage.getFolder(LandscapeStorage.FolderType.MY)?.let { File(it, name) }
        } else {
            photoData.landscapeInfo.localPath?.let { File(it) }
        }
        if (folder == null) {
            errorFinish(RsError("storage", "No folder to save the landscape in"))
            return
        }
        val staging = File(folder.parentFile, ".${folder.name}.saving")
        val photo = photoData.photo
        val mask = photoData.mask
        val manifest = photoData.landscapeInfo.manifest.toJson()
        val handler = Handler(Looper.myLooper()!!)
        Thread {
            val error = try {
                staging.deleteRecursively()
                check(staging.mkdirs()) { "Can not make $staging" }
                write(File(staging, "photo.jpg")) { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                if (mask != null) write(File(staging, "mask.png")) { mask.compress(Bitmap.CompressFormat.PNG, 100, it) }
                write(File(staging, "manifest.json")) { it.write(manifest.toByteArray()); true }
                null
            } catch (e: Exception) {
                e
            }
            handler.post { onWritten(staging, folder, error) }
        }.start()
    }

    private fun write(file: File, body: (FileOutputStream) -> Boolean) {
        if (stopped) return
        FileOutputStream(file).use { check(body(it)) { "Can not write $file" } }
    }

    private fun onWritten(staging: File, folder: File, error: Exception?) {
        if (isFinished || error != null) {
            staging.deleteRecursively()
            if (error != null) errorFinish(RsError("save", error.message ?: error.toString()))
            return
        }
        folder.mkdirs()
        staging.listFiles()?.forEach { it.renameTo(File(folder, it.name)) }
        staging.delete()
        photoData.landscapeInfo.localPath = folder.path
        if (removeSource) {
            photoData.photoUri?.path?.let { File(it).delete() }
        }
        done()
    }

    override fun doCancel() {
        stopped = true
    }
}
