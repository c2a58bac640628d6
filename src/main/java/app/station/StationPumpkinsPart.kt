/*
 * Shows three pumpkins along the station street while settings flag 1 is on, and removes them when
 * it goes off or the part detaches. Attach and season or environment changes go through
 * updateContent, which acts only when the wanted state differs from contentAdded. The pumpkins
 * list keeps every pumpkin added to container so removeContent can detach and dispose each.
 */
package app.station

import rs.lib.mp.math.MathUtil
import yo.lib.gl.effects.halloween.Pumpkin
import yo.lib.gl.stage.landscape.LandscapePart
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

class StationPumpkinsPart : LandscapePart() {
	private var contentAdded = false
	private val pumpkins = ArrayList<Pumpkin>()

	private fun addContent() {
		val landscape = this.view.landscape as StationLandscape
		landscape.view.projector ?: throw IllegalStateException("Required value was null.")

		// All three pumpkins share one depth, 790 scaled by vectorScale. It is set directly rather
		// than derived from each screen Y through the projector.
		val z = 790f * vectorScale

		var pumpkin = this.createPumpkin()
		pumpkin.worldZ = z
		pumpkin.screenX = 283.45f *  vectorScale
		pumpkin.screenY = 1161.35f *  vectorScale
		// Each pumpkin is tilted by a random angle between -10 and 10 degrees, converted to
		// radians; for example, 10 degrees gives about 0.1745.
		pumpkin.rotation = (MathUtil.randomRange(-10f, 10f) * Math.PI/180).toFloat()
		pumpkin.scale = 0.6f
		this.addPumpkin(pumpkin)

		pumpkin = this.createPumpkin()
		pumpkin.worldZ = z
		pumpkin.screenX = 712.6f *  vectorScale
		pumpkin.screenY = 1161.35f *  vectorScale
		pumpkin.rotation = (MathUtil.randomRange(-10f, 10f) * Math.PI/ 180).toFloat()
		pumpkin.scale = 0.6f
		this.addPumpkin(pumpkin)

		pumpkin = this.createPumpkin()
		pumpkin.worldZ = z
		pumpkin.screenX = 849.25f * vectorScale
		pumpkin.screenY = 1135.4f *  vectorScale
		pumpkin.rotation = (MathUtil.randomRange(-10f, 10f) * Math.PI/ 180).toFloat()
		pumpkin.scale = 0.4f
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
