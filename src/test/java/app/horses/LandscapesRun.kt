/*
 * Builds a Scene: a GL surface view with the app's renderer stage and a LandscapeBundle whose
 * landscape host loads a winter or summer landscape and plays it on main-looper time. run uses it
 * as a command-line harness driven by system properties. It sets the season flags, builds the
 * scene, optionally sets up a screenshot or video capture and idles for the frames asked. It then
 * prints frame and draw counts, the stage dump and the sound loops. The companion's sounds reads
 * loops through private fields, and the winter and summer tests reuse Scene and sounds.
 */
package app.horses

import android.opengl.GLSurfaceView
import android.os.Looper
import app.landscape2.SummerLandscape
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import rs.lib.mp.AppContext
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.sound.SoundManager
import org.robolectric.shadows.ShadowMediaPlayer
import engine.gl.sound.LoopSound
import stubs.gl.ShadowGLES20Device
import app.ocean.OceanLandscapeView
import stubs.gl.ShadowGLSurfaceViewDevice
import yo.app.landscape.LandscapeBundle
import yo.lib.gl.stage.AndroidYoStage
import yo.lib.gl.stage.StageRun
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeInfo

/**
 * Run harness (not a test): the winter or summer landscape, loaded by the landscape host on the
 * app's renderer stage and played for some frames through the GL stand-in; prints the display tree
 * and the sounds that play.
 * mvn -B test -Dtest=LandscapesRun -Dsurefire.failIfNoSpecifiedTests=false -Drun.landscape=winter|summer
 * [-Dseason=summer|winter|...] [-Dframes=N] [-Dshot=0|1|10] [-Dvideo=true] [-Dnewyear=true] [-Dhalloween=true]
 */
@RunWith(RobolectricTestRunner::class)
class LandscapesRun {
    @Test
    fun run() {
        val id = System.getProperty("run.landscape", "winter")
        // Global flags, set before the scene is built and left set after run.
        core.base.SeasonFlags.newYear = System.getProperty("newyear") == "true"
        core.base.SeasonFlags.halloween = System.getProperty("halloween") == "true"
        // require throws IllegalArgumentException for any other id.
        require(id == "winter" || id == "summer") { "LandscapesRun runs winter or summer, not $id" }
        // The season defaults to the landscape's own.
        val scene = Scene(id, System.getProperty("season", if (id == "summer") "summer" else "winter"))
        // Returns the Unit of println, ending run when loading failed.
        if (!scene.load.isSuccess) return println("landscape not loaded, ${scene.load.error}")
        System.getProperty("shot")?.let { shot ->
            scene.landscape.setupScreenshot(shot, Runnable { println("screenshot $shot ready") })
        }
        if (System.getProperty("video") == "true") scene.landscape.setupVideoCapture("0")
        // 33 ms of main-looper time per frame: the default 30 frames idle 990 ms.
        scene.idle(33L * System.getProperty("frames", "30").toLong())
        println("frames=${scene.device.frameCount} drawCalls=${ShadowGLES20Device.drawCalls()} preload=${if (scene.load.isSuccess) "ok" else scene.load.error}")
        println(StageRun.dump(scene.renderer.stage))
        println("sounds: " + scene.sounds().joinToString())
    }

    /** A landscape of [id] shown and playing in the app's host, in [season], with sound. */
    class Scene(id: String, season: String, quality: Boolean = true) {
        val renderer: PixiRenderer
        val device: ShadowGLSurfaceViewDevice
        val bundle: LandscapeBundle
        /**
         * Any id other than "summer" gives WinterLandscape.
         */
        val landscape: Landscape = if (id == "summer") SummerLandscape() else WinterLandscape()
        val load: rs.lib.mp.task.Task

        /**
         * Order matters: AppContext before the renderer, and the renderer active and idled before
         * the bundle. The context and host size are set before load, and the landscape is attached
         * and played only after a successful load.
         */
        init {
            val app = RuntimeEnvironment.getApplication()
            // The stand-in audio accepts every sound file as one second long.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
            AppContext.set(app)
            val view = GLSurfaceView(app)
            renderer = PixiRenderer.create("main", view, AndroidYoStage.BUILDER)
            renderer.setActive(true)
            // The shadow of the surface view; run prints its frameCount.
            device = Shadow.extract(view)
            idle(100)
            bundle = LandscapeBundle(renderer, SoundManager(app))
            val context = bundle.landscapeContext
            context.seasonState.seasonId = season
            context.quality.high = quality
            context.weather.wind.speed.value = 5f
            bundle.landscapeHost.setSize(960f, 1000f)
            val info = LandscapeInfo(id)
            // Set on the manifest's default view before load, so the landscape loads with it.
            info.manifest.defaultView.horizonLevel = 700
            load = bundle.landscapeHost.load(landscape, info)
            // Attaching below depends on the load having succeeded within these 200 ms.
            idle(200)
            if (load.isSuccess) {
                bundle.landscapeHost.landscape = landscape
                bundle.landscapeHost.isPlay = true
                context.invalidateAll()
                idle(100)
            }
        }

        /**
         * Advances the paused main looper by ms, running every task due in that time.
         */
        fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

        fun sounds(): List<String> = sounds(landscape)
    }

    companion object {
        /** The loops of [landscape]'s sound controller (the ocean's: its water layer's), "path" or "path (paused)". */
        @JvmStatic
        fun sounds(landscape: Landscape): List<String> {
            // Non-null only for an OceanLandscapeView; its water layer's controller then takes the
            // place of the general one.
            val ocean = (landscape.view as? OceanLandscapeView)?.getWaterLayer()?.soundController
            // Otherwise the chain soundController then soundContext; null if either field is
            // missing.
            val context = field(landscape, "soundController")?.let { field(it, "soundContext") }
            // For the ocean, the private surf loop then the water loop; otherwise the keys of the
            // context's loops map, or an empty list with no context. A field of another type
            // throws ClassCastException.
            @Suppress("UNCHECKED_CAST")
            val loops = if (ocean != null) listOf(field(ocean, "surf") as LoopSound, ocean.water)
                else (context?.let { field(it, "loops") } as Map<LoopSound, Boolean>?)?.keys ?: emptyList()
            // Each loop as its path, with " (paused)" appended when it is not playing.
            return loops.map { it.path + if (it.isPlaying) "" else " (paused)" }
        }

        /**
         * getDeclaredField sees only fields declared on the object's own class, not inherited
         * ones; any failure becomes null.
         */
        private fun field(o: Any, name: String): Any? =
            runCatching { o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o) }.getOrNull()
    }
}
