package app.display.scripted

/** A transform that places a scripted dob in place of its own world coordinates. */
open class LocationTransform
