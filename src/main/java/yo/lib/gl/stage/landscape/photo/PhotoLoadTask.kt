/*
 * Loads a landscape photo and any depth, parallax and water mask maps the manifest declares as
 * textures, run as child tasks of this group. doStart builds the children in order: a download
 * step for http landscapes, then the photo, then one grayscale load per declared map. After the
 * group ends, doFinish either disposes everything on cancel or error, or derives the scale, takes
 * the photo's 8-bit mask, fills in the water mask rectangle, and posts GL texture creation to the
 * texture manager's thread. getMaskAABB turns a water mask into a normalized bounding box.
 */
package yo.lib.gl.stage.landscape.photo

import android.annotation.TargetApi
import android.graphics.Bitmap
import rs.lib.mp.LogBuffer
import rs.lib.android.pixi.Texture
import rs.lib.android.bitmap.RsAndroidBitmap
import rs.lib.android.bitmap.RsBitmap
import rs.lib.mp.RsRuntime
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.graphics.LoadTask
import rs.lib.mp.task.ThreadTask
import rs.lib.mp.task.FinishEvent
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.TaskGroup

/**
 * The landscape must be non-null both when this is constructed and again when it starts; either
 * check throws otherwise.
 */
class PhotoLoadTask(private val landscapeView: PhotoLandscapeView) : TaskGroup() {
    /**
     * Stays 1 until a successful finish, which sets it to the inverse of the photo's sample size.
     */
    @JvmField
    var scale = 1f
    var texture: Texture? = null
        private set
    var depthTexture: Texture? = null
        private set
    var parallaxTexture: Texture? = null
        private set
    /**
     * Taken from the photo task only after a successful finish; it stays null after a cancel or
     * error.
     */
    var maskBitmap8: Bitmap? = null
        private set
    var waterMaskTexture: Texture? = null
        private set
    /**
     * Kept so doFinish can read its mask bitmap, or cancel it and recycle that bitmap on failure.
     */
    private var photoTextureLoadTask: PhotoTextureLoadTask? = null
    /**
     * Kept so doFinish can check its error on its own after the group as a whole succeeded.
     */
    private var parallaxTextureLoadTask: LoadTask? = null

    init {
        if (landscapeView.landscape == null) throw IllegalStateException("view.landscape is null unexpectedly")
        name =
            "PhotoLoadTask(), landscape.id=" + landscapeView.getInfo().getLandscapeInfo().getId()
    }

    @TargetApi(12)
    override fun doFinish(e: FinishEvent) {
        // Read before super.doFinish so that a finish without a prior doStart fails at once.
        val photoLoadTask = checkNotNull(photoTextureLoadTask)
        super.doFinish(e)
        // On cancel or error, every texture is disposed and cleared, so callers never see a
        // partial result.
        if (isCancelled || error != null) {
            texture?.dispose()
            texture = null
            depthTexture?.dispose()
            depthTexture = null
            parallaxTexture?.dispose()
            parallaxTexture = null
            waterMaskTexture?.dispose()
            waterMaskTexture = null
            // A running photo task is cancelled; once it has stopped, its mask bitmap is recycled
            // and the reference dropped.
            if (photoLoadTask.isRunning) photoLoadTask.cancel() else {
                photoLoadTask.maskBitmap8?.recycle()
                photoTextureLoadTask = null
            }
            return
        }
        // A failed parallax load drops only the parallax texture while the rest of the result is
        // kept.
        if (parallaxTextureLoadTask?.error != null) {
            parallaxTexture?.dispose()
            parallaxTexture = null
        }
        val texture = checkNotNull(texture)
        // A photo decoded at sample size 2 gives a scale of 1 / 2 = 0.5.
        scale = 1 / texture.sampleSize.toFloat()
        maskBitmap8 = photoLoadTask.maskBitmap8
        val waterMaskTexture = waterMaskTexture
        if (waterMaskTexture != null) {
            val bitmap = waterMaskTexture.bitmap
            if (bitmap != null) {
                val info = landscapeView.getInfo()
                // A water mask texture exists only when the manifest declared water, so the info's
                // water is expected to be present too.
                val water = checkNotNull(info.water)
                val waterManifest = water.manifest
                val maskRect = water.maskRect
                // A stored rectangle is reused; otherwise the box is computed from the bitmap and
                // saved on both the manifest and the info for later loads.
                if (maskRect == null) {
                    waterManifest.maskAabb = getMaskAABB(bitmap)
                    water.maskRect = Rectangle(
                        waterManifest.maskAabb.x,
                        waterManifest.maskAabb.y,
                        waterManifest.maskAabb.width,
                        waterManifest.maskAabb.height
                    )
                } else {
                    waterManifest.maskAabb = maskRect
                }
            }
        }
        // GL creation runs later on the texture manager's thread and is skipped if the photo
        // texture was disposed in the meantime.
        texture.textureManager.thread.post {
            if (texture.isDisposed) return@post
            texture.createGLTexture()
            depthTexture?.createGLTexture()
            parallaxTexture?.createGLTexture()
            // Qualified with this@ because the local waterMaskTexture above shadows the field.
            this@PhotoLoadTask.waterMaskTexture?.createGLTexture()
        }
    }

