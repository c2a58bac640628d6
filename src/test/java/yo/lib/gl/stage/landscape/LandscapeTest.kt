/*
 * Tests of the landscape part tree, the landscape's load counting and the classic sky, run on a
 * real renderer stage under Robolectric. setUp builds the app's renderer and a LandscapeBundle
 * without sound, then sizes the host to 480x320. Most tests load a landscape through show(), which
 * makes the host load it, turns the looper, installs it and turns the looper again before any
 * assertion. Probe parts write each lifecycle hook to the shared log, so the tests can check the
 * order of calls. Sky tests change the LandscapeContext, call invalidateAll() and idle() before
 * reading what the sky shows.
 */
package yo.lib.gl.stage.landscape

import android.opengl.GLSurfaceView
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.AppContext
import rs.lib.mp.RsError
import rs.lib.mp.event.Event
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskEvent
import yo.app.landscape.LandscapeBundle
import yo.lib.gl.stage.AndroidYoStage
import yo.lib.gl.stage.LandscapeHost
import yo.lib.gl.stage.StageRun
import yo.lib.gl.stage.sky.QuadBox
import yo.lib.gl.stage.sky.ClassicSky
import yo.lib.gl.stage.sky.clouds.AmelieController
import yo.lib.gl.stage.sky.clouds.DoubleBitmapCloudSheet
import rs.lib.mp.color.gradient.DrawGradientData
import yo.lib.mp.gl.landscape.context.LandscapeContext
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

@RunWith(RobolectricTestRunner::class)
class LandscapeTest {
    /**
     * Shared by every Probe; JUnit makes a new test instance for each test, so the log starts
     * empty in each test.
     */
    private val log = ArrayList<String>()
    private lateinit var context: LandscapeContext
    private lateinit var host: LandscapeHost

    /** A part that logs its hooks. */
    private inner class Probe(val tag: String, path: String?) : LandscapePart(path) {
        /**
         * Counts context deltas only, so a test can tell which parts were reached by a context
         * change.
         */
        var deltas = 0
        override fun doInit() { log.add("$tag.init") }
        override fun doStart() { log.add("$tag.start") }
        override fun doAttach() { log.add("$tag.attach") }
        override fun doDetach() { log.add("$tag.detach") }
        override fun doLayout() { log.add("$tag.layout") }
        override fun doPlay(value: Boolean) { log.add("$tag.play=$value") }
        override fun doDispose() { log.add("$tag.dispose") }
        override fun doLandscapeContextChange(delta: LandscapeContextDelta) { deltas++ }
    }

    /**
     * Advances the main looper's clock by ms, running every frame and posted task due in that
     * time; loads and layout only happen while it turns.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Before
    fun setUp() {
        AppContext.set(RuntimeEnvironment.getApplication())
        // The stage comes from AndroidYoStage.BUILDER as in the app, so the host sits in the real
        // display tree.
        val renderer = PixiRenderer.create("main", GLSurfaceView(RuntimeEnvironment.getApplication()), AndroidYoStage.BUILDER)
        renderer.setActive(true)
        idle()
        // Null sound manager: no sound is played in these tests.
        val bundle = LandscapeBundle(renderer, null)
        context = bundle.landscapeContext
        host = bundle.landscapeHost
        // The 480x320 size is what the viewport, fit and bounds assertions below expect.
        host.setSize(480f, 320f)
    }

    /**
     * Loads with a fixed horizon level of 200, asserts the load succeeded, then makes it the
     * host's landscape. The two idles let the load finish first and then let the installed
     * landscape init, attach and lay out.
     */
    private fun show(landscape: Landscape): Landscape {
        val info = LandscapeInfo("test")
        info.manifest.defaultView.horizonLevel = 200
        val task = host.load(landscape, info)
        idle(200)
        assertTrue(task.isSuccess)
        host.landscape = landscape
        idle()
        return landscape
    }

    /**
     * Fails fast with checkNotNull if the view has no sky part.
     */
    private fun sky(landscape: Landscape): ClassicSky = checkNotNull(landscape.view.skyPart).getSkyView()

    @Test
    fun landscapeRunsItsPartTreeInOrderAndTearsItDown() {
        lateinit var a: Probe
        lateinit var b: Probe
        // The parts are made in doInit and b is a child of a, so the log shows how a parent's
        // hooks interleave with its child's.
        val landscape = show(object : Landscape() {
            override fun doInit() {
                view = LandscapeView(this)
                a = Probe("a", "a")
                b = Probe("b", "b")
                a.add(b)
                view.landPart.add(a)
            }
        })
        host.isPlay = true
        // Both inits run before any start. Each part then starts and attaches before its child
        // does, giving a.start, a.attach, b.start, b.attach.
        assertEquals(listOf("a.init", "b.init", "a.start", "a.attach", "b.start", "b.attach"), log.take(6))
        // Playing is switched on only after the whole tree has attached.
        assertTrue(log.indexOf("a.play=true") > log.indexOf("b.attach"))
        assertEquals(480, landscape.viewportWidth)
        // The horizon level given in show() reaches the view as its sky horizon.
        assertEquals(200f, landscape.view.skyHorizonLevel)
        assertTrue(log.contains("b.layout"))
        // Clearing the host's landscape tears the tree down: each part detaches before it is
        // disposed, and the landscape is disposed too.
        host.landscape = null
        assertTrue(log.indexOf("b.detach") < log.indexOf("b.dispose"))
        assertTrue(a.isDisposed && landscape.isDisposed)
    }

