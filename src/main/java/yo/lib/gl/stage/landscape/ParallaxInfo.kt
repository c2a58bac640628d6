package yo.lib.gl.stage.landscape

import rs.lib.mp.pixi.Point

/**
 * The "parallax" part of a photo view's manifest: how fast the picture circles (revolutions a
 * second), the depth in focus (0..1), the circle's radius as factors of the picture width / 20, and
 * the shader quality (-1 for the default).
 */
class ParallaxInfo {
    var speedRps = SPEED_RPS
    var focus = 0f
    var radiusFactor: Point? = Point(1f, 1f)
    var quality = -1

    companion object {
        const val SPEED_RPS = 0.05f
    }
}
