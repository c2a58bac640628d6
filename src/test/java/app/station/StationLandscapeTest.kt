/*
 * Runs the station and halloween landscapes on a Robolectric GL surface with a SoundManager whose
 * loop players are fakes kept by path and whose one-shot sounds are logged in order. show builds a
 * renderer and bundle, loads the landscape, then attaches and plays it, idling the main looper
 * between steps; tests then drive time with idle and find parts by name in the display tree. The
 * checks cover the parts the station builds, its loop sounds, screenshot and video setup, trains
 * sent by taps, walkers, doors, and pumpkins that follow setting 1.
 */
package app.station

import android.media.MediaPlayer
import android.opengl.GLSurfaceView
import android.os.Looper
import app.halloween.HalloweenLandscape
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.AppContext
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.sound.SoundManager
import yo.app.landscape.LandscapeBundle
import yo.lib.gl.effects.halloween.Pumpkin
import yo.lib.gl.stage.AndroidYoStage
import yo.lib.gl.stage.LandscapeHost
import yo.lib.gl.stage.StageRun
import yo.lib.gl.stage.landscape.Landscape
import yo.lib.gl.stage.landscape.LandscapeInfo
import yo.lib.gl.stage.landscape.parts.StaticObjectPart
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

@RunWith(RobolectricTestRunner::class)
class StationLandscapeTest {
    private val looper = shadowOf(Looper.getMainLooper())
    /** Loop players by sound path, and the one-shot sounds played, in order. */
    private val loops = HashMap<String, FakePlayer>()
    private val sounds = ArrayList<String>()
    private lateinit var context: LandscapeContext
    private lateinit var host: LandscapeHost

    /**
     * MediaPlayer that only tracks a playing flag: start, pause and release flip it and volume is
     * ignored, so tests read play state without real media.
     */
    private class FakePlayer : MediaPlayer() {
        var playing = false
        override fun start() { playing = true }
        override fun pause() { playing = false }
        override fun isPlaying() = playing
        override fun setVolume(left: Float, right: Float) {}
        override fun release() { playing = false }
    }

    @Before
    fun setUp() {
        AppContext.set(RuntimeEnvironment.getApplication())
    }

    /**
     * Order matters: active renderer, bundle, size 1365 x 1300, load, then attach and play; the
     * load gets 200 ms of looper time and its result is not checked.
     */
    private fun <T : Landscape> show(landscape: T, id: String): T {
        val app = RuntimeEnvironment.getApplication()
        val renderer = PixiRenderer.create("main", GLSurfaceView(app), AndroidYoStage.BUILDER)
        renderer.setActive(true)
        idle(100)
        val soundManager = object : SoundManager(app) {
            // Each loop path maps to the last fake player created for it.
            override fun createLoopPlayer(path: String): MediaPlayer = FakePlayer().also { loops[path] = it }
            // Records only the path; volume and pan are dropped.
            override fun playSound(path: String, volume: Float, pan: Float) {
                sounds.add(path)
            }
        }
        val bundle = LandscapeBundle(renderer, soundManager)
        context = bundle.landscapeContext
        host = bundle.landscapeHost
        host.setSize(1365f, 1300f)
        val info = LandscapeInfo(id)
        info.localPath = "landscape/$id"
        host.load(landscape, info)
        idle(200)
        host.landscape = landscape
        host.isPlay = true
        idle(100)
        return landscape
    }

    private fun idle(ms: Long) = looper.idleFor(Duration.ofMillis(ms))

    /**
     * Direct children only, matched by name.
     */
    private fun named(container: DisplayObjectContainer, name: String) = container.children.filter { it.name == name }

    /**
     * Walks the tree from the host depth first, collecting every Pumpkin at any depth, including
     * any inside another pumpkin.
     */
    private fun pumpkins(dob: DisplayObject = host): List<Pumpkin> =
        if (dob is DisplayObjectContainer) dob.children.flatMap { (if (it is Pumpkin) listOf(it) else emptyList()) + pumpkins(it) } else emptyList()

    /**
     * Setting 1 is switched, then an environment-changed delta is applied so the landscape reacts
     * at once, with no idling.
     */
    private fun setSetting1(on: Boolean) {
        context.settings.setEnabled(1, on)
        context.apply(LandscapeContextDelta().apply { environmentChanged = true })
    }

    @Test
    fun buildsItsPartsAndPlaysItsSounds() {
        val station = show(StationLandscape(), "station")
        // Dump of the display tree, with each part's name in parentheses.
        val tree = StageRun.dump(station)
        for (name in listOf("streetLife", "stationHouse", "cock", "scissors", "trains", "tunnelFront", "asphalt", "rails",
                "tunnelBack", "windTurbineBig", "windTurbineSmall", "riverValley", "river", "decoratedHouse", "man")) {
            assertTrue(name, tree.contains("($name)"))
        }
        // Summer crickets play while the landscape plays; the wind loop once the wind blows.
        assertTrue(checkNotNull(loops["yolib/crickets_loop.ogg"]).playing)
        // The wind loop exists but is paused before the wind is raised; at speed 6 it plays within
        // 600 ms.
        assertEquals(false, loops["yolib/wind_loop_1.ogg"]?.playing)
        context.weather.wind.speed.value = 6f
        idle(600)
        assertTrue(checkNotNull(loops["yolib/wind_loop_1.ogg"]).playing)
        // Stopping play pauses the crickets too.
        host.isPlay = false
        assertEquals(false, loops["yolib/crickets_loop.ogg"]?.playing)
    }

