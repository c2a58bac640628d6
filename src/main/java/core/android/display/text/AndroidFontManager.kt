package core.android.display.text

import rs.lib.mp.pixi.text.FontManager
import rs.lib.mp.renderer.PixiRenderer

/** Fonts for the stage of an Android GL renderer. */
class AndroidFontManager(val renderer: PixiRenderer) : FontManager()
