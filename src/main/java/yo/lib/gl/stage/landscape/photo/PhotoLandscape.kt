package yo.lib.gl.stage.landscape.photo

import java.io.File
import rs.lib.mp.task.Task
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.RemoteLandscapeFiles

/**
 * A landscape made of one photo. Its info's id is the landscape folder (a local photo landscape, the
 * folder holding photo.jpg, mask.png and manifest.json) or an http(s) URL (a remote one, whose files
 * are downloaded into [RemoteLandscapeFiles.dir] of its short id: manifest.json before init, the others
 * when its view loads). At init it reads manifest.json from the folder when there is one, and makes its
 * [PhotoLandscapeView] from the default view of that manifest.
 */
class PhotoLandscape : Landscape() {
    private var manifestLoaded = false

    fun isManifestLoaded(): Boolean = manifestLoaded

    override fun createInfoLoadTask(info: LandscapeInfo): Task? {
        val id = info.id ?: return null
        return if (isRemote(id)) PhotoLandscapeView.createFileDownloadTask(id, MANIFEST_FILE_NAME) else null
    }

    override fun doInit() {
        val info = checkNotNull(info) { "info missing" }
        val id = checkNotNull(info.id) { "landscape id missing" }
        if (isRemote(id)) {
            info.localPath = RemoteLandscapeFiles.dir(parseShortId(id))
        } else if (info.localPath == null && !info.isContentUri) {
            info.localPath = id
        }
        val manifestFile = info.localPath?.let { File(it, MANIFEST_FILE_NAME) }
        if (manifestFile != null && manifestFile.isFile) {
            info.manifest = LandscapeManifest.fromJson(manifestFile.readText())
        }
        manifestLoaded = true
        view = PhotoLandscapeView(this, info.defaultView)
    }

    companion object {
        const val MANIFEST_FILE_NAME = "manifest.json"

        @JvmStatic
        fun isRemote(id: String): Boolean = id.startsWith("http")

        /** The last segment of a remote landscape's URL: "http://host/landscape/lake?x=1" gives "lake". */
        @JvmStatic
        fun parseShortId(landscapeUrl: String): String {
            val path = landscapeUrl.substringBefore('?').substringBefore('#').trimEnd('/')
            return path.substringAfterLast('/')
        }
    }
}
