package yo.lib.gl.stage.landscape

/** The landscape every concrete landscape extends: an [MpLandscape] with its part tree and view. */
open class Landscape : MpLandscape()
