package app.station

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.time.Ticker
import yo.lib.gl.stage.landscape.parts.StaticObjectPart

/** A wind turbine of the art at [path], [distance] metres away, its "rotor" turning while the landscape plays. */
class StationWindTurbinePart(path: String, distance: Float) : StaticObjectPart(path, distance) {
    private val ticker = Ticker(33L, 0)

    init {
        ticker.onTick.add {
            val rotor = (dob as? DisplayObjectContainer)?.getChildByNameOrNull("rotor")
            if (rotor != null) rotor.rotation += (SPEED * ticker.delta / 1000f)
        }
    }

    override fun doAttach() {
        super.doAttach()
        updateTicker()
    }

    override fun doDetach() {
        ticker.pause()
    }

    override fun doPlay(value: Boolean) {
        updateTicker()
    }

    private fun updateTicker() {
        if (isAttached && isPlay()) ticker.resume() else ticker.pause()
    }

    companion object {
        // radians per second
        private const val SPEED = 1.5f
    }
}
