package yo.app.landscape

import rs.lib.mp.animator.Animator
import rs.lib.mp.pixi.Container
import yo.app.landscape.screen.HudController
import yo.app.landscape.screen.LandscapeScreen

/**
 * The inspector folder of the HUD, opened and closed by a swipe. The swipe phase runs from 0
 * (closed) to 1 (open); a finished swipe leaves the folder open when the phase is past the middle.
 */
class InspectorFolderController(screen: LandscapeScreen) : HudController(screen, "inspectorFolder") {
    class InspectorFolder : Container() {
        internal var open = false

        fun isOpen(): Boolean = open
    }

    class TemperatureIndicator : Container() {
        var isExpandable = true
    }

    val view = InspectorFolder()
    val temperatureIndicator = TemperatureIndicator()
    private var swipePhase = 0f
    private var swiping = false
    private val phaseAnimator = Animator({ swipePhase }, {
        setSwipePhase(it)
        if (it == 0f || it == 1f) finishSwipe()
    })

    init {
        view.name = "inspectorFolder.view"
        view.addChild(temperatureIndicator)
        hudView.addChild(view)
    }

    /** Swiping is allowed in the normal display mode. */
    fun isSwipeEnabled(): Boolean = screen.displayMode == 0

    fun getSwipePhase(): Float = swipePhase

    fun setSwipePhase(phase: Float) {
        swipePhase = phase
        view.alpha = phase
    }

    fun startSwipe(opening: Boolean) {
        phaseAnimator.cancel()
        swiping = true
        if (opening) view.isVisible = true
    }

    fun finishSwipe() {
        swiping = false
        view.open = swipePhase > .5f
        setSwipePhase(if (view.open) 1f else 0f)
        view.isVisible = view.open
        temperatureIndicator.isExpandable = view.open
    }

    /** Moves the phase to the open or closed end over 250 ms, then finishes the swipe. */
    fun animateSwipeEnd(open: Boolean) {
        phaseAnimator.setTargetValue(if (open) 1f else 0f)
        phaseAnimator.setDuration(250L)
        phaseAnimator.start()
    }

    fun isSwiping(): Boolean = swiping
}
