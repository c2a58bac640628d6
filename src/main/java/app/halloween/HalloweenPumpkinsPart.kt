/*
 * Shows two pumpkins at fixed points of the art while settings flag 1 is on, and removes them when
 * it goes off or the part detaches. Attach and season or environment changes all pass through
 * updateContent. It acts only when the wanted state differs from contentAdded, so pumpkins are
 * never added twice. The pumpkins list keeps what was added so removal can dispose each one.
 */
package app.halloween

import rs.lib.mp.math.MathUtil
import yo.lib.gl.effects.halloween.Pumpkin
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

class HalloweenPumpkinsPart : LandscapePart() {
	private var contentAdded = false
	private val pumpkins = ArrayList<Pumpkin>()

	private fun addContent() {
		val landscape = this.view.landscape as HalloweenLandscape
		val projector = landscape.view.projector ?: throw IllegalStateException("Required value was null.")

		val z = 1132f * vectorScale

		var pumpkin = this.createPumpkin()
		pumpkin.screenX = 441 * vectorScale
		pumpkin.screenY = z
		pumpkin.rotation = (MathUtil.randomRange(-10f, 10f) * Math.PI / 180).toFloat()
		// Depth comes from the same screen Y through the projector, so z-ordering matches where
		// the pumpkin is drawn.
		pumpkin.worldZ = projector.getWorldZ(z)
		pumpkin.scale = 0.6f
		this.addPumpkin(pumpkin)

		pumpkin = this.createPumpkin()
		pumpkin.screenX = 856 * vectorScale
		pumpkin.screenY = 1125 * vectorScale
		pumpkin.rotation = (MathUtil.randomRange(-10f, 10f) * Math.PI / 180).toFloat()
		pumpkin.worldZ = projector.getWorldZ(1125 * vectorScale)
		pumpkin.scale = 0.5f
		this.addPumpkin(pumpkin)
	}

	private fun addPumpkin(pumpkin: Pumpkin) {
		this.container.addChild(pumpkin)
		pumpkins.add(pumpkin)
	}

	private fun createPumpkin() = Pumpkin(this.view).apply { zOrderUpdateEnabled = true }

	override fun doAttach() {
		updateContent()
	}

	override fun doDetach() {
		if (contentAdded) {
			// Cleared before removal so that a later attach adds the pumpkins again.
			contentAdded = false
			removeContent()
		}
	}

	override fun doLandscapeContextChange(delta: LandscapeContextDelta) {
		if (delta.seasonChanged || delta.environmentChanged) {
			updateContent()
		}
	}

	private fun removeContent() {
		for (pumpkin in pumpkins) {
			pumpkin.parent?.removeChild(pumpkin)
			pumpkin.dispose()
		}
		pumpkins.clear()
	}

	private fun updateContent() {
		val needContent = landscape.context.settings.isEnabled(1)
		if (contentAdded == needContent) return
		contentAdded = needContent
		if (needContent) {
			addContent()
		} else {
			removeContent()
		}
	}
}
