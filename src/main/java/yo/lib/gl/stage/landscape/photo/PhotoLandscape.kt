package yo.lib.gl.stage.landscape.photo

import java.io.File
import org.json.JSONObject
import rs.lib.mp.pixi.Point
import yo.lib.gl.stage.landscape.DepthInfo
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.ParallaxInfo
import yo.lib.gl.stage.landscape.WaterManifest
import yo.lib.mp.model.landscape.RemoteLandscapeFiles

/**
 * A landscape made of one photo. Its info's id is the landscape folder (a local photo landscape, the
 * folder holding photo.jpg, mask.png and manifest.json) or an http(s) URL (a remote one, whose files
 * are downloaded into [RemoteLandscapeFiles.dir] of its short id when its view loads). At init it reads
 * manifest.json from the folder when there is one, and makes its [PhotoLandscapeView] from the
 * default view of that manifest.
 */
class PhotoLandscape : Landscape() {
    private var manifestLoaded = false

    fun isManifestLoaded(): Boolean = manifestLoaded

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
            readManifest(info, JSONObject(manifestFile.readText()))
        }
        manifestLoaded = true
        view = PhotoLandscapeView(this, info.defaultView)
    }

    private fun readManifest(info: LandscapeInfo, json: JSONObject) {
        val manifest = info.manifest
        manifest.name = json.optString("name", manifest.name)
        val view = manifest.defaultView
        val v = json.optJSONObject("defaultView") ?: return
        view.setWantSky(v.optBoolean("wantSky", view.wantSky()))
        view.rotation = v.optInt("rotation", view.rotation)
        view.horizonLevel = v.optInt("horizonLevel", view.horizonLevel)
        v.optJSONObject("parallax")?.let { p ->
            val parallax = ParallaxInfo()
            parallax.speedRps = p.optDouble("speedRps", parallax.speedRps.toDouble()).toFloat()
            parallax.focus = p.optDouble("focus", 0.0).toFloat()
            parallax.quality = p.optInt("quality", -1)
            p.optJSONArray("radiusFactor")?.let { parallax.radiusFactor = Point(it.getDouble(0).toFloat(), it.getDouble(1).toFloat()) }
            view.parallaxInfo = parallax
        }
        v.optJSONObject("depth")?.let { d ->
            val depth = DepthInfo()
            depth.scale = d.optDouble("scale", 1.0).toFloat()
            view.depthInfo = depth
        }
        v.optJSONObject("water")?.let { w ->
            val water = WaterManifest()
            water.horizonLevel = w.optDouble("horizonLevel", 0.0).toFloat()
            water.color = w.optInt("color", water.color)
            view.water = water
        }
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
