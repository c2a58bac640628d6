package yo.lib.gl.effects.water.real

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random
import rs.lib.android.pixi.Texture
import rs.lib.mp.android.gl.Framebuffer
import rs.lib.mp.android.gl.Vector2
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.renderer.PixiRenderer

/**
 * Ripples on the water surface: a height field that spreads and fades drops (rain drops, or
 * touches), kept as a normal map in [normalTexture] for the water shader. The field has one cell
 * per 8 texture pixels and steps 30 times a second, times the speed.
 */
class InteractiveRipple {
    enum class Type { RAIN, TOUCH }

    private lateinit var type: Type
    private var grid = 0
    private var current = FloatArray(0)
    private var previous = FloatArray(0)
    private lateinit var pixels: ByteBuffer
    private var damping = 0.98f
    private var scale = 1f
    private var speed = 1f
    private var rainIntensity = -100f
    private var stepTime = 0f
    private var rainTime = 0f
    private var _offset = Vector2()

    lateinit var normalTexture: Texture
        private set

    /** Where the ripple texture starts on the water, in view units. */
    val offset: Vector2
        get() = _offset

    /** True while some cell of the field is moving. */
    val isRippling: Boolean
        get() = current.any { Math.abs(it) > 0.001f }

    /** [isLocal] ripples stay where they start; the others repeat across the water. */
    fun init(renderer: PixiRenderer, fbo: Framebuffer, size: Int, isLocal: Boolean, type: Type) {
        this.type = type
        grid = size / 8
        current = FloatArray(grid * grid)
        previous = FloatArray(grid * grid)
        pixels = ByteBuffer.allocateDirect(grid * grid * 4).order(ByteOrder.nativeOrder())
        writeNormals()
        normalTexture = Texture(renderer.textureManager, grid, grid, 4, pixels, if (isLocal) Texture.FILTER_LINEAR else Texture.FILTER_LINEAR or Texture.FILTER_REPEAT)
    }

    fun setDamping(value: Float) {
        damping = value
    }

    fun setScale(value: Float) {
        scale = value
    }

    fun setSpeed(value: Float) {
        speed = value
    }

    fun setOffset(value: Vector2) {
        _offset = value
    }

    /** The offset that puts the ripple texture on the water below the horizon. */
    fun getBestTextureOffset(layer: WaterLayer): Vector2 =
        Vector2(0f, layer.manifest.horizonLevel / layer.landscapeView.height.toFloat())

    /** Drops per second of rain over the field; -100 stops the rain. */
    fun setRainIntensity(value: Float) {
        rainIntensity = value
    }

    fun onTouch(layer: WaterLayer, e: PointerEvent, point: Point) {
        drop(point.x, point.y - _offset.y, 1f)
    }

    private fun drop(x: Float, y: Float, strength: Float) {
        val gx = (x * grid).toInt()
        val gy = (y * grid).toInt()
        if (gx !in 0 until grid || gy !in 0 until grid) return
        current[gy * grid + gx] += strength / scale.coerceAtLeast(0.01f)
    }

    fun update(deltaT: Float, globalTime: Float) {
        if (type == Type.RAIN && rainIntensity > 0f) {
            rainTime += deltaT * rainIntensity * 20f
            while (rainTime >= 1f) {
                rainTime -= 1f
                drop(Random.nextFloat(), Random.nextFloat(), 0.5f)
            }
        }
        stepTime += deltaT * speed * 30f
        if (stepTime < 1f) return
        while (stepTime >= 1f) {
            stepTime -= 1f
            step()
        }
        writeNormals()
        normalTexture.bind(0)
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, grid, grid, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)
    }

    private fun step() {
        val next = previous
        for (y in 0 until grid) {
            for (x in 0 until grid) {
                val l = current[y * grid + (x - 1 + grid) % grid]
                val r = current[y * grid + (x + 1) % grid]
                val u = current[((y - 1 + grid) % grid) * grid + x]
                val d = current[((y + 1) % grid) * grid + x]
                val i = y * grid + x
                next[i] = ((l + r + u + d) / 2f - next[i]) * damping
            }
        }
        previous = current
        current = next
    }

    private fun writeNormals() {
        pixels.clear()
        for (y in 0 until grid) {
            for (x in 0 until grid) {
                val dx = current[y * grid + (x + 1) % grid] - current[y * grid + (x - 1 + grid) % grid]
                val dy = current[((y + 1) % grid) * grid + x] - current[((y - 1 + grid) % grid) * grid + x]
                pixels.put(toByte(0.5f + dx * 0.5f)).put(toByte(0.5f + dy * 0.5f)).put(0xFF.toByte()).put(0xFF.toByte())
            }
        }
        pixels.position(0)
    }

    private fun toByte(v: Float): Byte = (v.coerceIn(0f, 1f) * 255f).toInt().toByte()

    fun dispose() {
        normalTexture.dispose()
    }
}
