package app.station

import rs.lib.mp.pixi.DisplayObject
import yo.lib.gl.stage.landscape.parts.ShapePart

/**
 * Trains on the rails between the tunnels, drawn behind the front tunnel. A train leaves every
 * 20 to 40 seconds while the landscape plays, or when the cock (to the left) or the scissors (to
 * the right) on the station house are tapped.
 */
class StationTrainsPart : ShapePart("trains", "tunnelFront", "train") {
    private class Train(val dob: DisplayObject, val direction: Float)

    private val trains = ArrayList<Train>()
    private var nextDeparture = DEPARTURE_MS

    /** Puts a train in the middle of the view, for a screenshot. */
    fun populateTrains() {
        launch(1f).dob.x = viewWidth / 2
    }

    fun onCockTap() {
        launch(-1f)
    }

    fun onScissorsTap() {
        launch(1f)
    }

    private fun launch(direction: Float): Train {
        val s = vectorScale
        val dob = createShape()
        dob.scaleX = s * direction
        dob.scaleY = s
        dob.x = if (direction > 0) -TRAIN_LENGTH * s else viewWidth + TRAIN_LENGTH * s
        dob.y = RAILS_Y * s
        container.addChild(dob)
        val train = Train(dob, direction)
        trains.add(train)
        return train
    }

    override fun doTick(delta: Long) {
        val s = vectorScale
        for (train in ArrayList(trains)) {
            train.dob.x += train.direction * SPEED * s * delta / 1000f
            if (train.dob.x < -TRAIN_LENGTH * s || train.dob.x > viewWidth + TRAIN_LENGTH * s) {
                trains.remove(train)
                train.dob.parent?.removeChild(train.dob)
                train.dob.dispose()
            }
        }
        nextDeparture -= delta
        if (nextDeparture <= 0) {
            nextDeparture = DEPARTURE_MS + (Math.random() * DEPARTURE_MS).toLong()
            launch(if (Math.random() < 0.5) -1f else 1f)
        }
    }

    override fun doDetach() {
        super.doDetach()
        trains.clear()
    }

    companion object {
        // vector units
        const val RAILS_Y = 1065f
        private const val TRAIN_LENGTH = 300f
        private const val SPEED = 120f
        private const val DEPARTURE_MS = 20000L
    }
}
