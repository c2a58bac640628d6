/*
 * Robolectric tests of ScriptedDob: a running script and a smoothly queued one, how a location
 * transform freezes screen position against world moves, and projection of world coordinates into
 * screen position, scale and the parent's child order.
 */
package app.display.scripted

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.Projector
import rs.lib.mp.pixi.Container
import rs.lib.script.Script

@RunWith(RobolectricTestRunner::class)
class ScriptedDobTest {
    /**
     * Finishes itself on its steps-th tick, counting ticks whatever the delta.
     */
    private class Steps(private val steps: Int) : Script() {
        var ticks = 0

        override fun doTick(delta: Long) {
            if (++ticks >= steps) finish()
        }
    }

    @Test
    fun runsScriptAndQueuesNext() {
        val dob = ScriptedDob(Container())
        val first = Steps(2)
        val second = Steps(1)
        dob.runScript(first)
        // Queued behind the running script, which stays current.
        dob.runScriptSmooth(second)
        assertSame(first, dob.script)
        dob.tick(16)
        dob.tick(16)
        // The first finishes on its second tick and the queued one becomes current and already
        // running.
        assertSame(second, dob.script)
        assertTrue(second.isRunning)
        dob.tick(16)
        // Its single tick finishes it, and no script follows.
        assertNull(dob.script)

        val third = Steps(5)
        val fourth = Steps(5)
        dob.runScript(third)
        dob.runScriptSmooth(fourth)
        // Cancels the running script and starts the queued one.
        dob.controlPoint()
        assertTrue(third.isCancelled)
        assertSame(fourth, dob.script)
        // Starting another script cancels the current one.
        dob.runScript(Steps(1))
        assertTrue(fourth.isCancelled)
    }

    @Test
    fun locationTransformKeepsWorldMovesOffScreen() {
        val dob = ScriptedDob(Container())
        dob.worldX = 5f
        // Set after worldX = 5, so x keeps 5 and later world moves reach neither x nor y.
        dob.setLocationTransform(LocationTransform())
        dob.worldX = 50f
        dob.worldY = 60f
        assertEquals(50f, dob.worldX, 0f)
        assertEquals(5f, dob.x, 0f)
        assertEquals(0f, dob.y, 0f)
    }

    @Test
    fun projectsWorldAndKeepsDepthOrder() {
        val projector = Projector()
        projector.horizonY = 100f
        val parent = Container()
        val near = ScriptedDob(Container())
        val far = ScriptedDob(Container())
        for (dob in listOf(near, far)) {
            dob.projector = projector
            parent.addChild(dob)
        }
        near.worldZ = 10f
        far.worldX = 200f
        far.worldY = 300f
        far.worldZ = 1000f
        // The expected values fit screenY = horizonY + (worldY - horizonY) * scale with scale 0.5
        // at z 1000: x 200 * 0.5 = 100, y 100 + 200 * 0.5 = 200.
        assertEquals(100f, far.getScreenX(), 0.001f)
        assertEquals(200f, far.getScreenY(), 0.001f)
        assertEquals(0.5f, far.scaleX, 0.001f)
        far.isFlipX = true
        assertEquals(-0.5f, far.scaleX, 0.001f)
        projector.horizonY = 150f
        // Screen y follows the projector without touching far: 150 + (300 - 150) * 0.5 = 225.
        assertEquals(225f, far.getScreenY(), 0.001f)

        far.updateZOrder()
        // far, with the larger z, is moved before near.
        assertEquals(listOf(far, near), parent.children)
        val middle = ScriptedDob(Container())
        parent.addChild(middle)
        middle.setZOrderUpdateEnabled(true)
        middle.worldZ = 30f
        // With z-order updates on, setting worldZ alone re-sorts: z 30 lands between 1000 and 10.
        assertEquals(listOf(far, middle, near), parent.children)
    }
}
