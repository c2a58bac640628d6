package yo.lib.gl.stage.landscape.parts

import rs.lib.mp.pixi.DisplayObject

/**
 * A flock of [birdType] birds flying across the landscape at [vectorHeight] (vector units from the
 * top), placed before the [anchor] object of the parent.
 */
class BirdsPart(distance: Float, path: String, anchor: String?) : ShapePart(path, anchor, "crow") {
    @JvmField
    var birdType = "crow"
    var vectorHeight = 100f
    private val birds = ArrayList<DisplayObject>()

    init {
        this.distance = distance
    }

    override fun doAddContent() {
        birds.clear()
        val s = vectorScale
        for (i in 0 until FLOCK_SIZE) {
            val bird = createShape()
            bird.name = birdType
            bird.x = viewWidth * (i + 1) / (FLOCK_SIZE + 1)
            bird.y = (vectorHeight + 12 * (i % 2)) * s
            container.addChild(bird)
            birds.add(bird)
        }
    }

    override fun doTick(delta: Long) {
        val w = viewWidth
        for (bird in birds) {
            // Flies left; a bird leaving the view comes back on the right.
            bird.x -= SPEED * vectorScale * delta / 1000f
            if (bird.x < -50 * vectorScale) bird.x = w + 50 * vectorScale
        }
    }

    companion object {
        private const val FLOCK_SIZE = 3
        // vector units per second
        private const val SPEED = 60f
    }
}
