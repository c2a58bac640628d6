package yo.lib.gl.stage.landscape.parts

import app.horses.GroundTypes
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * Ground seen through air: its children "ground" and "snow" are the ground types, and the one for
 * the season shows (snow only with [snowInWinter]). The ground fades into the air from
 * [nearDistance] to [farDistance] metres.
 */
class AirCoveredPart(path: String, val nearDistance: Float, val farDistance: Float) : StaticObjectPart(path, Float.NaN) {
    override fun updateSnow() {
        val c = dob as? DisplayObjectContainer ?: return
        val type = if (snowAlways) SNOW else if (snowInWinter) GroundTypes.getGroundType(context) else GROUND
        val shown = c.getChildByNameOrNull(type) ?: c.getChildByNameOrNull(GROUND) ?: return
        for (name in arrayOf(GROUND, SNOW)) {
            c.getChildByNameOrNull(name)?.isVisible = false
        }
        shown.isVisible = true
        // The far edge of the ground (its top) takes the air's colour of the far distance.
        setDistanceColorTransform(c, (nearDistance + farDistance) / 2)
    }

    companion object {
        const val GROUND = "ground"
    }
}
