package yo.lib.gl.stage.landscape.parts

import app.horses.GroundTypes

/** A snowman standing at (vectorX, vectorY) while the ground is snowy, drawn at [scale]. */
class SnowmanPart(path: String) : ShapePart(path, null, "snowman") {
    var scale = 1f

    override fun doAddContent() {
        if (GroundTypes.getGroundType(context) != StaticObjectPart.SNOW) return
        val snowman = createShape()
        snowman.scale = scale
        container.addChild(snowman)
    }
}
