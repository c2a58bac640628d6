/*
 * Builds the summer landscape through LandscapesRun.Scene. It checks the hills, the visible art
 * and its draw order, the flower foreground, and that balloons move only while the host plays.
 */
package app.landscape2

import app.horses.LandscapesRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.gl.stage.landscape.parts.FlowerForegroundPart
import yo.lib.gl.stage.landscape.parts.StaticObjectPart
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart

@RunWith(RobolectricTestRunner::class)
class SummerLandscapeTest {
    @Test
    fun buildsHillsAndItsPartsAndFollowsPlay() {
        val scene = LandscapesRun.Scene("summer", "summer")
        assertTrue(scene.load.isSuccess)
        val land = scene.landscape.view.landPart
        val book = land.children[0]
        val hills = book.children.first { it is HillsPart }
        // Eight hills named hill1 to hill8, in child order.
        assertEquals((1..8).map { "hill$it" }, hills.children.map { (it.dob as DisplayObjectContainer).name })
        // Each hill's distance comes from HillHeights, in the same order.
        assertEquals(HillHeights.getHeights().toList(), hills.children.map { it.distance })
        assertTrue(hills.children.all { it.dob!!.parent!!.name == "hills" })
        val art = book.container
        for (name in listOf("birds", "balloons", "ground", "tree", "house", "fenceFront", "fenceBack", "pond", "airplane")) {
            // The name is the failure message; a missing child gives null and fails rather than
            // throwing.
            assertTrue(name, art.getChildByNameOrNull(name)?.isVisible == true)
        }
        // Crows and balloons fly behind the ground.
        assertTrue(art.children.indexOf(art.getChildByName("balloons")) < art.children.indexOf(art.getChildByName("ground")))
        assertTrue(art.children.indexOf(art.getChildByName("birds")) < art.children.indexOf(art.getChildByName("ground")))
        // The first hill's snow is hidden in summer.
        assertTrue(((art.getChildByName("hills") as DisplayObjectContainer).getChildByName("hill1") as DisplayObjectContainer).getChildByName("snow").isVisible.not())
        assertTrue(land.children.any { it is FlowerForegroundPart })
        // Exact y offset of the foreground.
        assertEquals(-160f, land.container.getChildByName("foreground").y)

        // The first child of the balloons part's container.
        val balloon = (book.children.first { it is BalloonsPart }.container).children[0]
        scene.bundle.landscapeHost.isPlay = false
        val y = balloon.y
        scene.idle(500)
        assertEquals(y, balloon.y)
        scene.bundle.landscapeHost.isPlay = true
        scene.idle(500)
        // Screen y grows downward, so a smaller y means the balloon rose.
        assertTrue(balloon.y < y)
        assertTrue(book.children.filterIsInstance<StaticObjectPart>().isNotEmpty())
    }
}
