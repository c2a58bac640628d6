package yo.lib.sound

/** A dog barking far away now and then, in every season. */
class DogMultiSoundController(context: UniversalSoundContext) :
    MultiSoundController(context, arrayOf("yolib/dog_bark_1.ogg"), 15000, 40000, 0.2f) {
    override fun isAudible(): Boolean = context.seasonId != null
}
