/*
 * Keeps one cricket loop at volume 0.3 that update() marks wanted only while the context's season
 * id is "summer".
 */
package yo.lib.sound

import engine.gl.sound.LoopSound

/** Crickets chirping all along in summer. */
class CricketSoundController(private val context: UniversalSoundContext) {
    private val loop = LoopSound(context.soundManager, "yolib/crickets_loop.ogg")

    init {
        loop.setVolume(0.3f)
        // Registers the loop as unwanted, so it is silent until the first update().
        context.setLoopWanted(loop, false)
    }

    fun update() {
        context.setLoopWanted(loop, context.seasonId == "summer")
    }
}
