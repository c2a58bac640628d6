/*
 * Android-specific stage that supplies Android font and UI managers, lazily creates the weather UI
 * helpers and routes hardware key events. Each key event goes first to the stage's onKey
 * listeners, and only a key those listeners leave unconsumed reaches the UI focus manager.
 */
package yo.lib.gl.stage

import android.view.KeyEvent

import core.android.display.KeyboardEvent
import core.android.display.text.AndroidFontManager
import core.android.ui.manager.AndroidUiManager
import core.android.ui.manager.UiFocusManager

import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.pixi.Renderer
import rs.lib.mp.pixi.Stage
import rs.lib.mp.pixi.text.FontManager
import rs.lib.mp.ui.core.UiManager

import shared.lib.gl.stage.base.YoStage

import yo.lib.gl.ui.weather.WeatherIconPicker
import yo.lib.gl.ui.weather.WeatherUi

class AndroidYoStage(renderer: Renderer) : YoStage(renderer) {
	val weatherUi by lazy { WeatherUi() }

	val weatherIconPicker by lazy { WeatherIconPicker() }

	override fun doCreateFontManager(): FontManager? {
		return AndroidFontManager(renderer as PixiRenderer)
	}

	override fun doCreateUiManager(): UiManager {
		return AndroidUiManager(this)
	}

	override fun doDispose() {
		weatherUi.dispose()
		weatherIconPicker.dispose()
		super.doDispose()
	}

	/**
	 * Returns true if an onKey listener consumed the event, otherwise whatever the focus manager
	 * reports.
	 */
	fun onKeyEvent(e: KeyEvent, timestamp: Long): Boolean {
		val ke = KeyboardEvent(e, timestamp)
		onKey.dispatch(ke)
		return if (ke.consumed) {
			true
		} else {
			(uiManager.getFocusManager() as UiFocusManager).handleKeyEvent(ke)
		}
	}

	companion object {
		/** Makes the stage of a renderer. */
		@JvmField
		val BUILDER = Stage.Builder { AndroidYoStage(it) }

		/**
		 * The cast throws if the current thread's stage is not an AndroidYoStage.
		 */
		@JvmStatic
		val threadInstance: AndroidYoStage
			get() = Stage.getThreadStage() as AndroidYoStage
	}
}
