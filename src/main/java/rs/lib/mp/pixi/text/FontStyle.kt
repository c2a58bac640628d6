package rs.lib.mp.pixi.text

/** How text is drawn: a font name and a size in pixels. */
class FontStyle(val fontName: String, val size: Float)