    @Test
    fun partsFindTheirDobByPathOrCreateItAndMoveByParallax() {
        // This sprite already sits in the land container, so the "tree" part must find it by name
        // instead of creating one.
        val found = Sprite().apply { name = "tree"; x = 10f }
        lateinit var foundPart: LandscapePart
        lateinit var made: LandscapePart
        val landscape = show(object : Landscape() {
            override fun doInit() {
                view = LandscapeView(this)
                val land = view.landPart
                land.container = Container().also { c -> c.addChild(found); addChild(c) }
                foundPart = LandscapePart("tree").apply { parallaxDistance = 500f }
                // No sprite named "house" exists, so one is created, and ANCHOR_FIRST puts it at
                // index 0 of the container.
                made = LandscapePart("house", LandscapePart.ANCHOR_FIRST)
                land.add(foundPart)
                land.add(made)
            }
        })
        assertSame(found, foundPart.dob)
        val created = checkNotNull(made.dob)
        assertSame(created, landscape.view.landPart.container.children[0])
        assertEquals("house", created.name)
        landscape.view.setLandParallaxRadiusVector(20f, 0f)
        landscape.view.setParallaxRotation(0.5f, 0f)
        // The test expects the offset of 10 to be scaled by 1000 over the part's parallaxDistance
        // of 500, which gives 20, so x moves from 10 to 30.
        assertEquals(10f + 10f * 1000f / 500f, found.x, 0.001f)
        foundPart.detach()
        // Detaching restores the sprite's own x of 10.
        assertEquals(10f, found.x, 0f)
    }

    @Test
    fun aPartWithoutAutoContentContainerFillsTheContainerItIsGiven() {
        val landscape = show(object : Landscape() {
            override fun doInit() { view = LandscapeView(this) }
        })
        var contents = 0
        val part = object : LandscapePart() {
            // Set in init, before the part is added, so it never builds its own content container.
            init { isAutoContentContainer = false }
            override fun doContentAttach() { contents++ }
        }
        landscape.view.landPart.add(part)
        val before = contents
        // Assigning a container is what triggers doContentAttach, once for each assignment.
        part.container = Container()
        assertEquals(before + 1, contents)
    }

    @Test
    fun contextChangesReachAttachedPartsOnly() {
        lateinit var shown: Probe
        lateinit var hidden: Probe
        show(object : Landscape() {
            override fun doInit() {
                view = LandscapeView(this)
                shown = Probe("s", null)
                // The part is added but not visible. The assertions below show that it is never
                // reached by context changes.
                hidden = Probe("h", null).apply { visible = false }
                view.landPart.add(shown)
                view.landPart.add(hidden)
            }
        })
        context.invalidateAll()
        assertEquals(1, shown.deltas)
        assertEquals(0, hidden.deltas)
    }

    @Test
    fun seasonLoadCountingFiresOnceAllLoadsFinish() {
        val landscape = Landscape()
        var fired = 0
        landscape.onSeasonLoadFinish.add { _: Event? -> fired++ }
        // Loads are counted: two starts need two finishes, and only the last finish fires the
        // event and clears isSeasonLoading.
        landscape.notifyOnSeasonLoadStart()
        landscape.notifyOnSeasonLoadStart()
        landscape.notifyOnSeasonLoadFinish()
        assertEquals(0, fired)
        assertTrue(landscape.isSeasonLoading)
        landscape.notifyOnSeasonLoadFinish()
        assertEquals(1, fired)
        assertFalse(landscape.isSeasonLoading)
    }

    @Test
    fun contentTaskErrorsAreHeldAndResumed() {
        val landscape = Landscape()
        val resumed = ArrayList<String>()
        val failing = object : Task() {
            // This task ends with an error as soon as it starts. The landscape keeps it until it
            // is resumed, instead of failing its content task.
            override fun doStart() = errorFinish(RsError("error", "no file"))
        }
        failing.resumeHandler = TaskEvent.ResumeHandler { warns, repair -> resumed.add("$warns,$repair") }
        landscape.contentLoadTaskStart(failing)
        // A second, plain task is added so there is more than one pending task; the content task
        // is still unfinished.
        landscape.contentLoadTaskStart(Task())
        assertTrue(landscape.haveContentTasks())
        assertFalse(landscape.contentTask.isFinished)
        // The two arguments reach the failing task's resume handler as (warns, repair), and
        // resuming empties the pending tasks.
        landscape.resumeContentTasks(true, false)
        assertEquals(listOf("true,false"), resumed)
        assertFalse(landscape.haveContentTasks())
    }

