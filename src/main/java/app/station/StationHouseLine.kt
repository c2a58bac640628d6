package app.station

import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.gl.town.street.Street

/** The station houses along [street]; their doors are the street's doors while attached. */
class StationHouseLine(private val streetLife: StationStreetLife, street: Street) : LandscapePart() {
    private val house = StationHousePart("stationHouse", street.distance)

    init {
        add(house)
    }

    override fun doAttach() {
        streetLife.doors.add(house.door)
    }

    override fun doDetach() {
        streetLife.doors.remove(house.door)
    }
}
