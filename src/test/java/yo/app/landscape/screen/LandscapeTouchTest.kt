/*
 * Sends touch events to the app's GL view and checks what landscapes do with them. Station taps
 * send trains, ocean drags make ripples, and a drag up from the time bar opens the inspector.
 * start opens MainActivity with a landscape id and polls until the screen has a time bar. touch
 * maps points from a display object's own coordinates to stage points and then to view pixels, so
 * each gesture lands where the object is drawn.
 */
package yo.app.landscape.screen

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.ocean.OceanLandscapeView
import app.station.StationHousePart
import app.station.StationLandscape
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Point
import stubs.gl.ShadowGLES20Device
import yo.activity.MainActivity
import yo.activity.MainFragment
import yo.lib.gl.effects.water.real.InteractiveRipple
import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.gl.stage.landscape.parts.StaticObjectPart

/** Touches on the app's GL view, at the view points over the display objects' own stage points. */
@RunWith(RobolectricTestRunner::class)
class LandscapeTouchTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var screen: AppLandscapeScreen

    /**
     * Steps the main looper in 16 ms frames, sleeping 2 ms in each to let other threads run. It
     * uses integer division, so 100 ms runs 6 frames (96 ms) and anything under 16 runs none.
     */
    private fun idle(ms: Long) {
        for (i in 0 until ms / 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(2)
        }
    }

    private fun start(id: String) {
        // Gives every media source empty media info, so the shadow media player accepts any sound
        // the landscape plays.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("landscapeId", id)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val renderer = checkNotNull(controller.get().supportFragmentManager.fragments.filterIsInstance<MainFragment>().single().app).getRenderer()
        for (i in 0 until 100) {
            // timeBarController throws until the screen is built. This polls up to 100 times, with
            // 48 ms (three frames) between tries.
            if (runCatching { renderer.screen!!.timeBarController }.isSuccess) break
            idle(48)
        }
        screen = checkNotNull(renderer.screen)
        // The HUD slides to the stage's bottom in 250 ms.
        idle(400)
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    /** Down at the first of [dob]'s local points, a move to each next one, up at the last. */
    private fun touch(dob: DisplayObject, vararg points: Point) {
        val view = screen.app.glView
        val stage = checkNotNull(screen.stage)
        // The whole gesture shares one down time, and event i is stamped 16 × i ms after it.
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, local ->
            val p = dob.localToGlobal(local)
            // The first point is DOWN, the last is UP and the rest are MOVE. Two points give no
            // move, and a single point sends only DOWN.
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Maps stage points to view pixels. For example, a 540-wide stage on a 1080-pixel-wide
            // view doubles x.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16L, action, p.x * view.width / stage.width, p.y * view.height / stage.height, 0))
        }
        idle(100)
    }

    @Test
    fun tapsOnTheStationCockAndScissorsSendTrainsAndADragDoesNot() {
        start("station")
        val station = screen.getLandscape() as StationLandscape
        val house = station.houseLine.children.filterIsInstance<StationHousePart>().single()
        val (cock, scissors) = house.children.filterIsInstance<StaticObjectPart>().map { checkNotNull(it.dob) }
        val trains = station.trainsPart.container.children
        // A 200-unit drag down from the cock is not a tap, so no train leaves.
        touch(cock, Point(0f, 0f), Point(0f, 200f))
        assertEquals(0, trains.size)
        // Down and up at the same point count as a tap.
        touch(cock, Point(0f, 0f), Point(0f, 0f))
        assertEquals(1, trains.size)
        touch(scissors, Point(0f, 0f), Point(0f, 0f))
        // The cock's train leaves to the left, the scissors' one to the right.
        assertTrue(trains.size == 2 && trains[0].scaleX < 0 && trains[1].scaleX > 0)
    }

    @Test
    fun aDragAcrossTheOceanMakesTouchRipplesAndOneOverTheSkyDoesNot() {
        // Sets the version string the shadow GL device reports, before the ocean landscape starts.
        ShadowGLES20Device.version = "OpenGL ES 3.0 stand-in"
        start("ocean")
        val water = (screen.getLandscape().view as OceanLandscapeView).getWaterLayer()
        // The ripple is kept in a private field and read by reflection.
        val ripple = WaterLayer::class.java.getDeclaredField("interactiveTouch").apply { isAccessible = true }.get(water) as InteractiveRipple
        val w = water.landscapeView.width
        val horizon = water.landscapeView.info.manifest.horizonLevel.toFloat()
        // This drag stays between 30% and 90% of the horizon level, over the sky.
        touch(water, Point(w * .2f, horizon * .3f), Point(w * .5f, horizon * .6f), Point(w * .8f, horizon * .9f))
        assertFalse(ripple.isRippling)
        // A line a quarter of the way from the horizon to the view's bottom lies on the water. For
        // example, horizon 400 and height 800 give y = 500.
        val y = horizon + (water.landscapeView.height - horizon) / 4
        touch(water, Point(w * .2f, y), Point(w * .5f, y), Point(w * .8f, y))
        assertTrue(ripple.isRippling)
    }

    @Test
    fun aDragUpFromTheTimeBarSwipesTheInspectorOpen() {
        start("winter")
        val area = screen.timeBarController.getTouchArea()
        val inspector = screen.inspectorFolderController
        val r = checkNotNull(area.getHitRect())
        val x = r.x + r.width / 2
        val y = r.y + r.height / 2
        // A tap with no movement leaves the inspector closed.
        touch(area, Point(x, y), Point(x, y))
        assertFalse(inspector.view.isOpen())
        val up = screen.getHeight() * .7f
        // Drags up 70% of the screen height in two steps. The last point is repeated, so the UP
        // arrives with no further movement.
        touch(area, Point(x, y), Point(x, y - up / 2), Point(x, y - up), Point(x, y - up))
        // After release the inspector finishes opening within 300 ms at phase 1, and the time bar
        // accepts touches again.
        idle(300)
        assertTrue(inspector.view.isOpen())
        assertEquals(1f, inspector.getSwipePhase(), 0f)
        assertTrue(area.isInteractive)
    }
}
