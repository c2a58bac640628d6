package lib.layout

/** Lays children out one after another; direction is the flow direction code. */
class FlowLayout {
    var direction = 0
}
