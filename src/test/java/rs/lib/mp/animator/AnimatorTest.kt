/*
 * Checks that IntEvaluator and AbstractAnimator narrow doubles and floats toward zero:
 * evaluate(0.5, 2.7, 8) blends 2 and 8 to 5, and set passes 3.9 as 3 and -2.5 as -2 to applyFrame.
 */
package rs.lib.mp.animator

import org.junit.Assert.assertEquals
import org.junit.Test

class AnimatorTest {
    @Test
    fun intEvaluatorBlendsNarrowedStartAndEnd() {
        assertEquals(5, IntEvaluator().evaluate(0.5f, 2.7, 8L))
        assertEquals(2, IntEvaluator().evaluate(0f, 2.7, 8L))
    }

    @Test
    fun animatorSetNarrowsTheValueToLong() {
        val frames = ArrayList<Pair<String, Long>>()
        val animator = object : AbstractAnimator<String>() {
            override fun applyFrame(target: String, value: Long) {
                frames.add(target to value)
            }
        }
        animator.set("t", 3.9)
        animator.set("t", -2.5f)
        assertEquals(listOf("t" to 3L, "t" to -2L), frames)
    }
}
