/*
 * Tracks a renderer's textures and loads them. After the GL context is lost, reloadTextures clears
 * every texture's id and gathers the textures' own load tasks into one ReloadTask. loadTexture
 * builds a load task for a path and hands the texture to a callback only on success.
 * updateTextureRegion checks the texture on the calling thread, then queues the pixel upload on
 * the renderer. logBitmapStats logs bitmap statistics from the main thread every 200 counted
 * frames.
 */
package rs.lib.mp.renderer

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import rs.lib.android.pixi.Texture
import rs.lib.android.bitmap.BitmapStats
import rs.lib.mp.Config
import rs.lib.mp.Errors
import rs.lib.mp.Log
import rs.lib.mp.Threads
import rs.lib.mp.profile.Profiler
import rs.lib.mp.pixi.Debug
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.TaskFactory
import rs.lib.mp.pixi.Textures
import rs.lib.mp.task.ReloadTask
import rs.lib.mp.event.Signal

class TextureManager(renderer: Renderer): Textures(renderer) {

    private var _reloadedSignal = Signal<Any>()

    val reloadedSignal: Signal<Any>
        get() = _reloadedSignal

    private var _reloadTask: ReloadTask? = null

    val reloadTask: ReloadTask?
        get() = _reloadTask

    fun clearTextures() {
        items().clear()
        // Dropping the task means reloadTask reads null until the next reload.
        _reloadTask = null
    }

    fun reloadTextures() {
        if (Debug.enabled) {
            Log.info("RELOAD TEXTURES, TextureManager.invalidateTextures(), textures.size()=" + items().size + ", name=" + this.renderer().name)
        }

        setFilter(0)

        val reloadTask = ReloadTask()
        reloadTask.name = "TextureManager.ReloadTask"
        _reloadTask = reloadTask

        for (i in 0 until items().size) {

            val texture = items()[i]
            // Every id is cleared. Textures without a loadTaskBuilder keep id -1 and get no reload
            // task.
            texture.id = -1
            val tb = texture.loadTaskBuilder
            if (tb == null) continue
            reloadTask.add(tb.create(), true)
        }

        // Listeners run before start(), when reloadTask already refers to the new task.
        _reloadedSignal.dispatch(null)
        reloadTask.start()
    }

    fun loadTexture(path: String, filter: Int, onLoaded: (Texture) -> Unit) {
        loadTextureFor(renderer(), path, filter, onLoaded)
    }

    fun loadTextureFor(renderer: Renderer, path: String, filter: Int, onLoaded: (Texture) -> Unit) {
        val task = TaskFactory.create(renderer, path)
        task.filter = filter

        // The callback runs only on success; cancelled or failed loads never reach onLoaded.
        task.onFinishCallbackFun = {_ ->
            if (!task.isCancelled && task.error == null) {
                val texture = checkNotNull(task.texture)
                onLoaded(texture)
            }
        }

        task.start()
    }


    fun updateTextureRegion(
        texture: Texture,
        x: Int,
        y: Int,
        bitmap: Bitmap
    ) {
        // Membership is checked on the caller's thread. The upload itself runs later, when the
        // renderer runs its queue.
        if (!items().contains(texture)) throw IllegalStateException("TextureManager.texSubImage2D(), texture is missing in textures, name=${texture.name}")

        this.renderer().enqueue {
            val profile = Config.enabled
            if (profile) {
                Profiler.mark("before texSubImage2D()")
            }

            // The texture may have been disposed between queueing and running, and then nothing is
            // uploaded.
            if (texture.isDisposed) return@enqueue

            texture.bind(0)
            GLUtils.texSubImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                x,
                y,
                bitmap,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE
            )
            if (profile) {
                Profiler.mark("glTexSubImage2D, x=$x, y=$y, bitmap.width=${bitmap.width}, bitmap.height=${bitmap.height}, baseTexture.width=${texture.width}, baseTexture.height=${texture.height}")
                // GL errors are checked only while Config.enabled is set.
                val error = GLES20.glGetError()
                if (error != GLES20.GL_NO_ERROR && !glErrorReported) {
                    Errors.report(IllegalStateException("glTexSubImage2D, GLES20 error=$error"))
                    glErrorReported = true
                }
            }
        }
    }

    /**
     * Limits the error report to one per TextureManager.
     */
    private var glErrorReported = false

    fun logBitmapStats() {
        if (Config.enabled && BitmapStats.getInstance().isActive()) {
            // Counting happens only while stats are active. Output is logged at counts 0, 200, 400
            // and so on.
            if (frameCounter % 200 == 0) {
                Threads.main().post {
                    Log.info("""
    BitmapManager...
    ${BitmapStats.info()}
    """.trimIndent())
                }
            }
            frameCounter++
        }
    }

    companion object {
        /**
         * Shared by all TextureManager instances, so several renderers advance one counter.
         */
        private var frameCounter = 0
    }
}
