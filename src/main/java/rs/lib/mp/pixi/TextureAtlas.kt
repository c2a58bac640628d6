/*
 * Maps region names to rectangles of one texture and cuts sprites from them; parseRegions builds
 * the map the constructor takes.
 */
package rs.lib.mp.pixi

import rs.lib.android.pixi.Texture

/** Named regions of one texture. */
class TextureAtlas(val texture: Texture, private val regions: Map<String, Rectangle>) {
    fun getRegion(name: String): Rectangle? = regions[name]

    fun createSprite(name: String): Sprite {
        // An unknown name throws, where getRegion gives null.
        val region = getRegion(name) ?: throw IllegalArgumentException("region not found, name=$name")
        return Sprite(texture, region).also { it.name = name }
    }

    fun dispose() {
        texture.dispose()
    }

    companion object {
        /** Reads "name x y width height" lines. */
        @JvmStatic
        fun parseRegions(text: String): Map<String, Rectangle> {
            val map = LinkedHashMap<String, Rectangle>()
            for (line in text.lines()) {
                val p = line.trim().split(Regex("\\s+"))
                // Lines without exactly five fields, blank ones included, are skipped; a repeated
                // name takes the later rectangle but keeps its first position.
                if (p.size != 5) continue
                map[p[0]] = Rectangle(p[1].toFloat(), p[2].toFloat(), p[3].toFloat(), p[4].toFloat())
            }
            return map
        }
    }
}