    @Test
    fun classicSkyShowsAndSizesItsBoxesAndSwitchesClouds() {
        val landscape = show(LandscapeRun.sample())
        val sky = sky(landscape)
        assertTrue(sky.isContentVisible())
        // The sky measures 481 by 201, one more than the 480 viewport width and the 200 horizon
        // level.
        assertEquals(481f, sky.width)
        assertEquals(201f, sky.height)
        assertEquals(481f, sky.sheet.width)
        assertTrue(sky.sunBox.quad.isVisible)
        assertFalse(sky.moonBox.quad.isVisible)
        // With this dark light colour and an invalidated context, the moon's quad becomes visible.
        context.light.color = 0x202030
        context.invalidateAll()
        idle()
        assertTrue(sky.moonBox.quad.isVisible)
        assertTrue(sky.cloudsBox.isVisible)
        context.isCloudsEnabled = false
        // The cloud switch is read through the sky model, so the model is invalidated directly and
        // no idle is needed.
        sky.model.invalidateAll()
        assertFalse(sky.cloudsBox.isVisible)
        assertFalse(sky.cloudsBox.cumulus.isContentVisible())
    }

    @Test
    fun overcastBoxFollowsIntensityAndWind() {
        // Intensity is set before show(), so the sheet starts hidden from its very first layout.
        context.weather.current.info.intensity = 0f
        val sky = sky(show(LandscapeRun.sample()))
        val sheet = sky.overcastBox.children[0]
        assertFalse(sheet.isVisible)
        context.weather.current.info.intensity = 0.5f
        context.weather.wind.speed.value = 4f
        context.weather.current.info.condition.name = "overcast"
        context.invalidateAll()
        idle()
        assertTrue(sheet.isVisible)
        // The fully qualified name refers to the GL quad class, which is not imported here.
        assertNotNull(sky.overcastBox.children.firstOrNull { it is rs.lib.gl.Quad })
        // A new cover gradient reaches the drawn sheet's vertices (cover colour at float 7).
        (sheet as DoubleBitmapCloudSheet).coverGradient = arrayListOf(DrawGradientData(0xff0000, 0f, 1f), DrawGradientData(0xff0000, 255f, 1f))
        idle()
        // vertexBuffer is private, so it is read by reflection after an idle has let the new
        // gradient be drawn.
        val vertices = DoubleBitmapCloudSheet::class.java.getDeclaredField("vertexBuffer").apply { isAccessible = true }.get(sheet) as java.nio.FloatBuffer
        // 0xff0000 splits into r=1, g=0, b=0, with the alpha of 1 after them.
        assertEquals(listOf(1f, 0f, 0f, 1f), (7..10).map { vertices.get(it) })
        // Hiding follows at once on invalidateAll, without an idle.
        context.weather.current.info.intensity = 0f
        context.invalidateAll()
        assertFalse(sheet.isVisible)
    }

    @Test
    fun horizonCloudsShowForFairAndCloudySkiesOnly() {
        val weather = context.weather
        val sky = sky(show(LandscapeRun.sample()))
        val content = sky.cloudsBox.horizon.children[0]
        // Each condition is applied in turn; the name is passed as the assertion message, so a
        // failure shows which condition broke.
        for ((name, shown) in listOf("clear" to false, "fair" to true, "partlyCloudy" to true, "mostlyCloudy" to true, "overcast" to false)) {
            weather.current.info.condition.name = name
            context.invalidateAll()
            idle()
            assertEquals(name, shown, content.isVisible)
        }
        assertTrue((content as Container).children.isNotEmpty())
        // The current condition is still "overcast" from the loop. Halfway through a transition to
        // "fair", the horizon clouds show again.
        weather.next.info.condition.name = "fair"
        weather.transitionPhase = 0.5f
        context.invalidateAll()
        assertTrue(content.isVisible)
    }

