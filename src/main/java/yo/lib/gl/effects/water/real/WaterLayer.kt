/*
 * Renders the landscape's water as one textured quad, either as moving liquid or as winter ice,
 * and keeps its shader uniforms in step with the sky, wind, fog and rain. doInit builds the
 * parameter arrays, the shared 256x256 framebuffer, the wave and ripple simulations and the
 * shader, then calls reflectSky. reflectSky runs again on sky changes, play changes and stage
 * attach; it picks the state, recolours the water and feeds wind into setWindSpeed and
 * setWindDirection, which rewrite the arrays and the cloned manifest. doRender advances time and
 * wind offsets, runs the wave and ripple passes, uploads every uniform and draws.
 */
package yo.lib.gl.effects.water.real

import android.opengl.GLES20
import java.nio.Buffer
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt
import rs.lib.android.pixi.Texture
import rs.lib.gl.Layer
import rs.lib.gl.ScreenTextureObject
import rs.lib.mp.AppContext
import rs.lib.mp.Logger
import rs.lib.mp.android.gl.Color
import rs.lib.mp.android.gl.Framebuffer
import rs.lib.mp.android.gl.MathUtils
import rs.lib.mp.android.gl.Quad
import rs.lib.mp.android.gl.Shader
import rs.lib.mp.android.gl.Vector2
import rs.lib.mp.android.gl.Vector4
import rs.lib.mp.debug.Trace
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Rectangle
import yo.lib.gl.stage.landscape.LandscapeView
import yo.lib.gl.stage.landscape.WaterManifest
import yo.lib.gl.stage.landscape.context.AirModel

/**
 * Most uniform holders are lateinit and filled by doInit, so setWindSpeed, setFog or doRender
 * called before doInit throw UninitializedPropertyAccessException.
 */
class WaterLayer(val landscapeView: LandscapeView) : Layer() {
    /**
     * UNKNOWN lasts only until the first chooseState call; a later call always sets LIQUID or ICE.
     */
    private enum class State {UNKNOWN, LIQUID, ICE }
    private val quad = Quad()
    /**
     * Two slots, one per real state: index 0 caches the water shader and index 1 the ice shader;
     * UNKNOWN has none.
     */
    private val shaders = arrayOfNulls<Shader>(State.values().size - 1)
    private var state = WaterLayer.State.UNKNOWN
    /**
     * Each array is four floats uploaded as the vec4 uniform of the same name; setWindSpeed
     * rewrites single slots, for example params[2] holds the normalized wind speed.
     */
    internal lateinit var params: FloatArray
    internal lateinit var params2: FloatArray
    internal lateinit var params3: FloatArray
    internal lateinit var params4: FloatArray
    internal lateinit var params5: FloatArray
    private lateinit var fogParams2: FloatArray
    private val fogParams = Vector4(1f, 1f, 1f, 0f)
    lateinit var resolution: FloatArray
    /**
     * Holds sun or moon x, y flipped to bottom-up viewport rows, radius in pixels, and strength
     * (occlusion times sky clearness times nonMetal).
     */
    private val sunParams = floatArrayOf(0f, 0f, 0f, 0f)
    private val sunColor = Vector4(1f, 1f, 1f, 1f)
    private var ambientColor = Vector4(1f)
    private var skyClearness = 1f
    private val uvRatio = Vector2()
    private val tempPoint = Point()
    private val waveFrequency = Vector2()
    private val waterColor = Vector4(1f)
    /**
     * x and y accumulate small-wave drift and z and w large-wave drift; doRender wraps them so
     * they stay small.
     */
    var windOffset = Vector4()
    /**
     * Both components are phases kept in [0, 1): x for the large waves, y for the small ones.
     */
    var time = Vector2()
    var windDir = Vector2(1f, 0f)
    private val interactiveRain = InteractiveRipple()
    private val interactiveTouch = InteractiveRipple()
    private val geoWaves = GeometricWaves()
    private lateinit var fbo: Framebuffer
    /**
     * timeStart is in milliseconds; lastTimeSec is the previous frame's time since timeStart in
     * seconds, and globalTime only grows while the landscape plays.
     */
    var timeStart = 0L
    private var lastTimeSec = 0f
    private var globalTime = 0f
    private var nonMetal = 0f
    /**
     * One-pixel texture bound in place of the ripple normal map until loadRippleNormalmap delivers
     * it.
     */
    private lateinit var rippleDummy: Texture
    private var ripple: Texture? = null
    private var foam: Texture? = null
    private var iceCracks: Texture? = null
    private var noise: Texture? = null

    // native FBO texture
    lateinit var screenTextureObject: ScreenTextureObject
    /**
     * Set last in doInit, so the flag setters below only recompile once currentManifest and the
     * shader exist.
     */
    private var isInitialized: Boolean = false

    private var width = 0f
    private var height = 0f
    internal lateinit var rot: Vector4

    /**
     * A controller attached later immediately gets the current play state; it plays only while the
     * layer is on a stage.
     */
    var soundController: OceanSoundController? = null
    set(value) {
        field = value
        value?.setPlay(isSoundPlaying && stage != null)
    }

