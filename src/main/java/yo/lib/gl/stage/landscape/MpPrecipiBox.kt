package yo.lib.gl.stage.landscape

/**
 * The part that holds a landscape's precipitation, above its other parts; a landscape may make its
 * own in doCreatePrecipiBox.
 */
open class MpPrecipiBox : LandscapePart("precipitation")
