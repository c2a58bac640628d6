package yo.lib.gl.effects.halloween

import core.base.SeasonFlags
import yo.lib.gl.stage.landscape.LandscapePart

/**
 * A pumpkin at ([x], [y]) vector units, [distance] metres away, shown in the halloween season; its
 * size is [identityScale] give or take [scaleRadiusPercent].
 */
class HalloweenPumpkinPart(distance: Float) : LandscapePart("halloweenPumpkin") {
    @JvmField
    var x = 0f
    @JvmField
    var y = 0f
    @JvmField
    var scaleRadiusPercent = 0f
    @JvmField
    var identityScale = 1f
    private var pumpkin: Pumpkin? = null

    init {
        this.distance = distance
    }

    override fun doAttach() {
        if (!SeasonFlags.halloween) return
        val s = vectorScale
        val p = Pumpkin(view)
        p.screenX = x * s
        p.screenY = y * s
        p.scale = s * identityScale * (1 + scaleRadiusPercent * (2 * Math.random().toFloat() - 1))
        container.addChild(p)
        pumpkin = p
    }

    override fun doDetach() {
        pumpkin?.let {
            it.parent?.removeChild(it)
            it.dispose()
        }
        pumpkin = null
    }
}
