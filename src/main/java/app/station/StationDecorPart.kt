package app.station

import app.house.decor.DecoratedHousePart
import yo.lib.gl.stage.landscape.LandscapePart

/** The decorated house of the street (decor option); its doors are the street's doors while attached. */
class StationDecorPart : LandscapePart() {
    val house = DecoratedHousePart("decoratedHouse")

    init {
        add(house)
    }

    override fun doAttach() {
        (parent as? StationStreetLife)?.doors?.addAll(listOf(house.frontDoor, house.backDoor))
    }

    override fun doDetach() {
        (parent as? StationStreetLife)?.doors?.removeAll(listOf(house.frontDoor, house.backDoor))
    }
}