    override fun doStart() {
        if (landscapeView.landscape == null) throw IllegalStateException("myLandscapeView.landscape is null, v.isDisposed=" + landscapeView.isDisposed + ", v.isAttached=" + landscapeView.isAttached + ", v.name=" + landscapeView.name)
        val myLandscapeInfo = landscapeView.getInfo().getLandscapeInfo()
        // Content URIs need no local path; any other landscape without one throws with the info
        // and the log buffer in the message.
        if (!myLandscapeInfo.isContentUri && myLandscapeInfo.localPath == null) {
            throw RuntimeException(
                """
                   myLandscapeInfo.localPath missing, url=${myLandscapeInfo.getId()}, myLandscapeInfo...
                   $myLandscapeInfo, log...
                   ${LogBuffer.text}
                   """.trimIndent()
            )
        }
        val baseUrl = myLandscapeInfo.getId()
        val myLandscapeViewManifest = landscapeView.getInfo()
        val myManifest = myLandscapeViewManifest.getManifest()
        val depth = myManifest.getDepthInfo()
        val parallax = myManifest.getParallaxInfo()
        val waterManifest = myManifest.getWater()
        // Any id starting with "https" also starts with "http", so the first test alone decides
        // this.
        if (baseUrl.startsWith("http") || baseUrl.startsWith("https")) {
            // The download group is built only when the thread task runs; if this task has already
            // finished by then, an empty group is returned.
            val filesDownloadTask = ThreadTask(RsRuntime.getMainThread(), object : TaskBuilder {
                override fun build(): Task {
                    val task = TaskGroup()
                    if (isFinished) {
                        return task
                    }
                    task.add(landscapeView.createFileDownloadTask("mask.png"))
                    task.add(landscapeView.createFileDownloadTask("photo.jpg"))
                    if (depth != null) {
                        task.add(landscapeView.createFileDownloadTask("depth_map.jpg"))
                    }
                    if (parallax != null) {
                        // Parallax and water mask downloads are added with the extra true flag,
                        // unlike the mask, photo and depth downloads.
                        task.add(landscapeView.createFileDownloadTask("parallax_map.jpg"), true)
                    }
                    if (waterManifest != null) {
                        task.add(landscapeView.createFileDownloadTask("water_mask.png"), true)
                    }
                    return task
                }
            })
            filesDownloadTask.name = "PhotoLoadTask.filesDownloadTask"
            // Added before the texture loads so the downloads come first in the sequence.
            add(filesDownloadTask, false, "successive")
        }
        val manifestName = myLandscapeInfo.manifest.name
        val myPhotoTexture = Texture(landscapeView.renderer.textureManager, 2)
        val photoTextureLoadTaskBuilder =
            PhotoTextureLoadTask.Builder(myPhotoTexture, myLandscapeViewManifest)
        photoTextureLoadTaskBuilder.cleanAlphaForFirstPixelRow = true
        myPhotoTexture.loadTaskBuilder = photoTextureLoadTaskBuilder
        photoTextureLoadTask = photoTextureLoadTaskBuilder.create() as PhotoTextureLoadTask
        // Required so that doFinish can read maskBitmap8 from this task.
        photoTextureLoadTask!!.createMaskBitmap8 = true
        myPhotoTexture.name = "photo, landscape.name=$manifestName"
        add(photoTextureLoadTask!!, false, "successive")
        texture = myPhotoTexture
        if (depth != null) {
            // The file name is prefixed with the manifest id when there is one, so an id of "a"
            // gives "a_depth_map.jpg".
            val depthTextureFileName =
                if (myLandscapeViewManifest.getId() != null) myLandscapeViewManifest.getId() + "_depth_map.jpg" else "depth_map.jpg"
            val depthTexture = Texture(landscapeView.renderer.textureManager, 2)
            val taskBuilder = LandscapeGrayscaleTextureLoadTask.Builder(
                depthTexture,
                myLandscapeInfo,
                depthTextureFileName
            )
            val task = taskBuilder.create()
            add(task, false, "successive")
            depthTexture.loadTaskBuilder = taskBuilder
            depthTexture.name = "depth, landscape.name=$manifestName"
            this.depthTexture = depthTexture
        }
        if (parallax != null) {
            val parallaxTextureFileName =
                if (myLandscapeViewManifest.getId() != null) myLandscapeViewManifest.getId() + "_parallax_map.jpg" else "parallax_map.jpg"
            val parallaxTexture = Texture(landscapeView.renderer.textureManager, 2)
            val taskBuilder = LandscapeGrayscaleTextureLoadTask.Builder(
                parallaxTexture,
                myLandscapeInfo,
                parallaxTextureFileName
            )
            parallaxTextureLoadTask = taskBuilder.create()
            // Added with the true flag, unlike the photo and depth loads.
            add(parallaxTextureLoadTask!!, true, "successive")
            parallaxTexture.loadTaskBuilder = taskBuilder
            parallaxTexture.name = "parallax, landscape.name=$manifestName"
            this.parallaxTexture = parallaxTexture
        }
        if (waterManifest != null) {
            val waterMaskTextureFileName =
                if (myLandscapeViewManifest.getId() != null) myLandscapeViewManifest.getId() + "_water_mask.png" else "water_mask.png"
            val waterMaskTexture = Texture(landscapeView.renderer.textureManager, 2)
            val taskBuilder =
                LandscapeGrayscaleTextureLoadTask.Builder(waterMaskTexture, myLandscapeInfo, waterMaskTextureFileName)
            // The water mask starts at sample size 1, while the depth and parallax maps keep the
            // builder's default.
            taskBuilder.setStartSampleSize(1)
            val task = taskBuilder.create()
            add(task, true, "successive")
            waterMaskTexture.loadTaskBuilder = taskBuilder
            waterMaskTexture.name = "water mask, landscape.name=$manifestName"
            this.waterMaskTexture = waterMaskTexture
        }
    }

