package yo.lib.gl.stage.landscape

import android.opengl.GLSurfaceView
import android.os.Looper
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import app.ocean.OceanLandscape
import app.ocean.OceanLandscapeView
import app.horses.LandscapesRun
import app.station.StationLandscape
import org.robolectric.shadows.ShadowMediaPlayer
import rs.lib.mp.AppContext
import rs.lib.mp.pixi.Point
import yo.lib.gl.effects.halloween.Pumpkin
import rs.lib.mp.sound.SoundManager
import rs.lib.mp.renderer.PixiRenderer
import stubs.gl.ShadowGLES20Device
import stubs.gl.ShadowGLSurfaceViewDevice
import stubs.server.StubServer
import yo.app.landscape.LandscapeBundle
import yo.lib.gl.stage.AndroidYoStage
import yo.lib.gl.stage.StageRun

/**
 * Run harness (not a test): a landscape whose view holds a ClassicSkyPart, loaded by the landscape
 * host on the app's renderer stage, played for some frames through the GL stand-in; prints the
 * display tree. mvn -B test -Dtest=LandscapeRun -Dsurefire.failIfNoSpecifiedTests=false
 * [-Dframes=N] [-Dweather=overcast|fair|...] [-Dintensity=0..1] [-Drun.landscape=<registry id>
 * (art from assets landscape/<id>)] [-Drun.setting1=true (pumpkins)]; -Drun.landscape=photo is a copy of
 * stubs/data/card/landscape/photo_lake in a temporary folder, photo-remote the same landscape by its http id,
 * its files (manifest.json too) downloaded from the stand-in server; [-Drun.hour=0..24 (the moment's local hour)]
 * [-Drun.amelie=true (Amélie clouds in every cloud, then the screen turns)]. Prints where the view
 * and its land, the sun and the moon lie on the stage, the projector and the pumpkins' depths, then the tree.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LandscapeRun {
    @Test
    fun run() {
        AppContext.set(RuntimeEnvironment.getApplication())
        val view = GLSurfaceView(RuntimeEnvironment.getApplication())
        val renderer = PixiRenderer.create("main", view, AndroidYoStage.BUILDER)
        renderer.setActive(true)
        val device = Shadow.extract<ShadowGLSurfaceViewDevice>(view)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(100))

        val ocean = System.getProperty("run.landscape") == "ocean"
        // Sound files an hour long: at each end of a looping player the stand-in audio's events pile up on the looper.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_600_000, 0) }
        val bundle = LandscapeBundle(renderer, SoundManager(RuntimeEnvironment.getApplication()))
        val context = bundle.landscapeContext
        context.weather.current.info.condition.name = System.getProperty("weather", "partlyCloudy")
        context.weather.current.info.intensity = System.getProperty("intensity", "0.6").toFloat()
        context.weather.wind.speed.value = 3f
        val host = bundle.landscapeHost
        host.setSize(480f, 320f)
        val id = System.getProperty("run.landscape", "run")
        context.settings.setEnabled(1, System.getProperty("run.setting1") == "true")
        val photo = id.startsWith("photo")
        val landscape = if (id == "run") sample() else LandscapeRegistry.create(if (photo) "photo" else id)
        val info = when (id) {
            "photo" -> LandscapeInfo(photoCopy())
            "photo-remote" -> {
                if (System.getProperty("yo.server.url") == null) System.setProperty("yo.server.url", StubServer.start().baseUrl() + "/card")
                // Its files, manifest.json too, come from the server.
                LandscapeInfo("http://landscapes.example/landscape/photo_lake")
            }
            else -> LandscapeInfo(id)
        }
        if (id != "run" && !photo) info.localPath = "landscape/$id"
        if (!photo) info.manifest.defaultView.horizonLevel = 200
        if (ocean) info.manifest.defaultView.water = WaterManifest()
        val load = host.load(landscape, info)
        // Sounds and photos load on other threads: let them run while the main looper turns (its time
        // kept below real time, as the renderer pauses after 2 s of it).
        for (i in 0 until 200) {
            looper.idleFor(Duration.ofMillis(10))
            if (load.isFinished) break
            Thread.sleep(10)
        }
        host.landscape = landscape
        host.isPlay = true
        context.invalidateAll()
        System.getProperty("run.hour")?.let {
            // As the app's hour swipe: the moment moves, then the context is told.
            context.moment.setLocalRealHour(it.toFloat())
            context.momentModel.apply()
            context.apply()
        }
        val frames = System.getProperty("frames", "5").toInt()
        looper.idleFor(Duration.ofMillis(16L * frames))
        val sky = landscape.view.skyPart?.getSkyView()
        if (sky != null && System.getProperty("run.amelie") == "true") {
            sky.cloudsBox.cumulus.amelie.spawnInAll()
            looper.idleFor(Duration.ofMillis(100))
            host.setSize(host.height, host.width)
            looper.idleFor(Duration.ofMillis(32))
        }
        println(StageRun.viewBounds(landscape.view))
        if (sky != null) println("hour=${context.moment.localRealHour} " + listOf(sky.sunBox, sky.moonBox).joinToString { box ->
            val c = box.quad.localToGlobal(Point(box.quad.width / 2, box.quad.height / 2))
            "${box.name} at (${c.x},${c.y})${if (box.quad.isVisible) "" else " hidden"}"
        })
        val projector = landscape.view.projector
        val pumpkins = StageRun.all(landscape).filterIsInstance<Pumpkin>()
        println("projector horizon=${projector.horizonY} vanishingX=${projector.vanishingX}" +
            (if (pumpkins.isEmpty()) "" else ", pumpkin depths " + pumpkins.joinToString { "${it.worldZ}" }))
        println("frames=${device.frameCount} drawCalls=${ShadowGLES20Device.drawCalls()} preload=${if (load.isSuccess) "ok" else load.error}")
        println(StageRun.dump(renderer.stage))
        if (landscape is OceanLandscape) {
            val sounds = (landscape.view as OceanLandscapeView).getWaterLayer().soundController
            println("sound: surf playing=${sounds?.isPlaying} water playing=${sounds?.water?.isPlaying} volume=${sounds?.water?.volume}")
        }
        println("sounds: " + LandscapesRun.sounds(landscape).joinToString())
        if (landscape is StationLandscape) println("walkers: " + landscape.streetLife.container.children.count { it.name == "man" })
    }

    /** A copy of the sample photo landscape's folder, as a landscape saved on the device. */
    private fun photoCopy(): String {
        val dir = Files.createTempDirectory("photo_lake").toFile()
        File("stubs/data/card/landscape/photo_lake").copyRecursively(dir, true)
        return dir.path
    }

    companion object {
        /** A landscape whose view has the default parts: the classic sky and the land. */
        @JvmStatic
        fun sample(): Landscape = object : Landscape() {
            override fun doInit() {
                view = LandscapeView(this)
            }
        }
    }
}
