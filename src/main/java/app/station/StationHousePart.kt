/*
 * Builds the station house's three rooms, with an enterable door in the third, and adds two
 * tappable static objects whose taps go to the landscape's trains part. doAddRooms creates the
 * rooms through the house's room factory. doInit runs the base setup first and then registers the
 * tap listeners. Those listeners cast the landscape to StationLandscape, so this part only works
 * inside that landscape.
 */
package app.station

import rs.lib.mp.event.Event
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.event.EventListener
import yo.lib.gl.stage.landscape.parts.StaticObjectPart
import yo.lib.gl.town.house.Door
import yo.lib.gl.town.house.SimpleHousePart

class StationHousePart(path: String, distance: Float) : SimpleHousePart(path, distance) {

	lateinit var door: Door

	private val cockTapListener = object : EventListener<Event> {
		override fun onEvent(event: Event) {
			triggerCockAction()
		}
	}

	private val scissorsTapListener = object : EventListener<Event> {
		override fun onEvent(event: Event) {
			triggerScissorsAction()
		}
	}

	override fun doAddRooms() {
		val roomFactory = myHouse.roomFactory
		roomFactory.livingEmpty("w1")
		roomFactory.livingClassic("w2")
		val room = roomFactory.livingEmpty("w3")

		// door is lateinit and only set here, so reading it before doAddRooms runs throws.
		door = Door(room)
		door.openSoundName = "door_open-03"
		door.closeSoundName = "door_close-03"
		door.enterScreenPoint = Point(383f * vectorScale, 1154f * vectorScale)
		door.enterRadius = 8
		door.controller.maxAngle = 90f
		door.controller.pivotAxis = 1
		room.addChild(door)
	}

	override fun doInit() {
		super.doInit()

		val cockPart = StaticObjectPart("cock", distance)
		cockPart.interactive = true
		var w = 100 * vectorScale
		var h = w
		// The hit area is a square of 100 vector units, scaled to view pixels, centred on the
		// object's origin.
		cockPart.hitRect = Rectangle(-w / 2, -h / 2, w, h)
		cockPart.onTap.add(cockTapListener)
		add(cockPart)

		val scissorsPart = StaticObjectPart("scissors", distance)
		scissorsPart.interactive = true
		w = 100 * vectorScale
		h = w
		scissorsPart.hitRect = Rectangle(-w / 2, -h / 2, w, h)
		scissorsPart.onTap.add(scissorsTapListener)
		add(scissorsPart)
	}

	private fun triggerCockAction() {
		val landscape = this.landscape as StationLandscape
		landscape.trainsPart.onCockTap()
	}

	private fun triggerScissorsAction() {
		val landscape = this.landscape as StationLandscape
		landscape.trainsPart.onScissorsTap()
	}
}