    /**
     * Expects one byte per pixel in row-major order with a stride equal to the width; it scans
     * inward from each edge for the first nonzero byte and divides the index by size minus one to
     * get 0..1. With no nonzero byte, the defaults give the full rectangle (0, 0, 1, 1). For a 5x5
     * mask with set pixels at (1,2) and (3,3): yTop = 2/4 = 0.5, yBottom = 3/4 = 0.75, xLeft = 1/4
     * = 0.25, xRight = 3/4 = 0.75, giving Rectangle(0.25, 0.5, 0.5, 0.25).
     */
    fun getMaskAABB(mask: RsBitmap): Rectangle {
        val buffer = checkNotNull((mask as RsAndroidBitmap).buffer)
        val data = buffer.array() as ByteArray
        val width = mask.width
        val height = mask.height
        var yTop = 0f
        var found = false
        for (y in 0 until height) {
            for (x in 0 until width) {
                val i = x + y * width
                if (data[i].toInt() != 0) {
                    found = true
                    yTop = y / (height - 1).toFloat()
                    break
                }
            }
            if (found) break
        }
        // The bottom scan starts at the last row and stops at the first row holding any nonzero
        // byte.
        var yBottom = 1f
        found = false
        var y = height - 1
        while (y >= 0) {
            for (x in 0 until width) {
                val i = x + y * width
                if (data[i].toInt() != 0) {
                    found = true
                    yBottom = y / (height - 1).toFloat()
                    break
                }
            }
            if (found) break
            y--
        }
        // The column scans walk down each column, so the index still steps by the width per row.
        var xLeft = 0f
        found = false
        for (x in 0 until width) {
            for (y in 0 until height) {
                val i = x + y * width
                if (data[i].toInt() != 0) {
                    found = true
                    xLeft = x / (width - 1).toFloat()
                    break
                }
            }
            if (found) break
        }
        var xRight = 1f
        found = false
        var x = width - 1
        while (x >= 0) {
            for (y in 0 until height) {
                val i = x + y * width
                if (data[i].toInt() != 0) {
                    found = true
                    xRight = x / (width - 1).toFloat()
                    break
                }
            }
            if (found) break
            x--
        }
        // Width and height are the spans between the edges found, both in the same 0..1 units.
        return Rectangle(xLeft, yTop, xRight - xLeft, yBottom - yTop)
    }
}
