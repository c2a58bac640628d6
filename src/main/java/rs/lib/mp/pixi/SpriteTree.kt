package rs.lib.mp.pixi

/**
 * Named display objects built from an atlas and a layout: each layout line "path region x y" puts a
 * sprite of the atlas region at x, y under [root], making a container for each folder of the path.
 */
class SpriteTree(val atlas: TextureAtlas, layout: String) {
    val root = Container()

    init {
        for (line in layout.lines()) {
            val p = line.trim().split(Regex("\\s+"))
            if (p.size != 4) continue
            val names = p[0].split('/')
            var parent: DisplayObjectContainer = root
            for (folder in names.dropLast(1)) {
                parent = parent.getChildByNameOrNull(folder) as? DisplayObjectContainer
                    ?: Container().also { it.name = folder; parent.addChild(it) }
            }
            val sprite = atlas.createSprite(p[1])
            sprite.name = names.last()
            sprite.x = p[2].toFloat()
            sprite.y = p[3].toFloat()
            parent.addChild(sprite)
        }
    }

    /** A new sprite of the atlas region named [name]. */
    fun createDisplayObject(name: String): DisplayObject = atlas.createSprite(name)

    fun findByPath(path: String): DisplayObject? = DisplayUtil.findByPath(root, path)

    fun dispose() {
        root.dispose()
        atlas.dispose()
    }
}
