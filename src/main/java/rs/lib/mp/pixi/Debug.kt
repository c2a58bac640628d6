package rs.lib.mp.pixi

/** Switch for the display engine's extra logging. */
object Debug {
    @JvmStatic
    var enabled = false
}
