/*
 * Renders a water wave data texture on the GPU by blending two neighbouring frames of a looping
 * animation through a shader into an offscreen framebuffer. init must run first to store the
 * renderer and framebuffer and create the output texture, which is twice the wave resolution on
 * each side. recompileShaders must be called before update, because its first call creates the
 * shader. loadAnimationData fetches the frames asynchronously, and a shared counter tracks how
 * many are still pending. update binds the frame textures only once that counter reaches zero.
 */
package yo.lib.gl.effects.water.real

import android.opengl.GLES20

import rs.lib.android.pixi.Texture
import rs.lib.mp.AppContext
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.android.gl.Framebuffer
import rs.lib.mp.android.gl.Quad
import rs.lib.mp.android.gl.Shader
import rs.lib.mp.android.gl.Vector4
import rs.lib.mp.pixi.Rectangle

class GeometricWaves {
	private val quad = Quad()
	/**
	 * Animation frames indexed by frame number, each slot staying null until its load callback
	 * stores it.
	 */
	private var geoWavesAnimation = arrayOfNulls<Texture>(NUM_GEO_TEXTURES)
	private lateinit var geoWavesShader: Shader
	/**
	 * Number of frames still pending, so isLoaded is true only when it reaches zero.
	 */
	private var animationLoadCounter = NUM_GEO_TEXTURES
	private lateinit var fbo: Framebuffer
	private lateinit var geoWavesData: Texture

	private lateinit var renderer: PixiRenderer

	private var isInitialized: Boolean = false

	val dataTexture: Texture
		get() = geoWavesData

	fun dispose() {
		val contextState = renderer.contextState
		contextState.releaseShader(geoWavesShader)
		for (i in 0 until NUM_GEO_TEXTURES) {
			if (geoWavesAnimation[i] != null) {
				geoWavesAnimation[i]!!.dispose()
			}
			geoWavesAnimation[i] = null
		}
		geoWavesData.release()
		animationLoadCounter = NUM_GEO_TEXTURES
	}

	fun init(renderer: PixiRenderer, fbo: Framebuffer) {
		this.renderer = renderer
		this.fbo = fbo
		geoWavesData = Texture(renderer.textureManager, GEO_WAVE_RESOLUTION * 2, GEO_WAVE_RESOLUTION * 2, 4, 42, 0)
	}

	val isLoaded: Boolean
		get() = animationLoadCounter == 0


	/**
	 * Starts loading the animation frames from [path]; [isLoaded] turns true once all of them have arrived.
	 */
	fun loadAnimationData(renderer: PixiRenderer, path: String) {
		// Reset so isLoaded reads false until every frame of this new load has arrived.
		animationLoadCounter = NUM_GEO_TEXTURES
		for (i in 0 until NUM_GEO_TEXTURES) {
			renderer.textureManager.loadTexture("$path/anim$i.png", 34) {
				geoWavesAnimation[i] = it
				animationLoadCounter -= 1
			}
		}
	}

	fun recompileShaders(macros: List<String>) {
		// The first call loads the shader, and later calls rebuild the same shader with the new
		// macro list.
		if (isInitialized) {
			geoWavesShader.recompile(macros)
		} else {
			val contextState = renderer.contextState
			val context = AppContext.getContext()
			geoWavesShader = contextState.loadShader(context, renderer, "water/shaders/geo_waves.glsl", macros)
			isInitialized = true
		}
	}

	fun update(params3: FloatArray, time: Float, windOffset: Vector4) {
		val framePosition = time * GEO_WAVE_RESOLUTION
		// With time 0.51, framePosition is 65.28, so this is 65 % 64 = 1 and secondIndex is 2; the
		// modulo makes the animation loop.
		val firstIndex = Math.floor(framePosition.toDouble()).toInt() % NUM_GEO_TEXTURES
		val secondIndex = (firstIndex + 1) % NUM_GEO_TEXTURES
		// The fractional part, here 0.28, is passed to the shader as the blend weight between the
		// two frames.
		val realDelta = framePosition - Math.floor(framePosition.toDouble()).toFloat()

		geoWavesShader.use()
		geoWavesShader.setFloat("geo_frame_time", realDelta)
		geoWavesShader.setFloats("params3", params3, 1)
		geoWavesShader.setFloats("offset", windOffset.toFloatArray(), 1)

		// Until all frames are loaded, the pass is still drawn, but no frame textures are bound
		// here.
		if (isLoaded) {
			val firstTexture = geoWavesAnimation[firstIndex] as Texture
			val secondTexture = geoWavesAnimation[secondIndex] as Texture
			firstTexture.bind(0)
			secondTexture.bind(1)
		}
		fbo.setSize(geoWavesData.width, geoWavesData.height)
		fbo.bind()
		fbo.attachTexture(0, geoWavesData, true)
		// Blending and scissoring are switched off so the shader output replaces the whole target
		// instead of mixing with earlier contents.
		GLES20.glDisable(GLES20.GL_BLEND)
		GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
		// Draws a full clip-space quad with texture coordinates 0..1, so every texel of
		// geoWavesData is written.
		quad.draw(Rectangle(-1f, -1f, 2f, 2f), Rectangle(0f, 0f, 1f, 1f))
		fbo.unbind()
		geoWavesData.requestMipmapsGeneration()
	}

	companion object {
		private const val GEO_WAVE_RESOLUTION: Int = 128
		private const val NUM_GEO_TEXTURES: Int = GEO_WAVE_RESOLUTION / 2
	}
}
