package yo.lib.gl.stage.landscape.parts.horse

/**
 * A stretch of ground horses walk on, from [leftBorder] to [rightBorder] at height [y] (vector
 * units); horses come in only through the sides marked as entrances.
 */
class HorseWalkingArea {
    @JvmField
    var leftEntrance = false
    @JvmField
    var rightEntrance = false
    @JvmField
    var leftBorder = 0f
    @JvmField
    var rightBorder = 0f
    @JvmField
    var y = 0f
}
