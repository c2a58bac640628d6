/*
 * Runs the ocean landscape under Robolectric on a shadowed GLES device and checks its water layer:
 * loading, where it sits relative to the life layer and the screen texture, per-frame draws, how
 * wind, fog, time of day and season reach shader uniforms, touch ripples, the surf sound and
 * option toggles. Each test first calls start, which builds a renderer, a landscape bundle and an
 * OceanLandscape, waits for the load task, then makes it the host's landscape and plays it for
 * three frames. After that, tests move time only with frames, which idles the main looper in 16 ms
 * steps, and they read GL state through ShadowGLES20Device's uniforms and draw count.
 */
package app.ocean

import android.opengl.GLSurfaceView
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import rs.lib.mp.AppContext
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.sound.SoundManager
import rs.lib.mp.task.Task
import stubs.gl.ShadowGLES20Device
import stubs.gl.ShadowGLSurfaceViewDevice
import yo.app.landscape.LandscapeBundle
import yo.lib.gl.effects.water.real.InteractiveRipple
import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.gl.stage.AndroidYoStage
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.WaterManifest

@RunWith(RobolectricTestRunner::class)
class OceanLandscapeTest {
    private lateinit var device: ShadowGLSurfaceViewDevice
    private lateinit var bundle: LandscapeBundle
    private lateinit var landscape: OceanLandscape
    /**
     * Load task returned by the host; start polls it, and the first test asserts it succeeded,
     * with its error text as the failure message.
     */
    private lateinit var load: Task
    /**
     * Shadow of the main looper; every time step in these tests idles it, so posted frames and
     * timers run on the test thread.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    /**
     * Cast again on every read; usable only after start has set landscape, because the lateinit
     * property throws before then.
     */
    private val view: OceanLandscapeView
        get() = landscape.view as OceanLandscapeView

    /**
     * Looked up through the view on each read, so it always gives the layer the view holds now.
     */
    private val water: WaterLayer
        get() = view.getWaterLayer()

    /** Puts the ocean on a new stage the way the host does, on a GL device of that version, and plays it. */
    private fun start(glVersion: String = "OpenGL ES 2.0 stand-in") {
        // This version string sets what the water turns on: with the default, interactive water
        // stays off, and the 3.0 string used by the ripple test turns it on.
        ShadowGLES20Device.version = glVersion
        // Every media player gets default media info, so the water and surf sounds can be given
        // data sources without the shadow player rejecting them.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val app = RuntimeEnvironment.getApplication()
        AppContext.set(app)
        val surface = GLSurfaceView(app)
        val renderer = PixiRenderer.create("main", surface, AndroidYoStage.BUILDER)
        renderer.setActive(true)
        device = Shadow.extract(surface)
        // Gives the active renderer 100 ms of looper time before the bundle is built on it.
        looper.idleFor(Duration.ofMillis(100))
        bundle = LandscapeBundle(renderer, SoundManager(app))
        // Wind 8 is the baseline; the wind test compares the params uniform with
        // normalizeWindSpeed(8f) before changing it, and the sound test expects volume 0.75 * 0.2
        // at this speed.
        bundle.landscapeContext.weather.wind.speed.value = 8f
        // Noon puts the sun above the horizon, which the sun glint checks rely on.
        bundle.landscapeContext.moment.setLocalRealHour(12f)
        bundle.landscapeHost.setSize(480f, 320f)
        landscape = OceanLandscape()
        val info = LandscapeInfo("ocean")
        info.localPath = "landscape/ocean"
        // Horizon level 200 inside the 480 x 320 host; touches at y 300 in the tests fall beyond
        // it.
        info.manifest.defaultView.horizonLevel = 200
        info.manifest.defaultView.water = WaterManifest()
        load = bundle.landscapeHost.load(landscape, info)
        // The sounds load on the loading thread: let it run while the main looper turns.
        var ms = 0
        // Polls the load in 16 ms looper steps for at most about 1.9 s of looper time; the real 5
        // ms sleep lets the loading thread advance, because idleFor moves only the looper's clock.
        // A load that is still unfinished just ends the loop, and the tests' later checks fail
        // instead.
        while (!load.isFinished && ms < 1900) {
            looper.idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
            ms += 16
        }
        // The landscape is attached and played only once loading is over, then three 16 ms frames
        // let it lay out and draw.
        bundle.landscapeHost.landscape = landscape
        bundle.landscapeHost.isPlay = true
        frames(3)
    }

