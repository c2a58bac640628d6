package yo.lib.gl.stage.sky.lightening

import rs.lib.gl.Quad
import rs.lib.mp.pixi.Container

/** A lightning bolt: its body is a thin white shape [length] pixels long. */
class Lightening(length: Int) : Container() {
    private val body = Quad()

    init {
        name = "lightening"
        body.setColor(0xffffff)
        body.setSize(4f, length.toFloat())
        addChild(body)
    }

    fun getBody(): Quad = body
}
