package yo.host.ui.landscape.card

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import rs.android.download.DownloadTask
import rs.lib.mp.AppContext
import rs.lib.mp.Log
import rs.lib.mp.Threads
import rs.lib.mp.event.Signal
import yo.host.ui.landscape.view.LandscapeItem
import yo.lib.gl.stage.landscape.photo.PhotoLandscape
import yo.lib.mp.model.landscape.RemoteLandscapeFiles
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Loads the cover of a card's landscape. The landscape's local folder (`landscape/<id>` in the app's
 * files; a remote landscape's is [RemoteLandscapeFiles.dir] of its short id) holds `cover.png` and
 * `thumbnail.png`; when the cover is there it is the cached result, else it is downloaded from the server
 * ([RemoteLandscapeFiles.fileUri]: `<server>/landscape/<id or short id>/cover.png`), kept in the folder
 * with a thumbnail made from it, and reported fresh. The thumbnail goes to [onThumbnailLoaded] before the
 * cover is reported.
 */
class CoverViewModel : ViewModel() {
    val loading = MutableLiveData(false)
    val onCoverLoaded = Signal<CoverLoadResult?>()
    var onThumbnailLoaded: ((Bitmap) -> Unit)? = null
    var landscapeItem: LandscapeItem? = null
    private var generation = 0

    fun loadCover() {
        val landscapeId = checkNotNull(landscapeItem).landscapeId
        val remote = PhotoLandscape.isRemote(landscapeId)
        val id = if (remote) PhotoLandscape.parseShortId(landscapeId) else URLEncoder.encode(landscapeId, "UTF-8")
        val dir = if (remote) File(RemoteLandscapeFiles.dir(id)) else File(AppContext.getContext().filesDir, "landscape/$id")
        val coverFile = File(dir, "cover.png")
        loading.value = true
        val load = ++generation
        if (coverFile.isFile) {
            readCover(load, dir, true)
            return
        }
        val task = DownloadTask(RemoteLandscapeFiles.fileUri(id, "cover.png"), dir)
        task.onFinishCallbackFun = {
            task.error?.let { Log.warning("CoverViewModel: cover of $id not loaded: ${it.details}") }
            readCover(load, dir, false)
        }
        task.start()
    }

    /** Reads the cover (making its thumbnail when missing) off the main thread and reports both. */
    private fun readCover(load: Int, dir: File, cached: Boolean) {
        thread(name = "CoverLoad") {
            val coverFile = File(dir, "cover.png")
            val thumbnailFile = File(dir, "thumbnail.png")
            var cover: Bitmap? = null
            var thumbnail: Bitmap? = null
            try {
                cover = decode(coverFile)
                if (cover != null && !thumbnailFile.isFile) {
                    val small = Bitmap.createScaledBitmap(cover, maxOf(1, cover.width / 8), maxOf(1, cover.height / 8), true)
                    FileOutputStream(thumbnailFile).use { small.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                thumbnail = decode(thumbnailFile)
            } catch (e: IOException) {
                Log.warning("CoverViewModel: cover in $dir not read: $e")
            }
            Threads.getMain().post {
                if (load == generation) {
                    thumbnail?.let { onThumbnailLoaded?.invoke(it) }
                    loading.value = false
                    onCoverLoaded.dispatch(CoverLoadResult(cover, cached))
                }
            }
        }
    }

    private fun decode(file: File): Bitmap? {
        if (!file.isFile) {
            return null
        }
        val bytes = file.readBytes()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** Results of a load still running are dropped. */
    fun dispose() {
        generation++
        loading.value = false
    }

    override fun onCleared() {
        dispose()
    }
}
