package yo.lib.sound

/** Birds singing now and then, except in winter. */
class BirdMultiSoundController1(context: UniversalSoundContext) :
    MultiSoundController(context, arrayOf("yolib/bird_1.ogg", "yolib/bird_2.ogg"), 3000, 10000, 0.5f) {
    override fun isAudible(): Boolean = context.seasonId != null && !context.isWinter
}
