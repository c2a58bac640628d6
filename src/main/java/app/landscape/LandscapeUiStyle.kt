package app.landscape

import rs.lib.mp.pixi.text.FontStyle
import rs.lib.mp.ui.core.UiManager

/**
 * The UI style of the landscape screen, installed on the stage's UI manager: text colour and alpha
 * ("color", "alpha") and the medium and small fonts, sized by the screen density.
 */
class LandscapeUiStyle(uiManager: UiManager) : HashMap<String, Any>() {
    private val mediumFontStyle = FontStyle("sans-serif", 16 * uiManager.dpiScale)
    private val smallFontStyle = FontStyle("sans-serif", 12 * uiManager.dpiScale)

    init {
        put("color", 0xFFFFFF)
        put("alpha", 0.9f)
        put("mediumFontStyle", mediumFontStyle)
        put("smallFontStyle", smallFontStyle)
    }

    fun getMediumFontStyle(): FontStyle = mediumFontStyle

    fun getSmallFontStyle(): FontStyle = smallFontStyle
}
