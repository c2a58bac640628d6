package yo.lib.gl.town.house

import yo.lib.gl.stage.landscape.LandscapePart

/**
 * A house of the town at [distance] metres: the art object at [path] with the rooms that
 * [doAddRooms] makes through the house's room factory at init.
 */
open class SimpleHousePart(path: String, distance: Float) : LandscapePart(path) {
    @JvmField
    protected val myHouse = House(this)

    init {
        this.distance = distance
    }

    override fun doInit() {
        doAddRooms()
    }

    override fun doAttach() {
        myHouse.attach(container)
    }

    override fun doDetach() {
        myHouse.detach()
    }

    protected open fun doAddRooms() {
    }
}
