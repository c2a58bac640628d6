package rs.lib.mp.texture

/** A task that holds a texture atlas and frees it on dispose. */
interface AtlasTask {
    fun dispose()
}
