package yo.host.feature.egghunt

import game.landscape.event.egghunt.eggs.model.EggHuntModel
import yo.host.egghunt.EggHuntStorage

/**
 * The egg hunt feature: the host starts it at app start, loading the saved state; every change is
 * saved.
 */
object EggHunt {
    private const val EGG_COUNT = 5

    @JvmStatic
    var model: EggHuntModel? = null
        private set

    @JvmStatic
    fun isEnabled(): Boolean = model != null

    @JvmStatic
    fun start() {
        val model = EggHuntModel(EGG_COUNT)
        EggHuntStorage.loadEggHunt(model)
        model.onChange.add { EggHuntStorage.saveEggHunt(model) }
        this.model = model
    }
}
