package yo.lib.gl.effects.water.real

import android.os.Handler
import android.os.Looper
import rs.lib.mp.task.Task

/**
 * Loads the water layer's data, the geometric wave animation and the ripple normal map, and ends
 * once both are in.
 */
class WaterLayerLoadTask(private val layer: WaterLayer) : Task() {
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    private val check = Runnable { check() }

    init {
        name = "WaterLayerLoadTask"
    }

    override fun doStart() {
        layer.loadGeoWavesAnimationData(GEO_WAVES_PATH)
        layer.loadRippleNormalmap(TEXTURES_PATH)
        check()
    }

    private fun check() {
        if (isFinished) return
        if (layer.isDataLoaded || layer.landscapeView.isDisposed) {
            done()
            return
        }
        handler.postDelayed(check, 16)
    }

    override fun doCancel() {
        handler.removeCallbacks(check)
    }

    companion object {
        const val TEXTURES_PATH = "assets://water/textures"
        const val GEO_WAVES_PATH = "$TEXTURES_PATH/geo_waves"
    }
}
