/*
 * Lays the cloud field out at the box's size: layout and becoming visible invalidate the box, and
 * validation repopulates the field once the sky's atlas is there, while play and dispose are
 * passed on to the field and the Amélie controller.
 */
package yo.lib.gl.stage.sky.clouds

import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.SkyPartBox
import yo.lib.gl.stage.sky.clouds.classicCloudField.ClassicCloudField

/** The cumulus clouds of a sky: a field of atlas clouds, where Amélie clouds may turn up. */
class CumulusCloudsBox(private val classicSky: ClassicSky) : SkyPartBox(classicSky) {
    val field = ClassicCloudField()
    val amelie = AmelieController(this)

    init {
        name = "cumulus"
        addChild(field)
    }

    override fun doContentVisible(isVisible: Boolean) {
        if (isVisible) invalidate()
    }

    override fun doLayout() {
        invalidate()
    }

    override fun doValidate() {
        // Without an atlas yet, validation does nothing.
        val atlas = classicSky.getAtlas() ?: return
        field.populate(atlas, width, height)
    }

    override fun doContentPlay(play: Boolean) {
        field.setPlay(play)
        amelie.setPlay(play)
    }

    override fun doDispose() {
        amelie.dispose()
        super.doDispose()
    }
}
