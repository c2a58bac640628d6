package yo.lib.gl.town.house.window

import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.gl.town.house.Room

/** A window of [room], standing on the art object named [name]. */
class SimpleWindow(val room: Room, name: String) : DisplayObjectContainer() {
    init {
        this.name = name
    }
}