    /**
     * Every show flag below rebuilds the macro list in recompileShaders, so toggling one switches
     * shader features without any other call.
     */
    var showInteractiveWater = false
        set(value) {
            field = value
            if (isInitialized) recompileShaders()
        }

    var showDeepWater = false
        set(value) {
            field = value
            if (isInitialized) recompileShaders()
        }

    var showSSS = true
        set(value) {
            field = value
            if (isInitialized) recompileShaders()
        }

    var showBeach = true
        set(value) {
            field = value
            if (isInitialized) recompileShaders()
        }

    var showLocalFoam = true
        set(value) {
            field = value
            if (isInitialized) recompileShaders()
        }

    var showGlobalFoam = true
        set(value) {
            field = value
            if (isInitialized) recompileShaders()
        }

    var showFoamShadow = true
        set(value) {
            field = value
            if (isInitialized) recompileShaders()
        }

    /**
     * Read by doInit for the projection height, by recompileShaders for the NO_MASK macro and by
     * doRender for texture unit 1; setting it alone triggers no recompile.
     */
    var waterMaskTexture: Texture? = null

    /**
     * Sky model shortcut
     */
    val skyModel
    get() = landscapeView.skyModel

    /**
     * LandscapeContext shortcut
     */
    val landscapeContext
    get() = skyModel.landscapeContext

    /**
     * Throws IllegalStateException when the landscape has no water manifest.
     */
    val manifest: WaterManifest
    get() = checkNotNull(landscapeView.info.manifest.water)

    /**
     * A per-state clone of manifest; setWindSpeed writes derived speeds into it and reads the
     * untouched originals from manifest, so repeated calls do not compound.
     */
    private lateinit var currentManifest: WaterManifest

    init {
        name = "waterLayer"
        setSize(200f, 200f)
        isInteractive = true
    }

    /**
     * The winter season selects ICE, anything else LIQUID. The early returns mean the clone and
     * texture requests happen only on a switch, and a fresh clone discards speeds written by
     * setWindSpeed.
     */
    private fun chooseState() {
        if (landscapeContext.seasonContext.seasonId == "winter") {
            if (state == State.ICE) return
            state = State.ICE
            currentManifest = manifest.clone()
            currentManifest.setIceParameters()

            // set seasonal textures
            if (iceCracks == null) {
                // Textures arrive through the callback; until then doRender's null-safe binds
                // leave these units unbound.
                renderer.textureManager.loadTexture("assets://water/textures/ice.jpg", 44) { iceCracks = it }
            }
            if (noise == null) {
                renderer.textureManager.loadTexture("assets://water/textures/noise.jpg", 60) { noise = it }
            }
        } else {
            if (state == State.LIQUID) return
            state = State.LIQUID
            currentManifest = manifest.clone()

            if (foam == null) {
                renderer.textureManager.loadTexture("assets://water/textures/foam.jpg", 44) { foam = it }
            }
        }

        soundController?.setPlay(isSoundPlaying)
    }


    /**
     * ICE always yields 1. For LIQUID the value is 1 - (1 - smoothStep(clamped wind)) *
     * skyClearness, so an overcast sky (clearness 0) gives 1, while under a clear sky (clearness
     * 1) it reduces to smoothStep of the clamped wind.
     */
    private fun getNonMetal(): Float {
        var value = 1f
        if (state == State.LIQUID) {
            value = 1f - (1f - MathUtils.smoothStep(MathUtils.clamp(windSpeedNorm, 0f, 0.17f))) * skyClearness
        }
        return value
    }

    /**
     * Written only by setWindSpeed; getNonMetal, the foam coefficients and params[2] read it.
     */
    private var windSpeedNorm = 0f

    /**
     * Selects shader based on current mode
     */
    private fun getShader(state: State): Shader {
        // Returns the cached shader for the state; UNKNOWN falls into the water branch.
        var base: String
        if (state == State.ICE) {
            // ICE
            base = "ice"
            val shader = shaders[1]
            if (shader != null) return shader

        } else {
            // LIQUID
            base = "water"
            val shader = shaders[0]
            if (shader != null) return shader

        }

        // A first request loads water.glsl or ice.glsl compiled with the current macros and stores
        // it in the state's slot.
        return renderer.contextState.loadShader(AppContext.getContext(), renderer, "water/shaders/$base.glsl", currentManifest.macros)
                .also { shaders[if (state == State.ICE) 1 else 0] = it }
    }

    /**
     * True when manifest allows foam and some foam is shown
     */
    private val isFoamVisible: Boolean
        get() = currentManifest.allowFoam && (showGlobalFoam || showLocalFoam)

    /**
     * Ice never plays sound, even while the landscape plays.
     */
    private val isSoundPlaying: Boolean
        get() = landscapeView.landscape.isPlay and (state == State.LIQUID)

    /**
     * Play changes also rerun reflectSky, which updates the sound controller and the shader
     * uniforms.
     */
    private fun onLandscapePlayChange(value: Any?) {
        soundController?.setPlay(isSoundPlaying)

        reflectSky()
    }

    private fun onSkyChange(delta: DeltaEvent) {
        reflectSky()
    }

