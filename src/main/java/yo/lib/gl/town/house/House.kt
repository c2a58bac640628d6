package yo.lib.gl.town.house

import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * The rooms of a house part, made by [roomFactory]. While the part is attached each room stands on
 * the art object of its name in the house's container, and each of its windows and doors on theirs.
 */
class House(val part: SimpleHousePart) {
    val rooms = ArrayList<Room>()
    val roomFactory = RoomFactory(this)

    fun attach(container: DisplayObjectContainer) {
        for (room in rooms) {
            container.getChildByNameOrNull(checkNotNull(room.name))?.let {
                room.x = it.x
                room.y = it.y
            }
            container.addChild(room)
            for (child in room.children) {
                val art = container.getChildByNameOrNull(child.name ?: continue) ?: continue
                child.x = art.x - room.x
                child.y = art.y - room.y
                if (child is Door) child.takeArt(art)
            }
        }
    }

    fun detach() {
        for (room in rooms) {
            room.parent?.removeChild(room)
        }
    }
}
