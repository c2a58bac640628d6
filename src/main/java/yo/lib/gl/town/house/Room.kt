package yo.lib.gl.town.house

import rs.lib.mp.pixi.DisplayObjectContainer

/** A room of [house] behind the window art named [name]; its windows and doors are its children. */
class Room(val house: House, name: String, val type: String) : DisplayObjectContainer() {
    init {
        this.name = name
    }
}
