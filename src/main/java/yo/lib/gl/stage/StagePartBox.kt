/*
 * Base stage part that listens for landscape context changes only while its content is visible and
 * forwards each change to doStageChange, which subclasses override.
 */
package yo.lib.gl.stage

import rs.lib.mp.sound.SoundManager
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.ui.stage.StagePart
import yo.lib.mp.gl.landscape.context.LandscapeContext

open class StagePartBox(protected val landscapeContext: LandscapeContext) : StagePart() {
	val soundManager: SoundManager
		get() = landscapeContext.soundManager as SoundManager

	/**
	 * Kept as one instance in a field so the same listener is removed that was added.
	 */
	private val onLandscapeContextChange = object : EventListener<DeltaEvent> {
		override fun onEvent(value: DeltaEvent?) {
			doStageChange(value as DeltaEvent)
		}
	}

	override fun isContentVisible(): Boolean {
		return super.isContentVisible()
	}

	override fun setContentVisible(value: Boolean) {
		// Skipping unchanged values keeps the listener from being added twice or removed when
		// absent.
		if (super.isContentVisible() == value) {
			return
		}
		super.setContentVisible(value)
		if (value) {
			landscapeContext.changeSignal.add(onLandscapeContextChange)
		} else {
			landscapeContext.changeSignal.remove(onLandscapeContextChange)
		}
	}

	protected open fun doStageChange(e: DeltaEvent) {
	}

}
