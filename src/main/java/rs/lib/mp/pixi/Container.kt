package rs.lib.mp.pixi

/** A plain container of display objects. */
open class Container : DisplayObjectContainer()
