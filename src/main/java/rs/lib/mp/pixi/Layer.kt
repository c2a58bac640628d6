package rs.lib.mp.pixi

/** A container that stands for one drawing layer of a scene. */
open class Layer : DisplayObjectContainer()
