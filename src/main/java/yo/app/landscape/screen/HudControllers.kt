package yo.app.landscape.screen

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.PointerEvent
import shared.core.gl.ColorBox

/** The HUD of the landscape screen: the container its controllers' views sit in. */
class Hud : Container() {
    init {
        name = "hud"
    }
}

/**
 * A part of the HUD: its view is added to the screen's HUD and shows in the normal display mode
 * (0) only.
 */
open class HudController(@JvmField protected val screen: LandscapeScreen, name: String) {
    @JvmField
    val hudView: Container = Container().also { it.name = name }

    init {
        screen.hud.addChild(hudView)
        onDisplayModeChange()
    }

    open fun onDisplayModeChange() {
        hudView.isVisible = screen.displayMode == 0
    }
}

class HeaderController(screen: LandscapeScreen) : HudController(screen, "header")

class ForecastPanelController(screen: LandscapeScreen) : HudController(screen, "forecastPanel") {
    private val view = ColorBox().also { it.name = "forecastPanel.view"; it.isInteractive = true; hudView.addChild(it) }

    fun getView(): DisplayObject = view
}

/**
 * The time bar. A vertical drag that starts on its touch area swipes the inspector: the finger's
 * height over the screen (0 at the bottom, 1 at the top) is the phase handed to the screen.
 */
class TimeBarController(screen: LandscapeScreen) : HudController(screen, "timeBar") {
    /** The bar, with the cursor that marks the chosen time. */
    class TimeBar : Container() {
        val cursor = Cursor()
    }

    /** alphaPhase: where the cursor sits along the bar, 0..1. */
    class Cursor : ColorBox() {
        var alphaPhase = 0f
    }

    val view = TimeBar()
    private val touchArea = ColorBox().also { it.name = "timeBar.touchArea"; it.isInteractive = true }

    init {
        view.name = "timeBar.view"
        view.addChild(touchArea)
        view.addChild(view.cursor)
        hudView.addChild(view)
        touchArea.onMotion.add { e: PointerEvent ->
            val phase = 1f - screen.globalToLocal(Point(e.x, e.y)).y / screen.getHeight()
            when (e.type) {
                PointerEvent.DOWN -> screen.startPanelInteraction(phase, !screen.inspectorFolderController.view.isOpen())
                PointerEvent.MOVE -> screen.setTimePhase(phase)
                else -> screen.finishPanelInteraction()
            }
        }
    }

    fun getTouchArea(): DisplayObject = touchArea
}

class InfoFlowController(screen: LandscapeScreen) : HudController(screen, "infoFlow")

class TimeIndicatorController(screen: LandscapeScreen) : HudController(screen, "timeIndicator")

class LiveButtonController(screen: LandscapeScreen) : HudController(screen, "liveButton")

class PrecipitationChanceController(screen: LandscapeScreen) : HudController(screen, "precipitationChance")

class RestoreLandscapeViewButtonController(screen: LandscapeScreen) : HudController(screen, "restoreLandscapeViewButton")

class ReportWeatherButton(screen: LandscapeScreen) : HudController(screen, "reportWeatherButton")

class RefreshSwitchController(screen: LandscapeScreen) : HudController(screen, "refreshSwitch") {
    fun dispose() {
        hudView.parent?.removeChild(hudView)
        hudView.dispose()
    }
}

class LayerController(screen: LandscapeScreen) : HudController(screen, "layer")

class AlarmPromptController(screen: LandscapeScreen) : HudController(screen, "alarmPrompt")

class ModeController(screen: LandscapeScreen) : HudController(screen, "mode")