    /**
     * Rebuilds shader macros and recompiles shaders
     */
    private fun recompileShaders() {
        // Starts from a fresh copy of the base manifest macros, so a flag that was switched off
        // drops its macro; the three foam macros are only added when the manifest allows foam.
        currentManifest.macros = manifest.macros.toMutableList()
        if (waterMaskTexture == null) {
            currentManifest.macros.add("NO_MASK")
        }
        if (showSSS) {
            currentManifest.macros.add("SSS")
        }
        if (showBeach) {
            currentManifest.macros.add("BEACH")
        }
        if (showDeepWater) {
            currentManifest.macros.add("DEEP_WATER")
        }
        if (currentManifest.allowFoam) {
            if (showLocalFoam) {
                currentManifest.macros.add("FOAM_LOCAL")
            }
            if (showGlobalFoam) {
                currentManifest.macros.add("FOAM_GLOBAL")
            }

            if (showFoamShadow) {
                currentManifest.macros.add("FOAM_SHADOW")
            }
        }
        if (showInteractiveWater) {
            currentManifest.macros.add("INTERACTIVE")
        }
        // getShader returns the cached instance when the state's slot is filled, so it is
        // recompiled here with the new macros; a shader just loaded by getShader already received
        // them.
        val lastShader = shader
        shader = getShader(state)
        if (lastShader == shader) {
            shader?.recompile(currentManifest.macros)
        }
        // The geometric wave passes get the same macro set as the surface shader.
        geoWaves.recompileShaders(currentManifest.macros)
    }

    /**
     * Does nothing until GL is initialized. chooseState runs first because the state decides the
     * shader, the colour formula and which setWindSpeed branch runs.
     */
    private fun reflectSky() {
        if (!isGlInitialized) return

        val prevState = state
        chooseState()

        if (prevState != state) recompileShaders()

        val horizonLevel = landscapeView.globalHorizonLevel

        // Squaring makes clearness fall fast with clouds: cloudiness 0.5 gives 0.25.
        skyClearness = (1f - landscapeContext.weather.sky.cloudiness).pow(2f)
        var sunRadiusPx: Float

        // compute occlusion
        val sunColorArgb: Int
        val occlusionLevel: Float
        skyModel.findSunPoint(tempPoint)

        sunRadiusPx = skyModel.sunSize * skyModel.scale / 2f
        // Screen y grows downward, so the sun counts as up when its top edge (centre minus radius)
        // lies above the manifest horizon mapped to global coordinates.
        val isSunAboveHorizon = tempPoint.y - sunRadiusPx < localToGlobal(Point(0f, landscapeView.info.manifest.horizonLevel.toFloat())).y
        if (isSunAboveHorizon) {
            skyModel.findSunPoint(tempPoint)
            sunColorArgb = skyModel.sunColor
            occlusionLevel = landscapeView.findShinerOcclusion(tempPoint.x, tempPoint.y, sunRadiusPx)
        } else {
            // Below the horizon the moon takes over the sun uniforms with a white colour and its
            // own radius.
            skyModel.findMoonPoint(tempPoint)
            sunRadiusPx = skyModel.moonSize * skyModel.scale / 2f
            sunColorArgb = 0xFFFFFF
            occlusionLevel = landscapeView.findShinerOcclusion(tempPoint.x, tempPoint.y, sunRadiusPx)
        }

        // wind
        val windState = landscapeContext.weather.wind
        // NaN or infinite wind values are skipped, leaving the previous wind parameters in place.
        windState.run {
            val windSpeed = speed.value
            if (windSpeed.isFinite()) {
                setWindSpeed(speed.value)
            }
            val windDirection = direction.value
            if (windDirection.isFinite()) {
                setWindDirection(direction.value)
            }
        }

        // compute fog spread
        val reflectFactor = 0.75f
        val vDistance = tempPoint.y - horizonLevel
        // Glow spread shrinks with distance from the horizon: radius 20 and distance 10 give
        // sqrt(1 - 0.5 * 0.75) * 20 ≈ 15.8; from distance 26.7 on it is 0.
        val fogSpread = sqrt(max(1f - Math.abs(vDistance) / sunRadiusPx * reflectFactor, 0f)) * sunRadiusPx

        // fog
        setFog(landscapeContext.air.visibilityM, 5f)

        val fogColor = landscapeContext.air.color
        setFogColor(fogColor)
        // Slot 1 is the glow spread and slot 2 the horizon row.
        fogParams2[1] = fogSpread
        fogParams2[2] = localToGlobal(Point(0f, currentManifest.horizonLevel)).y
        // Flips to bottom-up rows: horizon at global y 400 in a 1000 pixel viewport becomes 599.
        fogParams2[2] = renderer.viewportHeight - fogParams2[2] - 1f

        // rain
        val atmoState = landscapeContext.weather.sky.precipitation
        // -100 is written first, so any call without rain replaces an earlier rain intensity.
        interactiveRain.setRainIntensity(-100f)
        if (atmoState.isRain) {
            val rainIntensity = atmoState.intensity

            if (rainIntensity > 0.0001f) {
                interactiveRain.setRainIntensity(rainIntensity)
            }
        }

        // water color
        val skyColor = landscapeContext.skyLight.color
        val skyColorArgb = Color(skyColor)

        if (state == State.LIQUID) {
            val fogColorArgb = Color(landscapeContext.air.color)

            // Liquid colour is the manifest colour tinted by sky light, then about 0.4 of it plus
            // 0.24 of the fog colour.
            waterColor.copy(Color(currentManifest.color))
            waterColor.copy(waterColor.toColor().multiply(skyColorArgb))
            waterColor.copy(waterColor.toColor().scale(0.39999998f).add(fogColorArgb.scale(0.24000001f)))
        } else {
            // ICE
            val iceColorArgb = Color(currentManifest.color)
            // Ice is only tinted by sky light, with no fog mix.
            waterColor.copy(iceColorArgb)
            waterColor.copy(waterColor.toColor().multiply(skyColorArgb))
        }

        // Recomputed here because the ICE branch of setWindSpeed never sets nonMetal; for ICE this
        // gives 1.
        nonMetal = getNonMetal()

        sunParams[0] = tempPoint.x
        // Flipped to the bottom-up rows GL fragment coordinates use.
        sunParams[1] = renderer.viewportHeight.toFloat() - tempPoint.y - 1f
        sunParams[2] = sunRadiusPx
        sunParams[3] = occlusionLevel * skyClearness * nonMetal

        // convert color to float vec4
        sunColor.copy(Color(sunColorArgb))
        // The alpha channel carries sky clearness to the shader.
        sunColor.w = skyClearness

        // Ambient alpha is 1 while the sun is up and 0 when the moon is used.
        val alpha = if (isSunAboveHorizon) 1f else 0f

        // update ambient color
        ambientColor = Vector4(skyColorArgb, alpha)

        // FBO clear color
        screenTextureObject.setClearColor(0xFF000000L or landscapeContext.air.color.toLong())
    }