    @Test
    fun amelieCloudsSpawnOnDemand() {
        context.weather.current.info.condition.name = "fair"
        val sky = sky(show(LandscapeRun.sample()))
        // Playing must be on for spawning to run.
        host.isPlay = true
        val cumulus = sky.cloudsBox.cumulus
        fun amelies() = cumulus.field.children.count { it.name == "amelie" }
        cumulus.amelie.spawnInRandomCloud()
        // The first spawn loads the Amélie art asynchronously, so nothing appears until the looper
        // turns. The second spawn adds its cloud at once.
        assertEquals(0, amelies())
        idle()
        assertEquals(1, amelies())
        cumulus.amelie.spawnInRandomCloud()
        assertEquals(2, amelies())
        cumulus.amelie.spawnInAll()
        // spawnInAll adds one for every cloud in the field.
        assertEquals(2 + cumulus.field.clouds.size, amelies())
        context.weather.current.info.condition.name = "overcast"
        cumulus.amelie.spawnInAll()
        // Under overcast, spawnInAll adds none, and the count stays the same.
        assertEquals(2 + cumulus.field.clouds.size, amelies())
        // The screen turns: the field spreads its clouds anew, the Amélie clouds stay on them.
        val old = cumulus.field.clouds.toList()
        host.setSize(320f, 480f)
        idle()
        assertTrue(cumulus.field.clouds.none { it in old })
        assertEquals(2 + cumulus.field.clouds.size, amelies())
        // After the turn, the field's children are only its clouds and the Amélie clouds.
        assertEquals(cumulus.field.clouds.size + amelies(), cumulus.field.children.size)
    }

    @Test
    fun amelieCloudsWhoseAtlasFailsToLoadDoNotSpawn() {
        context.weather.current.info.condition.name = "fair"
        val cumulus = sky(show(LandscapeRun.sample())).cloudsBox.cumulus
        val url = AmelieController.ATLAS_URL
        // ATLAS_URL is a shared static: it points at a missing asset for this test only and is
        // restored in finally, so other tests are unaffected.
        AmelieController.ATLAS_URL = "landscape/sky/none"
        try {
            cumulus.amelie.spawnInRandomCloud()
            idle()
            cumulus.amelie.spawnInAll()
        } finally {
            AmelieController.ATLAS_URL = url
        }
        assertTrue(cumulus.field.children.none { it.name == "amelie" })
    }

    @Test
    fun everyRegistryLandscapeLiesWholeInTheViewport() {
        // Setting 1 is switched on before loading; LandscapeRun calls it the pumpkin setting.
        context.settings.setEnabled(1, true)
        for (id in listOf("winter", "summer", "station", "halloween")) {
            val landscape = LandscapeRegistry.create(id)
            // Each landscape uses its registry info, and the load gets 300 ms of looper time.
            assertTrue(id, host.load(landscape, LandscapeRegistry.createInfo(id)).also { idle(300) }.isSuccess)
            host.landscape = landscape
            idle()
            val (left, top, right, bottom) = StageRun.rect(landscape.view.landPart.container).toList()
            // A 0.01 tolerance on the bottom edge allows for float rounding in the fitted scale.
            assertTrue("$id ${StageRun.bounds(landscape)}", left >= 0f && top >= 0f && right <= 480f && bottom <= 320.01f)
            // Fitted: as wide or as high as the viewport.
            val land = landscape.view.landPart.container
            assertTrue(id, Math.abs(landscape.view.width * land.scale - 480f) < 0.1f || Math.abs(landscape.view.height * land.scale - 320f) < 0.1f)
        }
    }

    @Test
    fun sunAndMoonTakeTheirPlaceFromTheSkyModelForTheHour() {
        val landscape = show(LandscapeRun.sample())
        val sky = sky(landscape)
        val model = landscape.view.skyModel
        // Moves the moment to the given hour, then returns the centre of the box's quad in stage
        // coordinates, after checking that the quad is visible.
        fun at(hour: Float, box: QuadBox): Point {
            // As the app's hour swipe does.
            context.moment.setLocalRealHour(hour)
            context.momentModel.apply()
            context.apply()
            idle()
            assertTrue("$hour", box.quad.isVisible)
            return box.quad.localToGlobal(Point(box.quad.width / 2, box.quad.height / 2))
        }
        val morning = at(8f, sky.sunBox)
        val noon = at(12f, sky.sunBox)
        // From 8 to 12 o'clock the sun moves right and up; stage y grows downward.
        assertTrue(noon.x > morning.x && noon.y < morning.y)
        // Where the water's glint looks for the sun, and as big.
        val sun = Point().also { model.findSunPoint(it) }
        assertEquals(sun.x, noon.x, 0.01f)
        assertEquals(sun.y, noon.y, 0.01f)
        // The sun's drawn width, after the sky's x scale, matches the model's sun size times its
        // scale.
        assertEquals(model.sunSize * model.scale, sky.sunBox.quad.width * sky.scaleX, 0.01f)
        val midnight = at(0f, sky.moonBox)
        // The sun point is reused to hold the moon point; only its y is compared with the moon at
        // midnight.
        model.findMoonPoint(sun)
        assertEquals(sun.y, midnight.y, 0.01f)
        // The moon stands higher, with a smaller y, at midnight than at 21:00.
        assertTrue(midnight.y < at(21f, sky.moonBox).y)
    }
}
