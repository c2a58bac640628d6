package yo.lib.gl.effects.newyearTree

import core.base.SeasonFlags
import yo.lib.gl.stage.landscape.parts.ShapePart

/** A decorated new year tree at (vectorX, vectorY), [distance] metres away, shown in the new year season. */
class NewyearTreePart(distance: Float, path: String, anchor: String?) : ShapePart(path, anchor, "newyear_tree") {
    @JvmField
    var scale = 1f

    init {
        this.distance = distance
    }

    override fun doAddContent() {
        if (!SeasonFlags.newYear) return
        val tree = createShape()
        tree.scale = scale * vectorScale
        container.addChild(tree)
    }
}