    /**
     * GL objects are released only if GL was initialized; the sound controller is disposed in
     * every case.
     */
    override fun doDispose() {
        if (isGlInitialized) {
            geoWaves.dispose()
            interactiveRain.dispose()
            interactiveTouch.dispose()
            rippleDummy.release()
            ripple?.dispose()
            foam?.dispose()
            iceCracks?.dispose()
            noise?.dispose()

            // delete buffers
            fbo.dispose()

            renderer.contextState.releaseShader(shaders[0])
            renderer.contextState.releaseShader(shaders[1])
            shader = null
        }
        soundController?.dispose()

        super.doDispose()
    }

    /**
     * Order matters: the projection is computed on the base manifest before chooseState clones it,
     * the arrays must exist before setWindSpeed and setFog write into them, and recompileShaders
     * needs the framebuffer and wave objects. The mask height times its sample size, or else the
     * view height, sets the projection height.
     */
    override fun doInit() {
        // find resolution
        val maxHeight = if (waterMaskTexture != null) (waterMaskTexture!!.height * waterMaskTexture!!.sampleSize).toFloat() else landscapeView.height

        // projection
        manifest.computeProjection(maxHeight)

        // choose LIQUID / ICE
        chooseState()

        // initialize shader params
        params = floatArrayOf(
                currentManifest.camY,
                currentManifest.angleX,
                0f,
                currentManifest.biasY)

        // params2 slots 1 to 3 and params3 slots 0 to 2 are later overwritten by setWindSpeed from
        // these starting values.
        params2 = floatArrayOf(
                currentManifest.dirZ,
                currentManifest.fresnelF0,
                currentManifest.waveHeight,
                currentManifest.opacity)

        params3 = floatArrayOf(
                currentManifest.lengthyReflections,
                currentManifest.smoothReflections,
                0f,
                currentManifest.lfWaveFrequency)

        // waveFrequency is still zero here; setWindSpeed below fills slots 2 and 3.
        params4 = floatArrayOf(
                currentManifest.lfWaveChoppy,
                currentManifest.reflectionPercent,
                waveFrequency.x,
                waveFrequency.y)

        // foam coefs
        params5 = floatArrayOf(0f, 0f, 0f, 0f)

        // compute rotation vector
        rot = Vector4.fromAngle(currentManifest.angleX)

        resolution = floatArrayOf(renderer.viewportWidth.toFloat(), renderer.viewportHeight.toFloat(),
                landscapeView.width / landscapeView.height,
                landscapeView.height / landscapeView.width)

        // Slot 0 carries units-to-metres; slots 1 to 3 are filled by reflectSky and setFog.
        fogParams2 = floatArrayOf(currentManifest.unitsToMeters, 0f, 0f, 1f)

        windOffset = Vector4(0f, 0f, 0f, 0f)
        time = Vector2(0f, 0f)

        // A fixed flow direction replaces the wind direction for good, because setWindDirection
        // returns early for FIXED.
        if (currentManifest.flowDirectionType == WaterManifest.FlowDirectionType.FIXED) {
            windDir = currentManifest.flowDirection
        }

        // Seeds the wind-derived parameters at 1 m/s until reflectSky supplies real weather.
        setWindSpeed(1f)
        // 50000 m is clamped to 3700 inside setFog, so this starts with the clearest fog.
        setFog(50000f, 5f)

        // single RGBA pixel
        val bb = ByteBuffer.allocate(4)
        // Four bytes written big-endian form the one RGBA pixel; rewind moves the position back so
        // the texture reads from the start.
        bb.putInt(0x7F7FFFFF)
        (bb as Buffer).rewind()

        // placeholder until the ripple normal map is loaded
        rippleDummy = Texture(renderer.textureManager, 1, 1, 4, bb, 2)

        // framebuffer shared by the wave passes
        fbo = Framebuffer(renderer, 256, 256)
        // One 256x256 framebuffer is shared by the wave pass and both ripple simulations.
        fbo.create()

        // init geometric waves
        geoWaves.init(renderer, fbo)

        // init interactive ripple simulated environments RAIN & TOUCH, also while interactive
        // water is off, so that showInteractiveWater can turn it on later
        interactiveRain.init(renderer, fbo, 256, false, InteractiveRipple.Type.RAIN)
        // Rain ripples use a 256 grid and touch ripples a 512 grid.
        interactiveRain.setDamping(0.96f)
        interactiveRain.setScale(0.8f)

        interactiveTouch.init(renderer, fbo, 512, true, InteractiveRipple.Type.TOUCH)
        interactiveTouch.setDamping(0.99f)
        interactiveTouch.setSpeed(0.5f)
        interactiveTouch.setScale(0.1f)
        // The touch simulation's texture offset is derived from this layer and later sent in the
        // touch uniform's w.
        interactiveTouch.setOffset(interactiveTouch.getBestTextureOffset(this))

        // compile and link shaders
        recompileShaders()

        // Pushes current sky and weather into the uniforms before the first frame.
        reflectSky()

        Trace.mark("WaterLayer.doInit()")
        // Resets the clock so the first frame's deltaT starts from zero.
        timeStart = System.currentTimeMillis()
        lastTimeSec = 0f
        isInitialized = true
    }

