/*
 * Reads the region text, then loads the image through a child TextureLoadTask, and makes the atlas
 * only when that child succeeds; a subclass hook runs before done().
 */
package rs.lib.mp.pixi

import java.io.IOException
import rs.lib.android.pixi.Texture
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import rs.lib.mp.texture.AtlasTask

/** Loads the atlas at [path]: the image "path.png" and its regions "path.txt". */
open class TextureAtlasLoadTask(val renderer: Renderer, val path: String, val filter: Int) : Task(), AtlasTask {
    var atlas: TextureAtlas? = null
        private set

    init {
        name = "TextureAtlasLoadTask, path=$path"
    }

    override fun doStart() {
        // A missing region file ends the task with an error before any image load begins.
        val regions = try {
            Texture.openAsset("$path.txt").bufferedReader().use { TextureAtlas.parseRegions(it.readText()) }
        } catch (e: IOException) {
            errorFinish(RsError("error", "atlas not loaded, path=$path"))
            return
        }
        val load = TextureLoadTask(renderer, "$path.png")
        load.filter = filter
        load.onFinishCallbackFun = {
            val error = load.error
            when {
                error != null -> errorFinish(error)
                // A cancelled image load cancels this task too, and no atlas is made.
                load.isCancelled -> cancel()
                else -> {
                    atlas = TextureAtlas(checkNotNull(load.texture), regions)
                    // doAtlasLoaded may call errorFinish; the done() after it then returns at
                    // once, since the task has already finished.
                    doAtlasLoaded(checkNotNull(atlas))
                    done()
                }
            }
        }
        load.start()
    }

    protected open fun doAtlasLoaded(atlas: TextureAtlas) {
    }

    override fun doDispose() {
        atlas?.dispose()
        atlas = null
    }
}
