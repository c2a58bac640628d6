/*
 * Builds winter landscapes through LandscapesRun.Scene and checks the art chosen by season and
 * quality, the two walking horses and falling snow. It also checks sound loops that follow play,
 * disposal when taken off the host, and how screenshot and video capture setups pose the horses.
 * Parts are reached through the first child of the land part, the book. tearDown clears the global
 * SeasonFlags, which a test sets.
 */
package app.horses

import core.base.SeasonFlags
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Sprite
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.gl.animals.horse.Horse
import yo.lib.gl.stage.landscape.parts.horse.WalkingHorsePart

@RunWith(RobolectricTestRunner::class)
class WinterLandscapeTest {
    @After
    fun tearDown() {
        // SeasonFlags are global, so a flag set by one test would change the poses in later ones.
        SeasonFlags.halloween = false
        SeasonFlags.newYear = false
    }

    private fun book(scene: LandscapesRun.Scene) = scene.landscape.view.landPart.children[0]

    /**
     * first throws NoSuchElementException if the book has no HorseAreasPart.
     */
    private fun horses(scene: LandscapesRun.Scene) = book(scene).children.first { it is HorseAreasPart } as HorseAreasPart

    /**
     * Only Horse children of the area container count as shown.
     */
    private fun shownHorses(scene: LandscapesRun.Scene) = horses(scene).container.children.filterIsInstance<Horse>()

    @Test
    fun buildsItsSeasonBookAndPlaysAndPausesSoundsWithTheLandscape() {
        val scene = LandscapesRun.Scene("winter", "winter")
        assertTrue(scene.load.isSuccess)
        val art = book(scene).container
        val ground = art.getChildByName("ground_mc") as DisplayObjectContainer
        // The ground of a winter landscape in winter is snow.
        assertTrue(ground.getChildByName("snow").isVisible)
        assertFalse(ground.getChildByName("ground").isVisible)
        assertTrue((art.getChildByName("trees_mc") as DisplayObjectContainer).getChildByName("snow").isVisible)
        assertEquals(2, shownHorses(scene).size)
        assertTrue(book(scene).children.any { it is SnowFallPart })
        // Exact list, in order: three loops playing, two paused.
        assertEquals(
            listOf("yolib/wind_loop_1.ogg", "yolib/ambient_winter_loop.ogg", "yolib/ambient_field_loop.ogg (paused)",
                "yolib/crickets_loop.ogg (paused)", "yolib/naked_loop_2.ogg"),
            scene.sounds()
        )
        scene.bundle.landscapeHost.isPlay = false
        // Pausing the host pauses every loop.
        assertTrue(scene.sounds().all { it.endsWith("(paused)") })
        val x = shownHorses(scene)[0].worldX
        scene.idle(500)
        // While paused, 500 ms leave the horse where it was; after play resumes it moves.
        assertEquals(x, shownHorses(scene)[0].worldX)
        scene.bundle.landscapeHost.isPlay = true
        assertEquals("yolib/wind_loop_1.ogg", scene.sounds()[0])
        scene.idle(500)
        assertNotEquals(x, shownHorses(scene)[0].worldX)
        // Taken off the host, it is disposed and nothing of it runs on.
        scene.bundle.landscapeHost.landscape = null
        assertTrue(scene.landscape.isDisposed)
        // Time passing after disposal must not throw.
        scene.idle(500)
    }

    @Test
    fun fallingSnowOnlyAtHighQualityAndTheSummerArtInSummer() {
        // Low quality and summer: no snowfall part and the summer ground shown.
        val scene = LandscapesRun.Scene("winter", "summer", quality = false)
        assertFalse(book(scene).children.any { it is SnowFallPart })
        val ground = book(scene).container.getChildByName("ground_mc") as DisplayObjectContainer
        assertTrue(ground.getChildByName("ground").isVisible)
        assertFalse(ground.getChildByName("snow").isVisible)
        // Exact string, so the crickets loop plays here, while in winter it was paused.
        assertTrue(scene.sounds().contains("yolib/crickets_loop.ogg"))

        // In winter the book shows the winter art, under the same parts.
        val context = scene.bundle.landscapeContext
        context.seasonState.seasonId = "winter"
        // A delta with seasonChanged set tells the landscape to switch; the winter art loads
        // during the 300 ms idle.
        context.apply(LandscapeContextDelta().apply { seasonChanged = true })
        scene.idle(300)
        val winterGround = book(scene).container.getChildByName("ground_mc") as DisplayObjectContainer
        assertEquals("landscape/winter/winter.png", (winterGround.getChildByName("snow") as Sprite).texture?.name)
        assertTrue(winterGround.getChildByName("snow").isVisible)
        assertEquals(2, shownHorses(scene).size)
        // The season load has finished.
        assertFalse(scene.landscape.isSeasonLoading)
    }

    @Test
    fun screenshotsStagePosedHorsesInBothVariants() {
        val scene = LandscapesRun.Scene("winter", "winter")
        var calls = 0
        // The callback runs within setupScreenshot, since calls is 1 right after it.
        scene.landscape.setupScreenshot("0", Runnable { calls++ })
        assertEquals(1, calls)
        var posed = shownHorses(scene)
        assertEquals(3, posed.size)
        // Exact pose positions and scales, within 0.001.
        assertEquals(253.73134f, posed[0].worldX, 0.001f)
        assertEquals(0.9f * 1.5f, posed[1].scale, 0.001f)
        scene.landscape.setupScreenshot("1", Runnable { calls++ })
        posed = shownHorses(scene)
        assertEquals(3, posed.size)
        assertEquals(Horse.DIRECTION_RIGHT, posed[2].direction)
        // Facing right is drawn mirrored, with negative scaleX.
        assertTrue(posed[2].scaleX < 0)

        // With halloween set, shot 0 gives another pose.
        SeasonFlags.halloween = true
        scene.landscape.setupScreenshot("0", Runnable { calls++ })
        posed = shownHorses(scene)
        assertEquals(3, calls)
        assertEquals(82.089554f, posed[0].worldX, 0.001f)
        assertEquals(1.5f * 1.5f, posed[2].scale, 0.001f)
    }

    @Test
    fun screenshotTenAddsLighteningAfterItsPreload() {
        val scene = LandscapesRun.Scene("winter", "winter")
        var called = false
        val bolts = scene.landscape.view.skyPart!!.getSkyView().lightening
        // The callback records whether the lightening container holds two bolts when it runs; it
        // must run within the call.
        scene.landscape.setupScreenshot("10", Runnable { called = bolts.children.size == 2 })
        assertTrue(called)
        // Shot 10 shows no horses.
        assertTrue(shownHorses(scene).isEmpty())
    }

    @Test
    fun videoCaptureStagesTwoBrowsingHorses() {
        val scene = LandscapesRun.Scene("winter", "winter")
        scene.landscape.setupVideoCapture("0")
        val parts = horses(scene).children.filterIsInstance<WalkingHorsePart>()
        assertEquals(2, parts.size)
        // Both parts start browsing.
        assertTrue(parts.all { it.isBrowsing })
        val first = parts[0].horse
        assertEquals(82.089554f, first.worldX, 0.001f)
        scene.idle(1000)
        // After 1 s the first horse has walked left of its start and is walking.
        assertTrue(first.worldX < 82f)
        assertTrue(first.isWalking)
    }
}
