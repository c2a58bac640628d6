package yo.lib.sound

/**
 * One-shot sounds (one of [paths], at a random pan) heard every [minDelay] to [maxDelay] ms while
 * [isAudible] holds; [update] starts or stops the series after a context change.
 */
abstract class MultiSoundController(
    protected val context: UniversalSoundContext,
    private val paths: Array<String>,
    private val minDelay: Long,
    private val maxDelay: Long,
    private val volume: Float
) {
    private var isScheduled = false

    protected abstract fun isAudible(): Boolean

    fun update() {
        if (isAudible() && !isScheduled) schedule()
    }

    private fun schedule() {
        isScheduled = true
        context.timerQueue.add(minDelay + (Math.random() * (maxDelay - minDelay)).toLong(), Runnable {
            isScheduled = false
            if (!isAudible()) return@Runnable
            val path = paths[(Math.random() * paths.size).toInt()]
            context.playSound(path, volume, (Math.random() * 2 - 1).toFloat())
            schedule()
        })
    }
}
