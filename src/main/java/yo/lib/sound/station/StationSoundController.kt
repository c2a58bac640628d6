package yo.lib.sound.station

import yo.lib.gl.stage.util.DynamicWindModel
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.sound.BirdMultiSoundController1
import yo.lib.sound.CricketSoundController
import yo.lib.sound.DogMultiSoundController
import yo.lib.sound.UniversalSoundContext
import yo.lib.sound.WindSoundController

/**
 * The sounds of the station landscape around one sound context: wind, birds, the town's dogs and
 * the summer crickets. They are heard while [play] is on and follow the landscape context from
 * [start] on.
 */
class StationSoundController(private val context: LandscapeContext, windModel: DynamicWindModel) {
    private val soundContext = UniversalSoundContext(checkNotNull(context.soundManager), context)
    private val windSoundController = WindSoundController(soundContext, windModel)
    private val birdSoundController = BirdMultiSoundController1(soundContext)
    private val dogSoundController = DogMultiSoundController(soundContext)
    private val cricketSoundController = CricketSoundController(soundContext)
    private val onContextChange: (Any?) -> Unit = { update() }

    var play = false
        set(value) {
            field = value
            soundContext.setPlay(value)
        }

    fun start() {
        context.onChange.add(onContextChange)
        update()
    }

    private fun update() {
        soundContext.readLandscapeContext()
        windSoundController.update()
        birdSoundController.update()
        dogSoundController.update()
        cricketSoundController.update()
    }

    fun dispose() {
        context.onChange.remove(onContextChange)
        windSoundController.dispose()
        soundContext.dispose()
    }
}
