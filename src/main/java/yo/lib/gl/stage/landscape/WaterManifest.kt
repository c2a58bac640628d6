package yo.lib.gl.stage.landscape

import rs.lib.mp.android.gl.Vector2
import rs.lib.mp.pixi.Rectangle

/**
 * How a landscape's water looks and moves, the "water" part of its manifest. The defaults are an
 * open sea. Lengths are in landscape units unless named in metres.
 */
class WaterManifest : Cloneable {
    enum class FlowDirectionType { FREE, FIXED, SEMICIRCLE }

    enum class Type { OCEAN, FRESH }

    var type = Type.OCEAN
    var macros: MutableList<String> = mutableListOf()
    var color = 0x2A5A78
    var allowFoam = true
    var horizonLevel = 0f
    var flowDirectionType = FlowDirectionType.FREE
    var flowDirection = Vector2(1f, 0f)
    var windSpeed = 1f
    var lfWindSpeed = 1f
    var waterSpeed = 0.05f
    var waterSpeedLf = 0.02f
    var waveFrequency = 1f
    var waveHeight = 0.5f
    var lfWaveFrequency = 1f
    var lfWaveHeight = 1f
    var lfWaveChoppy = 0.5f
    var lengthyReflections = 0.5f
    var fresnelF0 = 0.3f
    var opacity = 0.9f
    var smoothReflections = 0.2f
    var smoothReflectionsMax = 1f
    var reflectionPercent = 0.5f
    var useRealReflection = false
    var unitsToMeters = 0.05f
    /** File name of the ripple normal map. */
    var normals = "ripple_normals.png"
    var maskAabb = Rectangle(0f, 0f, 1f, 1f)

    /** Rotation of the wave pattern, degrees. */
    var angleX = 0f
    var camY = 0f
    var biasY = 0f
    var dirZ = 1f

    public override fun clone(): WaterManifest = (super.clone() as WaterManifest).also {
        it.macros = macros.toMutableList()
        it.flowDirection = Vector2(flowDirection.x, flowDirection.y)
        it.maskAabb = Rectangle(maskAabb.x, maskAabb.y, maskAabb.width, maskAabb.height)
    }

    /** Turns the water into ice: pale, flat, dull and slow. */
    fun setIceParameters() {
        color = 0xDCEBF5
        allowFoam = false
        waveHeight = 0.05f
        waveFrequency = 0.5f
        lengthyReflections = 0.2f
        fresnelF0 = 0.1f
        opacity = 1f
        smoothReflections = 0.6f
        waterSpeed = 0f
        waterSpeedLf = 0f
    }

    /**
     * The camera the water is seen from, for a picture [maxHeight] units high with the horizon at
     * [horizonLevel]: the eye height in metres and how fast the water recedes towards the horizon.
     */
    fun computeProjection(maxHeight: Float) {
        val waterHeight = (maxHeight - horizonLevel).coerceAtLeast(1f)
        biasY = horizonLevel / maxHeight
        dirZ = maxHeight / waterHeight
        camY = waterHeight * unitsToMeters
    }
}