    /**
     * Only the first pointer stirs the water, and the event is consumed so layers below do not get
     * it.
     */
    override fun doMotion(e: PointerEvent) {
        if (e.pointerIndex > 0) return

        tempPoint.copy(e.x, e.y)


        e.consumed = true

        // transform global to local
        var localPoint = globalToLocal(tempPoint, tempPoint)

        // normalize by the view size
        localPoint.x /= landscapeView.width
        // Normalizes to view fractions: local x 300 on a 600-wide view becomes 0.5.
        localPoint.y /= landscapeView.height

        // handle touch interactive water
        interactiveTouch.onTouch(this, e, localPoint)
    }

    /**
     * Skips drawing while the screen texture it samples is disposed.
     */
    override fun doRender(parentTransform: FloatArray) {
        if (screenTextureObject.isDisposed) {
            return
        }

        val play = landscapeView.landscape.isPlay
        val timeSec = (System.currentTimeMillis() - timeStart) / 1000f
        // While paused deltaT is 0 but lastTimeSec still advances, so resuming does not jump the
        // animation.
        val deltaT = if (play) timeSec - lastTimeSec else 0f
        lastTimeSec = timeSec

        globalTime += deltaT

        // compute uvRatio
        val viewportWidth = renderer.viewportWidth.toFloat()
        val viewportHeight = renderer.viewportHeight.toFloat()
        uvRatio.data[0] = width / viewportWidth
        // For a 200x200 layer in a 1000x500 viewport: x = 0.2 and y = 1000 * 200 / (500 * 200) =
        // 2.
        uvRatio.data[1] = viewportWidth * height / (viewportHeight * width)

        // animation
        time.x = time.x + currentManifest.waterSpeedLf * deltaT
        time.y = time.y + currentManifest.waterSpeed * deltaT

        // normalize times
        time.x = time.x - Math.floor(time.x.toDouble()).toFloat()
        // Subtracting the floor wraps into [0, 1): 1.3 becomes 0.3 and -0.2 becomes 0.8.
        time.y = time.y - Math.floor(time.y.toDouble()).toFloat()

        // movement correction
        val windCorrection = if (currentManifest.flowDirectionType == WaterManifest.FlowDirectionType.FIXED) (0.1f / currentManifest.unitsToMeters) else 0f

        // Fixed flow adds 0.1 / unitsToMeters, so such water keeps moving even with no wind.
        val windSpeed = currentManifest.windSpeed + windCorrection
        val lfWindSpeed = currentManifest.lfWindSpeed + windCorrection

        val dwSpeed = windDir.scale(windSpeed * deltaT)
        val lfdwSpeed = windDir.scale(lfWindSpeed * deltaT)

        // Small-wave drift goes to x and y, large-wave drift to z and w.
        windOffset = windOffset.add(Vector4(dwSpeed, lfdwSpeed))
        val winRange = 24f + 3f
        // Kotlin's % keeps the sign, so negative drift stays in (-27, 0] rather than wrapping
        // positive.
        windOffset.x = windOffset.x % winRange
        windOffset.y = windOffset.y % winRange
        windOffset.z = windOffset.z % 1f
        windOffset.w = windOffset.w % 1f

        // touch parameters
        val s = 1f / (width * 0.5f * parentTransform[0])
        // s is the reciprocal of half the layer width times parentTransform[0]; with width 200 and
        // 0.01, s = 1 and 2 / s - 2 = 0, which the max keeps from dividing by zero.
        val tx = (-parentTransform[12] - 1f) / max((2f / s - 2f), 0.00000001f) * 2f - 1f
        val ty = parentTransform[13] * 0.5f + 0.5f - uvRatio.data[1] / s

        val tx1 = tx * (1f - s) * 0.5f
        val tx2 = s
        val ty1 = ty

        // disable blending and scissor test
        GLES20.glDisable(GLES20.GL_BLEND)
        // Blending and scissoring stay off during the ripple and wave passes into the shared
        // framebuffer and are switched back on for the surface draw.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)

        // Ripple simulations only step when interactive water is shown, though they were set up
        // regardless.
        if (showInteractiveWater) {
            interactiveRain.update(deltaT, globalTime)
            interactiveTouch.update(deltaT, globalTime)
        }

        // create new float[] for GPU
        var params3_data = params3.clone()

        // no animdata
        if (!geoWaves.isLoaded) {
            // Works on a copy, so zeroing the large-wave height until wave data loads leaves
            // setWindSpeed's value intact.
            params3_data[2] = 0f
        }
        // update geometric waves
        geoWaves.update(params3_data, time.x, windOffset)

        // enable scissor test
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)

