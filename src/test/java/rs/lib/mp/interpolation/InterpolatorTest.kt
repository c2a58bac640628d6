/*
 * Builds a linear float interpolator over nodes (0, 0), (10, 100), (20, 0) and checks lookups:
 * inputs before the first node give 0, inputs past the last give 0, and values between nodes blend
 * linearly, so 17.5, three quarters of the way from 10 to 20, gives 25.
 */
package rs.lib.mp.interpolation

import org.junit.Assert.assertEquals
import org.junit.Test

class InterpolatorTest {
    private class FloatInterpolator(nodes: Array<InterpolatorNode>) : Interpolator(nodes) {
        /**
         * Linear blend start + (end - start) * fraction, which the node lookup calls for the pair
         * around the input.
         */
        override fun doInterpolate(fraction: Float, start: Any, end: Any) = (start as Float) + ((end as Float) - start) * fraction
    }

    @Test
    fun lookupsBelowBetweenAndPastTheNodes() {
        val i = FloatInterpolator(arrayOf(InterpolatorNode(0f, 0f), InterpolatorNode(10f, 100f), InterpolatorNode(20f, 0f)))
        assertEquals(0f, i.get(-5f))
        assertEquals(50f, i.get(5f))
        assertEquals(100f, i.get(10f))
        assertEquals(25f, i.get(17.5f))
        assertEquals(0f, i.get(20f))
        assertEquals(0f, i.get(99f))
        assertEquals(10f, i.get(1f))
    }
}
