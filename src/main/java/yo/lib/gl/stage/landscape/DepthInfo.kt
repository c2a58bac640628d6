package yo.lib.gl.stage.landscape

/**
 * The "depth" part of a photo view's manifest: present when the view has a depth map
 * (depth_map.jpg, bright = near); [scale] multiplies the parallax shift it gives.
 */
class DepthInfo {
    var scale = 1f
}
