package yo.lib.gl.effects.halloween

import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.TextureAtlasLoadTask
import yo.lib.gl.stage.landscape.LandscapeView

/**
 * A pumpkin standing at ([screenX], [screenY]) in the view, [worldZ] metres deep. It loads its
 * shape "landscape/share/pumpkin" itself and shows it once loaded. With [zOrderUpdateEnabled] a
 * depth change moves it among its siblings, the farther behind.
 */
class Pumpkin(val view: LandscapeView) : DisplayObjectContainer() {
    var zOrderUpdateEnabled = false
    var worldZ = Float.NaN
        set(value) {
            field = value
            pseudoZ = value
            if (zOrderUpdateEnabled) updateZOrder()
        }
    var screenX: Float
        get() = x
        set(value) {
            x = value
        }
    var screenY: Float
        get() = y
        set(value) {
            y = value
        }
    private val loadTask = TextureAtlasLoadTask(view.renderer, "landscape/share/pumpkin", 0)

    init {
        loadTask.onFinishCallbackFun = {
            if (loadTask.isSuccess && !isDisposed) {
                val sprite = checkNotNull(loadTask.atlas).createSprite("pumpkin")
                sprite.x = -sprite.getWidth() / 2
                sprite.y = -sprite.getHeight()
                addChild(sprite)
            }
        }
        loadTask.start()
    }

    override fun doAdded() {
        if (zOrderUpdateEnabled) updateZOrder()
    }

    private fun updateZOrder() {
        val p = parent ?: return
        if (worldZ.isNaN()) return
        // Behind the first sibling that is nearer.
        var index = p.children.size - 1
        for (i in p.children.indices) {
            val z = p.children[i].pseudoZ
            if (p.children[i] !== this && !z.isNaN() && z < worldZ) {
                index = i
                break
            }
        }
        p.addChildAt(this, Math.min(index, p.children.size - 1))
    }

    override fun doDispose() {
        super.doDispose()
        loadTask.dispose()
    }
}
