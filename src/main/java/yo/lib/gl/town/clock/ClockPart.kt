package yo.lib.gl.town.clock

import java.util.Calendar
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.time.Ticker
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * A clock at [distance] metres on the art object at [path], whose children "hourHand" and
 * "minuteHand" show the time while the part is attached.
 */
class ClockPart(path: String, distance: Float) : LandscapePart(path) {
    private val ticker = Ticker(60000L, 0)

    init {
        this.distance = distance
        ticker.onTick.add { update() }
    }

    override fun doAttach() {
        update()
        ticker.resume()
    }

    override fun doDetach() {
        ticker.pause()
    }

    private fun update() {
        val face = dob as? DisplayObjectContainer ?: return
        val now = Calendar.getInstance()
        val minutes = now.get(Calendar.HOUR) * 60 + now.get(Calendar.MINUTE)
        face.getChildByNameOrNull("hourHand")?.rotation = (minutes / 720.0 * 2 * Math.PI).toFloat()
        face.getChildByNameOrNull("minuteHand")?.rotation = (minutes % 60 / 60.0 * 2 * Math.PI).toFloat()
    }
}
