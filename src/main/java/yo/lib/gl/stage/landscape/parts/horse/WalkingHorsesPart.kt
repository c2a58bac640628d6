package yo.lib.gl.stage.landscape.parts.horse

import yo.lib.gl.animals.horse.Horse
import yo.lib.gl.stage.landscape.parts.ShapePart

/**
 * Horses browsing in walking [areas]: on attach each area gets a horse that comes in through its
 * entrance. Horses are [distanceScale] times the size they would have at the view's vector scale.
 */
open class WalkingHorsesPart(path: String) : ShapePart(path, null, "horse") {
    @JvmField
    var distanceScale = 1f
    @JvmField
    protected var areas: List<HorseWalkingArea> = ArrayList()

    fun getAreas(): List<HorseWalkingArea> = areas

    /** A horse part for [area]; type 0 walks with its head down, other types graze. */
    fun createHorsePart(type: Int, area: HorseWalkingArea): WalkingHorsePart {
        val horse = Horse(createShape())
        horse.scale = vectorScale * distanceScale
        val track = if (type == 0) "walk_head_down_left" else "graze_left"
        horse.trackStack.selectTrackByName(track).start()
        return WalkingHorsePart(horse, area)
    }

    override fun doAddContent() {
        for (area in areas) {
            val part = createHorsePart(1, area)
            add(part)
            val horse = part.horse
            val s = vectorScale
            horse.worldY = area.y * s
            if (area.rightEntrance && !area.leftEntrance) {
                horse.worldX = area.rightBorder * s
                horse.direction = Horse.DIRECTION_LEFT
            } else {
                horse.worldX = area.leftBorder * s
                horse.direction = Horse.DIRECTION_RIGHT
            }
            part.browse()
        }
    }

    override fun doDetach() {
        removeAll()
        super.doDetach()
    }

    override fun doTick(delta: Long) {
        for (child in children.toList()) {
            (child as? WalkingHorsePart)?.tick(delta)
        }
    }
}
