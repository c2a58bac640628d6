package yo.lib.gl.town.house

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Point

/**
 * A door of [room] on the art object named [name]. People enter it within [enterRadius] pixels of
 * [enterScreenPoint]; it swings open and shut through [controller], playing the sound
 * "yolib/<[openSoundName]>.ogg" or "yolib/<[closeSoundName]>.ogg" when the landscape has sound.
 */
class Door @JvmOverloads constructor(val room: Room, name: String = "door") : DisplayObjectContainer() {
    @JvmField
    var openSoundName: String? = null
    @JvmField
    var closeSoundName: String? = null
    @JvmField
    var enterScreenPoint: Point? = null
    @JvmField
    var enterRadius = 0
    val controller = DoorController(this)
    var isOpen = false
        private set

    init {
        this.name = name
    }

    fun open() {
        if (isOpen) return
        isOpen = true
        controller.swing(true)
        playSound(openSoundName)
    }

    fun close() {
        if (!isOpen) return
        isOpen = false
        controller.swing(false)
        playSound(closeSoundName)
    }

    /** Whether the screen x is within [enterRadius] of the enter point. */
    fun isAtEnterPoint(screenX: Float): Boolean {
        val p = enterScreenPoint ?: return false
        return Math.abs(screenX - p.x) <= enterRadius
    }

    /** Makes the door's art its leaf. */
    internal fun takeArt(art: DisplayObject) {
        art.parent?.removeChild(art)
        art.x = 0f
        art.y = 0f
        addChild(art)
        controller.update()
    }

    private fun playSound(name: String?) {
        name ?: return
        room.house.part.landscape.context.soundManager?.playSound("yolib/$name.ogg", 1f, 0f)
    }
}
