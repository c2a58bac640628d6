package app.display.scripted

import rs.lib.mp.event.Event

/** Sent when a scripted dob is disposed. */
class DisposedEvent(type: String, val dob: ScriptedDob) : Event(type)