    /**
     * Advances the looper by n frames of 16 ms each, so frames(3) idles 48 ms.
     */
    private fun frames(n: Int) = looper.idleFor(Duration.ofMillis(16L * n))

    /**
     * Last value the fake device holds for the named uniform; fails with the name as the message
     * if it was never set.
     */
    private fun uniform(name: String) = checkNotNull(ShadowGLES20Device.uniform(name)) { name }

    @Test
    fun preloadsAttachesOverTheScreenTextureAndDrawsEachFrame() {
        start()
        assertTrue(load.error?.toString(), load.isSuccess)
        assertTrue(water.isDataLoaded)
        assertNotNull(water.soundController)
        // The sprite tree's content shows in the life layer, which lies over the water.
        val life = view.getOceanLifeLayer()
        // Exactly one child sits in the life layer.
        assertEquals(1, life.children.size)
        // Water and life layer share one parent, and the lower child index means the water is
        // drawn first, under the life layer.
        val container = checkNotNull(water.parent)
        assertSame(container, life.parent)
        assertTrue(container.children.indexOf(water) < container.children.indexOf(life))
        // The water uses the very screen texture object the view owns, not a copy.
        assertSame(water.screenTextureObject, view.screenTextureObject)
        // API 35 has the full effects, GL 2 no interactive water.
        assertTrue(water.showSSS && water.showBeach && water.showGlobalFoam && water.showFoamShadow)
        assertFalse(water.showInteractiveWater)
        // With these effects and no winter season the plain water shader is loaded.
        assertEquals("water/shaders/water.glsl", water.shader?.path)
        // Draw count before two more frames; at least four more draw calls means at least two per
        // frame.
        val draws = ShadowGLES20Device.drawCalls()
        frames(2)
        // Each frame draws the geometric waves into their texture and the water quad.
        assertTrue(ShadowGLES20Device.drawCalls() >= draws + 4)
    }

    @Test
    fun waterFollowsWindFogAndTheOccludedSunGlint() {
        start()
        val context = bundle.landscapeContext
        // Index 2 of params carries the normalised wind speed.
        assertEquals(WaterLayer.normalizeWindSpeed(8f), uniform("params")[2], 1e-6f)
        context.weather.wind.speed.value = 2f
        context.weather.wind.direction.value = 90f
        context.air.visibilityM = 500f
        // invalidateAll pushes the changed wind and visibility to the water; one frame then
        // uploads the new uniforms.
        context.invalidateAll()
        frames(1)
        assertEquals(WaterLayer.normalizeWindSpeed(2f), uniform("params")[2], 1e-6f)
        // Direction 90 gives windDir.x = 1, and direction 270 below gives -1.
        assertEquals(1f, water.windDir.x, 1e-6f)
        // Fog value at 500 m visibility; at 50 km visibility it must come out smaller.
        val thickFog = uniform("fog_params")[3]
        context.weather.wind.direction.value = 270f
        context.air.visibilityM = 50000f
        context.invalidateAll()
        frames(1)
        assertEquals(-1f, water.windDir.x, 1e-6f)
        assertTrue(uniform("fog_params")[3] < thickFog)
        // At noon the sun glints; at night the sun is under the horizon and the moon glints instead.
        assertTrue(uniform("sun_params")[3] > 0f)
        // ambient[3] is 1 at noon and 0 at 22 h, and at 22 h sun_params start with the moon's x
        // from the sky model.
        assertEquals(1f, uniform("ambient")[3])
        context.moment.setLocalRealHour(22f)
        context.invalidateAll()
        frames(1)
        assertEquals(0f, uniform("ambient")[3])
        // Fills a fresh point with the moon position the sky model finds, compared within 1e-3.
        val moon = rs.lib.mp.pixi.Point().also { view.skyModel.findMoonPoint(it) }
        assertEquals(moon.x, uniform("sun_params")[0], 1e-3f)
    }