        // Throws if recompileShaders has not assigned a shader.
        val sp = checkNotNull(shader)
        sp.use()

        // uniforms
        sp.setUniform4fv("resolution", resolution, 1)
        sp.setUniform4fv("touch", floatArrayOf(tx1, -tx2 * ty1, tx2, interactiveTouch.offset.y), 1)
        sp.setUniform2fv("uv_ratio", uvRatio.data, 1)
        sp.setUniform4fv("params", params, 1)
        sp.setUniform4fv("params2", params2, 1)
        sp.setUniform4fv("params3", params3_data, 1)
        sp.setUniform4fv("params4", params4, 1)
        // Same condition under which recompileShaders adds a foam macro.
        if (isFoamVisible) {
            sp.setUniform4fv("params5", params5, 1)
        }
        sp.setUniform4fv("color", waterColor.data, 1)
        sp.setUniformMatrix2fv("rotation", rot.data, 1)
        sp.setUniform4fv("offset", windOffset.data, 1)
        sp.setUniform4fv("fog_params", fogParams.data, 1)
        sp.setUniform4fv("fog_params2", fogParams2, 1)
        sp.setUniform4fv("sun_params", sunParams, 1)
        sp.setUniform4fv("sun_color", sunColor.data, 1)
        sp.setUniform4fv("ambient", ambientColor.data, 1)
        sp.setUniform2fv("time", time.data, 1)

        // update mipmaps and bind texture
        screenTextureObject.renderTexture.requestMipmapsGeneration()
        // Unit 0 is the scene texture, its mipmaps regenerated each frame; units 1 and 2 hold the
        // mask and ripple map.
        screenTextureObject.renderTexture.bind(0)

        if (waterMaskTexture != null) {
            waterMaskTexture!!.bind(1)
        }

        // ripple normal map or its placeholder
        (ripple ?: rippleDummy).bind(2)

        // Liquid uses units 3 to 6 for wave data, foam and ripple normals; ice reuses 3 and 4 for
        // cracks and noise. Textures still loading stay unbound.
        if (state == State.LIQUID) {
            geoWaves.dataTexture.bind(3)
            foam?.bind(4)
            if (showInteractiveWater) {
                interactiveRain.normalTexture.bind(5)
                interactiveTouch.normalTexture.bind(6)
            }
        } else {
            iceCracks?.bind(3)
            noise?.bind(4)
        }

        val offsetY = uvRatio.data[1] / s

        val vBounds = Vector4(0f, 0f, 1f, offsetY)

        // The mask box is reset to the unit square every frame, so coordinates become (0, offsetY
        // + ty, 1, ty).
        currentManifest.maskAabb = Rectangle(0f, 0f, 1f, 1f)
        // With offsetY 0.5 and ty 0 this gives (0, 0.5, 1, 0), and the clip-space version below
        // becomes (-1, 0, 1, -1).
        val coordinates = Vector4(
                vBounds.get(0) + (vBounds.get(2) - vBounds.get(0)) * currentManifest.maskAabb.x,
                vBounds.get(1) + (vBounds.get(3) - vBounds.get(1)) * (1f - currentManifest.maskAabb.y) + ty,
                vBounds.get(0) + (vBounds.get(2) - vBounds.get(0)) * currentManifest.maskAabb.right,
                vBounds.get(1) + (vBounds.get(3) - vBounds.get(1)) * (1f - currentManifest.maskAabb.bottom) + ty)

        // compute vertex AABB
        val vxCoordinates = coordinates
                .scale(2f).subtract(1f)


