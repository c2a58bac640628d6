package rs.lib.mp.pixi

import java.io.IOException
import rs.lib.android.pixi.Texture
import rs.lib.mp.RsError

/** Loads the atlas at [path] and builds the sprite tree of the layout "path.tree". */
class SpriteTreeLoadTask(renderer: Renderer, path: String, filter: Int) : TextureAtlasLoadTask(renderer, path, filter) {
    @JvmField
    var spriteTree: SpriteTree? = null

    override fun doAtlasLoaded(atlas: TextureAtlas) {
        try {
            val layout = Texture.openAsset("$path.tree").bufferedReader().use { it.readText() }
            spriteTree = SpriteTree(atlas, layout)
        } catch (e: IOException) {
            errorFinish(RsError("error", "sprite tree not loaded, path=$path"))
        }
    }
}
