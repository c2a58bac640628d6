package app.station

import rs.lib.mp.pixi.DisplayObject
import yo.lib.gl.stage.landscape.parts.ShapePart
import yo.lib.gl.town.house.Door
import yo.lib.gl.town.street.Street

/**
 * The street of the station landscape on the art object at the path: the houses along it and the
 * people walking it (in the art's vector units). [menController] puts people on the street, as
 * many as its density controller asks; a walker reaching the door he heads for goes in, the door
 * opening and shutting behind him, and a new walker comes onto the street at the end he walks from.
 */
class StationStreetLife(path: String) : ShapePart(path, null, "man") {
    val roads = arrayListOf(Street(169f, STREET_Y, 0f, STREET_RIGHT))
    /** The doors of the houses along the street, while they are attached. */
    val doors = ArrayList<Door>()
    val menController = MenController()

    // After the children attach, so that the houses' doors are the street's.
    override fun doAfterAttach() {
        menController.populate()
    }

    override fun doTick(delta: Long) {
        menController.tick(delta)
    }

    override fun doDetach() {
        super.doDetach()
        menController.clear()
    }

    /** Takes every walker off the street. */
    fun clear() {
        menController.clear()
    }

    private class Man(val dob: DisplayObject, val direction: Float, val door: Door?)

    inner class MenController {
        val densityController = DensityController()
        private val men = ArrayList<Man>()
        private val closingDoors = HashMap<Door, Long>()

        /** Adds walkers until the street holds as many as the density asks. */
        fun populate() {
            val street = roads[0]
            val count = Math.round(densityController.density * MAX_MEN)
            while (men.size < count) {
                val dob = createShape()
                dob.x = street.left + Math.random().toFloat() * (street.right - street.left)
                dob.y = street.y
                container.addChild(dob)
                men.add(walker(dob))
            }
        }

        /** A walker of the shape [dob], in a random direction, heading for a random door. */
        private fun walker(dob: DisplayObject): Man {
            val direction = if (Math.random() < 0.5) -1f else 1f
            return Man(dob, direction, if (doors.isEmpty()) null else doors[(Math.random() * doors.size).toInt()])
        }

        fun clear() {
            for (man in men) {
                man.dob.parent?.removeChild(man.dob)
                man.dob.dispose()
            }
            men.clear()
        }

        fun tick(delta: Long) {
            val street = roads[0]
            for (man in ArrayList(men)) {
                man.dob.x += man.direction * SPEED * delta / 1000f
                if (man.dob.x < street.left) man.dob.x = street.right
                if (man.dob.x > street.right) man.dob.x = street.left
                val door = man.door ?: continue
                if (door.isAtEnterPoint(man.dob.x * vectorScale)) {
                    door.open()
                    closingDoors[door] = DOOR_OPEN_MS
                    men.remove(man)
                    // The shape of the walker who went in is the new walker's.
                    val next = walker(man.dob)
                    next.dob.x = if (next.direction > 0) street.left else street.right
                    men.add(next)
                }
            }
            for (door in ArrayList(closingDoors.keys)) {
                val left = checkNotNull(closingDoors[door]) - delta
                if (left > 0) {
                    closingDoors[door] = left
                } else {
                    closingDoors.remove(door)
                    door.close()
                }
            }
        }
    }

    /** How full the street is, 0 to 1; a debug density set for screenshots wins. */
    class DensityController {
        private var debugDensity = Float.NaN

        val density: Float
            get() = if (debugDensity.isNaN()) DEFAULT_DENSITY else debugDensity

        fun setDebugDensity(value: Float) {
            debugDensity = value
        }
    }

    companion object {
        // vector units
        const val STREET_Y = 1160f
        const val STREET_RIGHT = 1280f
        private const val SPEED = 30f
        const val MAX_MEN = 6
        private const val DEFAULT_DENSITY = 0.5f
        private const val DOOR_OPEN_MS = 1500L
    }
}