        // rebind vertex|texcoord and draw
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        // Heights are second y minus first y, so both rectangles have height -offsetY.
        val vTextureAABB = Rectangle(vxCoordinates.get(0), vxCoordinates.get(1), vxCoordinates.get(2) - vxCoordinates.get(0), vxCoordinates.get(3) - vxCoordinates.get(1))
        val vAABB = Rectangle(coordinates.get(0), coordinates.get(1), coordinates.get(2) - coordinates.get(0), coordinates.get(3) - coordinates.get(1))
        quad.draw(vTextureAABB, vAABB)

    }

    /**
     * Held as fields so the same listener objects are passed to add and to remove.
     */
    private val skyChangeListener = this::onSkyChange
    private val landscapePlayChangeListener = this::onLandscapePlayChange

    /**
     * reflectSky here returns early if GL is not yet initialized; doInit covers that case.
     */
    override fun doStageAdded() {
        skyModel.onChange.add(skyChangeListener)
        landscapeView.landscape.onPlayChange.add(landscapePlayChangeListener)

        soundController?.setPlay(isSoundPlaying)

        reflectSky()
    }

    override fun doStageRemoved() {
        // Sound stops before unsubscribing, so a removed layer stays silent.
        soundController?.setPlay(false)
        skyModel.onChange.remove(skyChangeListener)
        landscapeView.landscape.onPlayChange.remove(landscapePlayChangeListener)
    }

    /** True once the wave animation and the ripple normal map are in. */
    val isDataLoaded: Boolean
        get() = geoWaves.isLoaded && ripple != null

    /**
     * Loads animation data for the geometric waves
     * It will not be loaded if landscapeview is disposed
     */
    fun loadGeoWavesAnimationData(path: String) {
        Logger.debug("WaterLayer.loadGeoWavesAnimationData($path)")
        // Loading is skipped once the view is disposed.
        if (landscapeView.isDisposed) return
        geoWaves.loadAnimationData(landscapeView.renderer, path)
    }

    /**
     * Loads water ripple normal map
     */
    fun loadRippleNormalmap(path: String) {
        Logger.debug("WaterLayer.loadRippleNormalmap($path/${manifest.normals})")
        // The map lives at path plus the manifest's normals name; until the callback fires,
        // rippleDummy is bound instead.
        landscapeView.renderer.textureManager.loadTextureFor(landscapeView.renderer, path + "/" + manifest.normals, 42) {
            // A result arriving after disposal is not kept.
            if (!landscapeView.isDisposed) ripple = it
        }
    }

    fun setFog(visibility: Float, fogScale: Float) {
        // Visibility above 3700 m is treated as 3700.
        val clampedVisibilityM = min(visibility, 3700f)

        val baseOpacity = AirModel.computeMistK(7000f)
        val newOpacity = AirModel.computeMistK(clampedVisibilityM)
        // Opacity is the larger of the mist factor at 7000 m and at the clamped visibility, times
        // fogScale.
        fogParams.set(3, max(baseOpacity, newOpacity) * fogScale)

        // 370 m gives 0.1^0.1 ≈ 0.794, and 3700 m or more gives 1.
        fogParams2[3] = (clampedVisibilityM / 3700f).pow(0.1f)
    }

    fun setFogColor(color: Int) {
        fogParams.copy(Color(color))
    }

    fun setSize(width: Float, height: Float) {
        // Equal sizes return early; otherwise the hit rectangle is created or resized in place.
        if (this.width == width && this.height == height) return

        this.width = width
        this.height = height
        val aabb = getHitRect()
        if (aabb == null) {
            setHitRect(Rectangle(0f, 0f, width, height))
        } else {
            aabb.width = width
            aabb.height = height
        }
    }

    /**
     * Sets new wind direction
     */
    fun setWindDirection(angleDegrees: Float) {
        // FIXED flow ignores wind direction entirely.
        if (currentManifest.flowDirectionType == WaterManifest.FlowDirectionType.FIXED) {
            return
        }

        val dir = Vector2(0f, -1f).rotate(angleDegrees)
        windDir = dir

        // Pushes x 0.5 further toward its own sign, favouring sideways flow: (0, -1) becomes (0.5,
        // -1), normalized about (0.447, -0.894).
        val shift = Vector2(if (windDir.x < 0f) -0.5f else 0.5f, 0f)
        windDir = windDir.add(shift)
        windDir.normalize()

        if (currentManifest.flowDirectionType == WaterManifest.FlowDirectionType.SEMICIRCLE) {
            // clamp direction to semicircle
            val dot = currentManifest.flowDirection.dot(windDir)
            if (dot < 0f) {
                // Removes the component pointing against flowDirection, keeping the perpendicular
                // part, so the direction stays in that half-plane.
                windDir = windDir.subtract(currentManifest.flowDirection.multiply(dot))
                windDir.normalize()
            }
        }
    }

    /**
     * Sets new wind speed
     */
    fun setWindSpeed(windSpeedMs: Float) {
        // Stores the normalized speed, then derives parameters per state; signum keeps negative
        // speeds moving the other way since the speed is squared.
        windSpeedNorm = normalizeWindSpeed(windSpeedMs)
        val invd = Math.signum(windSpeedMs)

        // process ice state
        when (state) {
            State.ICE -> {
                // 4 m/s gives 0.6125 * 16 * 0.03 / 5 ≈ 0.0588.
                val windQ = 0.6125f * windSpeedMs * windSpeedMs * 0.03f / 5f
                currentManifest.windSpeed = windQ * invd * manifest.windSpeed

                waveFrequency.x = currentManifest.waveFrequency
                waveFrequency.y = currentManifest.waveFrequency
                params4[2] = waveFrequency.x
                params4[3] = waveFrequency.y

                params2[2] = currentManifest.waveHeight
                params3[0] = currentManifest.lengthyReflections

                // apply
                params2[1] = currentManifest.fresnelF0
                params2[3] = currentManifest.opacity
                params3[1] = currentManifest.smoothReflections
            }

            // Ice only rescales speed and restores the manifest's ice values; liquid derives
            // everything below from the wind.
            State.LIQUID -> {
                if (currentManifest.useRealReflection) {
                    // With real reflections, water alpha rises with wind: 1 m/s gives 0.4, full
                    // from 2.5 m/s.
                    waterColor.w = min(windSpeedMs / 2.5f, 1f)
                }
                // 4 m/s gives 0.6125 * 16 / 80 = 0.1225.
                val windQ: Float = 0.6125f * windSpeedMs * windSpeedMs / 80f

                val normWaveFreq = MathUtils.smoothStep(min(windSpeedMs / 8f, 1f))

                // Ocean waves get a lower frequency on x than on y; fresh water uses half the
                // manifest frequency on both.
                if (currentManifest.type == WaterManifest.Type.OCEAN) {
                    waveFrequency.x = currentManifest.waveFrequency * 0.25f
                    waveFrequency.y = currentManifest.waveFrequency * 0.5f
                } else {
                    // fresh water
                    waveFrequency.x = currentManifest.waveFrequency * 0.5f
                    waveFrequency.y = currentManifest.waveFrequency * 0.5f
                }

                params4[2] = waveFrequency.x
                params4[3] = waveFrequency.y

                // bigwaves
                val dLf = (waveFrequency.x + waveFrequency.y) * 0.5f

                // Small-wave drift scales with the mean of the two frequencies.
                currentManifest.windSpeed = manifest.windSpeed * (windQ * invd) * dLf * 1.5f

                currentManifest.lfWindSpeed = windQ * invd * currentManifest.lfWaveFrequency *
                        manifest.windSpeed * manifest.lfWindSpeed

                // bigwaves amplitude
                val lfa2: Float = if (currentManifest.type == WaterManifest.Type.OCEAN) {
                    // Ocean swell only begins above 0.15 normalized, about 2.8 m/s; fresh water
                    // rises with the square root from zero.
                    max(windSpeedNorm - 0.15f, 0f).pow(0.6f)
                } else {
                    windSpeedNorm.pow(0.5f)
                }

                // Wave frequency lowers large-wave height only down to 20 percent.
                params3[2] = currentManifest.lfWaveHeight * lfa2 * (0.8f * normWaveFreq + 0.2f)
                params4[0] = currentManifest.lfWaveChoppy * sqrt(windSpeedNorm)
                // Lower wind raises the large-wave frequency, up to 2.5 times at normWaveFreq 0.
                params3[3] = currentManifest.lfWaveFrequency / (normWaveFreq * 0.6f + 0.4f)

                // smallwaves amplitude
                val sma2 = MathUtils.smoothStep(sqrt(windSpeedNorm)) * 1.5f * max(1f - lfa2, 0.75f)

                // Small-wave height is cut by at most a quarter when large waves dominate.
                params2[2] = currentManifest.waveHeight * sma2
                params3[0] = currentManifest.lengthyReflections - windSpeedNorm * 0.15f
                // Animation speeds up to 20 percent at full wind.
                currentManifest.waterSpeed = manifest.waterSpeed * (windSpeedNorm * 0.2f + 1f)

                val smr = windSpeedNorm.pow(0.333f)
                params3[1] = currentManifest.smoothReflections *
                        (1f + smr * currentManifest.smoothReflectionsMax)
                params2[3] = min(currentManifest.opacity * (windSpeedNorm * 0.3f + 0.9f), 1f)
                params2[1] = min(currentManifest.fresnelF0 + windSpeedNorm * 0.1f, 1f)

                nonMetal = getNonMetal()

                // Reflectance and opacity keep at least 20 percent of their value however small
                // nonMetal gets.
                params2[1] *= max(nonMetal, 0.2f)

                params2[3] *= max(nonMetal, 0.2f)

                // Foam coefficients are refreshed only while foam is visible, otherwise the
                // previous values stay.
                if (isFoamVisible) {
                    // foam coefs
                    params5[0] = MathUtils.mix(0.95f, 0.2f, windSpeedNorm.pow(0.5f))
                    params5[1] = MathUtils.mix(0.1f, 0.05f, windSpeedNorm)
                    params5[2] = MathUtils.mix(0.3f, 0.99f, windSpeedNorm)
                    params5[3] = windSpeedNorm.pow(1.2f) * 0.75f
                }
            }

            else -> {
            }
        }

        // update wind speed
        params[2] = windSpeedNorm
    }

    companion object {
        /**
         * Returns normalized wind speed, clamped to 1
         */
        fun normalizeWindSpeed(windSpeed: Float): Float {
            // 8^1.5 * 0.836 ≈ 18.92, so 4 m/s gives about 0.211 and anything from 18.92 m/s gives
            // 1; negative speeds are not clamped.
            val s = windSpeed / (8f.pow(1.5f) * 0.836f)
            return min(s, 1f)
        }
    }
}
