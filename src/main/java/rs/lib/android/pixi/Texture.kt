package rs.lib.android.pixi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import rs.lib.android.bitmap.BitmapStats
import rs.lib.android.bitmap.RsAndroidBitmap
import rs.lib.android.bitmap.RsBitmap
import rs.lib.mp.AppContext
import rs.lib.mp.RsError
import rs.lib.mp.pixi.Textures
import rs.lib.mp.task.Task

/**
 * A GL texture made from a PNG in the app's assets. It joins its manager's textures at once and
 * gets a GL id when its load task has run on the render thread; after a context loss the same
 * task loads it again.
 */
class Texture(val manager: Textures, val path: String, val filter: Int) {
    var id: Int = -1
    var width: Int = 0
        private set
    var height: Int = 0
        private set
    var name: String? = path
    var isDisposed: Boolean = false
        private set

    val isLoaded: Boolean
        get() = id != -1

    /** Makes the task that (re)loads this texture, or null when it cannot be loaded again. */
    fun interface LoadTaskBuilder {
        fun create(): Task
    }

    var loadTaskBuilder: LoadTaskBuilder? = LoadTaskBuilder { LoadTask() }

    /** Texture pixels per source pixel. */
    var sampleSize: Int = 1
    private var mipmapsRequested = false

    /** Decoded pixels waiting for [createGLTexture]; setting them gives the texture its size. */
    var bitmap: RsBitmap? = null
        set(value) {
            field = value
            if (value != null) {
                width = value.width
                height = value.height
            }
        }

    val textureManager: Textures
        get() = manager

    init {
        manager.items().add(this)
    }

    /** A texture whose pixels a load task decodes into [bitmap]; [createGLTexture] puts them in GL. */
    constructor(manager: Textures, filter: Int) : this(manager, "", filter) {
        loadTaskBuilder = null
    }

    /**
     * A texture of [width] x [height] with [channels] bytes a pixel, made at once on the render
     * thread: empty, to be drawn into through a framebuffer ([dataType] 0 is bytes).
     */
    constructor(manager: Textures, width: Int, height: Int, channels: Int, filter: Int, dataType: Int) :
        this(manager, "texture ${width}x$height", filter) {
        create(width, height, channels, null)
    }

    /** As above, filled with [data]. */
    constructor(manager: Textures, width: Int, height: Int, channels: Int, data: ByteBuffer, filter: Int) :
        this(manager, "texture ${width}x$height", filter) {
        create(width, height, channels, data)
    }

    private fun create(width: Int, height: Int, channels: Int, data: ByteBuffer?) {
        loadTaskBuilder = null
        val format = when (channels) {
            1 -> GLES20.GL_LUMINANCE
            3 -> GLES20.GL_RGB
            else -> GLES20.GL_RGBA
        }
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        id = ids[0]
        this.width = width
        this.height = height
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id)
        setParameters()
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, data)
    }

    fun bind(unit: Int) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id)
        if (mipmapsRequested) {
            mipmapsRequested = false
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        }
    }

    /** Uploads [bitmap] (an Android bitmap, or a grey map of one byte a pixel); on the render thread. */
    fun createGLTexture() {
        if (isDisposed) return
        val b = bitmap as? RsAndroidBitmap ?: return
        val androidBitmap = b.bitmap
        if (androidBitmap != null) {
            upload(androidBitmap)
            return
        }
        val buffer = b.buffer ?: return
        buffer.position(0)
        val builder = loadTaskBuilder
        create(b.width, b.height, 1, buffer)
        loadTaskBuilder = builder
    }

    /** The content was drawn anew: its mipmaps are rebuilt at the next [bind]. */
    fun requestMipmapsGeneration() {
        if (filter and FILTER_MIPMAP != 0) mipmapsRequested = true
    }

    /** Frees the GL texture; the same as [dispose]. */
    fun release() {
        dispose()
    }

    fun dispose() {
        if (isDisposed) return
        isDisposed = true
        manager.items().remove(this)
        val glId = id
        id = -1
        if (glId != -1) {
            manager.renderer().enqueue { GLES20.glDeleteTextures(1, intArrayOf(glId), 0) }
        }
    }

    private fun upload(bitmap: Bitmap) {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        id = ids[0]
        width = bitmap.width
        height = bitmap.height
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id)
        setParameters()
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        if (filter and FILTER_MIPMAP != 0) GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
    }

    private fun setParameters() {
        val mipmap = filter and FILTER_MIPMAP != 0
        val mag = if (filter and FILTER_LINEAR != 0) GLES20.GL_LINEAR else GLES20.GL_NEAREST
        val min = if (mipmap) GLES20.GL_LINEAR_MIPMAP_LINEAR else mag
        val wrap = if (filter and FILTER_REPEAT != 0) GLES20.GL_REPEAT else GLES20.GL_CLAMP_TO_EDGE
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, min)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, mag)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap)
    }

    /** Decodes the PNG on the calling thread, uploads it on the render thread, finishes on the calling thread. */
    inner class LoadTask : Task() {
        init {
            name = "Texture.LoadTask, path=$path"
        }

        override fun doStart() {
            val bitmap = try {
                openAsset(path).use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            }
            if (bitmap == null) {
                errorFinish(RsError("error", "texture not loaded, path=$path"))
                return
            }
            BitmapStats.getInstance().record(bitmap)
            val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
            manager.renderer().enqueue {
                if (!isDisposed && !isCancelled) upload(bitmap)
                handler.post { done() }
            }
        }
    }

    companion object {
        const val FILTER_LINEAR = 2
        const val FILTER_REPEAT = 4
        const val FILTER_MIPMAP = 32

        /** Opens a file of the app's assets; an "assets://" prefix is allowed. */
        @JvmStatic
        fun openAsset(path: String): InputStream =
            AppContext.get().assets.open(path.removePrefix("assets://"))
    }
}
