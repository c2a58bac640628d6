/*
 * Spawns Amélie clouds in the host's cloud field and loads their texture atlas on first use. Every
 * spawn request goes through callSpawnFunction. The first request starts the atlas load, and its
 * action runs from the finish callback. Later requests run at once if the load succeeded. A timer
 * keeps spawning in a random cloud while clouds are enabled in the landscape context and
 * setPlay(true) is in effect. dispose detaches the timer and context listeners and cancels a
 * pending load.
 */
package yo.lib.gl.stage.sky.clouds

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

import rs.lib.mp.Range
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.TextureAtlasLoadTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.time.Timer
import rs.lib.mp.util.RandomUtil
import rs.lib.util.StringUtil

import yo.lib.gl.stage.sky.clouds.classicCloudField.ClassicCloudField

/**
 * Controls Amélie cloud animation
 */
class AmelieController(val host: CumulusCloudsBox) {

    private var isEnabled = false
    private var isPlay = false
    private var preloadCallback: Runnable? = null
    private var preloadTask: TextureAtlasLoadTask? = null
    private val spawnTimer = Timer(1000)
    private val field: ClassicCloudField
        get() = this.host.field

    /**
     * Only full context changes re-read whether clouds are enabled.
     */
    private val onLandscapeContextChange = EventListener<DeltaEvent> { e ->
        val delta = (e as DeltaEvent).delta as LandscapeContextDelta
        if (delta.all) {
            setEnabled(this@AmelieController.host.landscapeContext.isCloudsEnabled)
        }
    }

    /**
     * Each tick spawns once, then restarts the timer with a new random delay.
     */
    private val tickSpawn = EventListener<Event> {
        spawnInRandomCloud()
        scheduleNextSpawn()
    }

    /**
     * With no task yet, the action is handed to preload and runs after loading. While the load
     * runs the request is dropped. The task is kept after a failed load, so every later request is
     * also dropped.
     */
    private fun callSpawnFunction(runnable: Runnable) {
        val task = this.preloadTask
        if (task == null) {
            preload(runnable)
            return
        }
        if (task.isRunning()) {
            return
        }
        if (task.error != null) {
            return
        }
        runnable.run()
    }

    /**
     * True only when the current weather condition name is partlyCloudy, fair or mostlyCloudy.
     */
    private val isReady: Boolean
        get() {
            val conditionName = this.host.landscapeContext.weather.current.info.condition.name
            return StringUtil.isEqual(conditionName, "partlyCloudy") || StringUtil.isEqual(conditionName, "fair") || StringUtil.isEqual(conditionName, "mostlyCloudy")
        }

    /**
     * Only the first request's action becomes the callback. The host must be on a stage, or
     * checkNotNull throws IllegalStateException.
     */
    private fun preload(preloadCallback: Runnable?) {
        if (this.preloadTask != null) {
            return
        }
        this.preloadCallback = preloadCallback
        val stage = checkNotNull(this.host.stage)
        this.preloadTask = TextureAtlasLoadTask(stage.getRenderer() as PixiRenderer, ATLAS_URL, 4).apply {
            onFinishCallback = onPreloadFinish
            start()
        }
    }

    private val spawnInRandomCloudRunnable = Runnable { this.host.field.amelieClouds.spawnInRandomCloud() }
    /**
     * The surprise spawn is skipped unless the weather condition matches and the field is playing.
     */
    private val spawnInAllRunnable = Runnable {
        if (!this.isReady || !this.field.isPlay()) {
            return@Runnable
        }
        this.host.field.amelieClouds.spawnSurprise()
    }

    /**
     * A task cancelled by dispose, or one that failed, is ignored. The atlas is set before the
     * callback runs, so the callback spawns with the atlas in place. The task is the event's: a
     * load that fails at once finishes before preloadTask is set.
     */
    private val onPreloadFinish = object : Task.Callback {
        override fun onFinish(event: TaskEvent) {
            val task = event.task as TextureAtlasLoadTask
            if (task.isCancelled || task.error != null) return
            this@AmelieController.host.field.amelieClouds.setAtlas(task.atlas)
            this@AmelieController.preloadCallback?.run()
        }
    }

    init {
        this.spawnTimer.onTick.add(this.tickSpawn)
        val context = this.host.landscapeContext
        context.changeSignal.add(this.onLandscapeContextChange)
        setEnabled(context.isCloudsEnabled)
    }

    fun spawnInRandomCloud() {
        callSpawnFunction(this.spawnInRandomCloudRunnable)
    }

    fun spawnInAll() {
        callSpawnFunction(this.spawnInAllRunnable)
    }

    /**
     * The random value, between 0 and 2400, is multiplied by 1000 to give the timer delay; for
     * example, 1.5 becomes 1500.
     */
    private fun scheduleNextSpawn() {
        val delay = RandomUtil.random(Range(0f, 2400f))
        this.spawnTimer.delay = (delay * 1000).toLong()
        this.spawnTimer.start()
    }

    private fun setEnabled(value: Boolean) {
        if (this.isEnabled == value) {
            return
        }
        this.isEnabled = value
        updateSpawnTimer()
    }

    /**
     * The timer should run only when clouds are enabled and play is on. The timer is started or
     * stopped only when its state differs, so repeated calls keep a pending delay.
     */
    private fun updateSpawnTimer() {
        val running = this.isEnabled && this.isPlay
        if (this.spawnTimer.isRunning == running) {
            return
        }
        if (running) {
            scheduleNextSpawn()
        } else {
            this.spawnTimer.stop()
        }
    }

    fun dispose() {
        this.spawnTimer.onTick.remove(this.tickSpawn)
        this.spawnTimer.stop()
        this.host.landscapeContext.changeSignal.remove(this.onLandscapeContextChange)
        val task = this.preloadTask
        // Cancelling makes the finish callback return without setting the atlas.
        task?.cancel()
    }

    fun setPlay(isPlay: Boolean) {
        if (this.isPlay == isPlay) {
            return
        }
        this.isPlay = isPlay
        updateSpawnTimer()
    }

    companion object {
        var ATLAS_URL = "landscape/sky/amelie_clouds"
    }
}
