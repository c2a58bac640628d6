package shared.lib.gl.stage.base

import core.android.display.KeyboardEvent
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.text.FontManager

/**
 * The app's stage: key events arrive on [onKey]; the font manager is made on first use.
 */
open class YoStage(renderer: Renderer) : Stage(renderer) {
    val onKey = Signal<KeyboardEvent>()

    private val fontManagerLazy = lazy { doCreateFontManager() }

    val fontManager: FontManager? by fontManagerLazy

    protected open fun doCreateFontManager(): FontManager? = null

    override fun doDispose() {
        if (fontManagerLazy.isInitialized()) fontManager?.dispose()
        super.doDispose()
    }
}
