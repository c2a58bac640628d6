package rs.lib.mp.pixi.text

/** The fonts a stage draws text with. */
open class FontManager {
    open fun dispose() {
    }
}
