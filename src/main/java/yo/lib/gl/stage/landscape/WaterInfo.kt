package yo.lib.gl.stage.landscape

import rs.lib.mp.pixi.Rectangle

/**
 * The water of one landscape view: its manifest, and the box of the water mask (0..1 of the picture)
 * once it has been measured from the mask.
 */
class WaterInfo(val manifest: WaterManifest) {
    var maskRect: Rectangle? = null
}