    @Test
    fun screenshotAndVideoFillTheStreetBeforeCallingBack() {
        val station = show(StationLandscape(), "station")
        val street = station.streetLife.container
        // Half of MAX_MEN walk at start; setupScreenshot fills the street to MAX_MEN, adds one
        // train and calls back before returning.
        assertEquals(StationStreetLife.MAX_MEN / 2, named(street, "man").size)
        var called = false
        station.setupScreenshot("0", Runnable { called = true })
        assertTrue(called)
        assertEquals(StationStreetLife.MAX_MEN, named(street, "man").size)
        assertEquals(1, named(station.trainsPart.container, "train").size)
        // After clearing, video capture fills the street and adds a train the same way, with no
        // callback.
        station.streetLife.clear()
        station.setupVideoCapture("track")
        assertEquals(StationStreetLife.MAX_MEN, named(street, "man").size)
        assertEquals(1, named(station.trainsPart.container, "train").size)
    }

    @Test
    fun tappingTheCockOrTheScissorsSendsATrain() {
        val station = show(StationLandscape(), "station")
        // The single house part's two static objects are, in order, the cock and the scissors.
        val house = station.houseLine.children.filterIsInstance<StationHousePart>().single()
        val (cock, scissors) = house.children.filterIsInstance<StaticObjectPart>()
        cock.onTap.dispatch(Event("tap"))
        scissors.onTap.dispatch(Event("tap"))
        val trains = named(station.trainsPart.container, "train")
        assertEquals(2, trains.size)
        // The cock's train leaves to the left, the scissors' one to the right.
        assertTrue(trains[0].scaleX < 0 && trains[1].scaleX > 0)
        // The right-going train's x grows over 500 ms.
        val x = trains[1].x
        idle(500)
        assertTrue(trains[1].x > x)
    }

    @Test
    fun pumpkinsShowWhileSetting1IsOnWithRandomTiltAndGoOnDetach() {
        // The station shows 3 pumpkins and halloween 2.
        for ((landscape, id, count) in listOf(Triple(StationLandscape(), "station", 3), Triple(HalloweenLandscape(), "halloween", 2))) {
            show(landscape, id)
            // None while setting 1 is off.
            assertEquals(id, 0, pumpkins().size)
            setSetting1(true)
            val shown = pumpkins()
            assertEquals(id, count, shown.size)
            // The projector the landscape set stays after layout: halloween's pumpkins lie 7-8 deep.
            assertEquals(id, if (id == "station") 810.6667f else 1000f, landscape.view.projector.horizonY, 0f)
            if (id == "halloween") assertTrue(shown.all { it.worldZ in 7f..8f })
            for (p in shown) {
                // Tilt within ±10 degrees, in radians, with a small tolerance.
                assertTrue(id, Math.abs(p.rotation) <= Math.toRadians(10.0) + 1e-6)
                // Each stands on the ground of the view, in front of the horizon.
                assertTrue(id, p.screenY > landscape.view.projector.horizonY && p.parent != null)
            }
            // At least two different tilts show each pumpkin gets its own random tilt.
            assertTrue(id, shown.map { it.rotation }.distinct().size > 1)
            // Turning setting 1 on again leaves the count as it was, so pumpkins are not added
            // twice.
            setSetting1(true)
            assertEquals(id, count, pumpkins().size)
            setSetting1(false)
            assertEquals(id, 0, pumpkins().size)
            setSetting1(true)
            // Detaching with the setting on removes every pumpkin and disposes each one shown.
            landscape.detach()
            assertEquals(id, 0, pumpkins().size)
            assertTrue(id, shown.all { it.isDisposed })
        }
    }

    @Test
    fun walkersGoingInAtDoorsAreFollowedByNewOnes() {
        val station = show(StationLandscape(), "station")
        // In 45 s each walker passes the door he heads for.
        idle(45000)
        // Some walker opened a door on the way.
        assertTrue(sounds.any { it.contains("door_open") })
        // The count is back at half of MAX_MEN because new walkers replace those who went in.
        assertEquals(StationStreetLife.MAX_MEN / 2, named(station.streetLife.container, "man").size)
    }

    @Test
    fun doorsOpenAndCloseWithTheirSounds() {
        val station = show(StationLandscape(), "station")
        // No walkers to open doors besides the test's: a door one opened has shut after 3 s.
        station.streetLife.clear()
        idle(3000)
        // Sounds from before the test's own door moves are dropped.
        sounds.clear()
        val door = station.houseLine.children.filterIsInstance<StationHousePart>().single().door
        door.open()
        idle(1000)
        // Open brings the door to 90 degrees within a second, and close brings it back to 0.
        assertEquals(90f, door.controller.angle)
        door.close()
        idle(1000)
        assertEquals(0f, door.controller.angle)
        // Exactly one open and one close sound, in that order.
        assertEquals(listOf("yolib/door_open-03.ogg", "yolib/door_close-03.ogg"), sounds.filter { it.contains("door") })
        // The decorated house's back door swings further.
        val decor = station.streetLife.children.filterIsInstance<StationDecorPart>().single()
        decor.house.backDoor.open()
        idle(1000)
        // The back door opens to 120 degrees with its own open sound.
        assertEquals(120f, decor.house.backDoor.controller.angle)
        assertEquals("yolib/door_open-02.ogg", sounds.last { it.contains("door") })
        // It turns about its right edge (pivot axis 2): the 22 pixel leaf moves by 22 * (1 - cos 120°).
        assertEquals(33f, decor.house.backDoor.children[0].x, 0.01f)
    }
}
