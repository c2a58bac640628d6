package yo.host.ui.landscape.card

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import rs.lib.mp.AppContext
import rs.lib.mp.Log
import rs.lib.mp.Threads
import rs.lib.mp.event.Signal
import yo.host.ui.landscape.view.LandscapeItem
import yo.lib.model.repository.YoRepository
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Loads the cover of a card's landscape. The landscape's local folder (`landscape/<id>` in the app's
 * files) holds `cover.png` and `thumbnail.png`; when the cover is there it is the cached result, else it is
 * downloaded from the server (`<server>/landscape/<id>/cover.png`), kept in the folder with a thumbnail made
 * from it, and reported fresh. The thumbnail goes to [onThumbnailLoaded] before the cover is reported.
 */
class CoverViewModel : ViewModel() {
    val loading = MutableLiveData(false)
    val onCoverLoaded = Signal<CoverLoadResult?>()
    var onThumbnailLoaded: ((Bitmap) -> Unit)? = null
    var landscapeItem: LandscapeItem? = null
    private var generation = 0

    fun loadCover() {
        val id = URLEncoder.encode(checkNotNull(landscapeItem).landscapeId, "UTF-8")
        val dir = File(AppContext.getContext().filesDir, "landscape/$id")
        val url = YoRepository.serverUrl + "/landscape/$id/cover.png"
        loading.value = true
        val load = ++generation
        thread(name = "CoverLoad") {
            val coverFile = File(dir, "cover.png")
            val thumbnailFile = File(dir, "thumbnail.png")
            val cached = coverFile.isFile
            var cover: Bitmap? = null
            var thumbnail: Bitmap? = null
            try {
                if (!cached) {
                    download(url, coverFile)
                }
                cover = decode(coverFile)
                if (cover != null && !thumbnailFile.isFile) {
                    val small = Bitmap.createScaledBitmap(cover, maxOf(1, cover.width / 8), maxOf(1, cover.height / 8), true)
                    FileOutputStream(thumbnailFile).use { small.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                thumbnail = decode(thumbnailFile)
            } catch (e: IOException) {
                Log.warning("CoverViewModel: cover of $id not loaded: $e")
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

    private fun download(url: String, file: File) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("HTTP ${connection.responseCode} for $url")
            }
            file.parentFile?.mkdirs()
            val part = File(file.path + ".part")
            connection.inputStream.use { input -> FileOutputStream(part).use { input.copyTo(it) } }
            part.renameTo(file)
        } finally {
            connection.disconnect()
        }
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
