package shared.core.ui.display.animation

import rs.lib.mp.animator.Animator
import rs.lib.mp.pixi.DisplayObject

object AnimatorUtil {
    /** An animator of the object's y. */
    @JvmStatic
    fun createYAnimator(dob: DisplayObject): Animator = Animator({ dob.y }, { dob.y = it })
}
