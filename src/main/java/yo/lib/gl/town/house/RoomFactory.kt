package yo.lib.gl.town.house

import yo.lib.gl.town.house.window.SimpleWindow

/** Makes the rooms of [house], each added to the house as it is made. */
class RoomFactory(private val house: House) {
    fun livingEmpty(name: String): Room = create(name, "livingEmpty")

    fun livingClassic(name: String): Room = create(name, "livingClassic")

    fun atticClassic(name: String): Room = create(name, "atticClassic")

    /** Adds a window with the art named [name] to [room]. */
    fun windowClassic(room: Room, name: String): SimpleWindow {
        val window = SimpleWindow(room, name)
        room.addChild(window)
        return window
    }

    private fun create(name: String, type: String): Room {
        val room = Room(house, name, type)
        house.rooms.add(room)
        return room
    }
}