    @Test
    fun iceReplacesWaterInWinterAndStopsTheSurf() {
        start()
        val surf = checkNotNull(water.soundController)
        assertTrue(surf.isPlaying)
        // Setting seasonId to winter and invalidating; one frame later the shader is the ice one
        // and the surf has stopped.
        bundle.landscapeContext.seasonState.seasonId = "winter"
        bundle.landscapeContext.invalidateAll()
        frames(1)
        assertEquals("water/shaders/ice.glsl", water.shader?.path)
        assertFalse(surf.isPlaying)
    }

    @Test
    fun touchMakesRipplesWhenInteractiveWaterIsOn() {
        // The 3.0 version string turns interactive water on from the start.
        start("OpenGL ES 3.0 stand-in")
        assertTrue(water.showInteractiveWater)
        // interactiveTouch is private, so it is read by reflection.
        val touch = WaterLayer::class.java.getDeclaredField("interactiveTouch").apply { isAccessible = true }.get(water) as InteractiveRipple
        assertFalse(touch.isRippling)
        // A touch at (240, 300), beyond the horizon level 200; two frames later the ripple is
        // running.
        water.motion(PointerEvent(0, 240f, 300f))
        frames(2)
        assertTrue(touch.isRippling)
    }

    @Test
    fun waterSoundPlaysAndPausesWithTheLandscapeAndFollowsTheWind() {
        start()
        val sound = checkNotNull(water.soundController).water
        assertTrue(sound.isPlaying)
        // At wind 8 the volume is 0.75 * 0.2 = 0.15.
        assertEquals(0.75f * 0.2f, sound.volume, 1e-6f)
        bundle.landscapeHost.isPlay = false
        assertFalse(sound.isPlaying)
        assertFalse(checkNotNull(water.soundController).isPlaying)
        // A wind of -20 gives volume 0.2, set on invalidateAll without a frame, and the sound
        // stays paused while the landscape is stopped.
        bundle.landscapeContext.weather.wind.speed.value = -20f
        bundle.landscapeContext.invalidateAll()
        assertEquals(0.2f, sound.volume, 1e-6f)
        assertFalse(sound.isPlaying)
        // Playing again resumes the sound with a nonzero volume.
        bundle.landscapeHost.isPlay = true
        assertTrue(sound.isPlaying)
        assertNotEquals(0f, sound.volume)
    }

    @Test
    fun waterOptionsRecompileOneShaderAndInteractiveWaterTurnsOnLaterAndSoundStaysOffStage() {
        start()
        // Reads the private currentManifest's macros on each call, so it gives the list as it is
        // after each toggle.
        val macros = { (WaterLayer::class.java.getDeclaredField("currentManifest").apply { isAccessible = true }.get(water) as WaterManifest).macros }
        val shader = water.shader
        // Turning SSS off keeps the same shader object but drops the SSS macro.
        water.showSSS = false
        assertSame(shader, water.shader)
        assertFalse("SSS" in macros())
        water.showSSS = true
        // Turning SSS back on must not add a second copy: the macro list has no duplicates.
        assertEquals(macros().distinct(), macros())
        // Interactive water turned on after the layer's init: touches ripple.
        water.showInteractiveWater = true
        water.motion(PointerEvent(0, 240f, 300f))
        frames(2)
        // The same private ripple, read by reflection after the option was turned on late.
        val touch = WaterLayer::class.java.getDeclaredField("interactiveTouch").apply { isAccessible = true }.get(water) as InteractiveRipple
        assertTrue(touch.isRippling)
        // Off the stage the water sound stays off when the landscape plays again.
        val sound = checkNotNull(water.soundController)
        checkNotNull(water.parent).removeChild(water)
        bundle.landscapeHost.isPlay = false
        bundle.landscapeHost.isPlay = true
        assertFalse(sound.isPlaying)
    }
}
