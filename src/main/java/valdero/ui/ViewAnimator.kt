package valdero.ui

import android.view.View
import app.eraser.ui.ViewAnimationHelper

/**
 * View animations of the editor screens.
 */
object ViewAnimator {
    /** Fades the view out and then takes it out of the layout. */
    @JvmStatic
    fun hide(view: View?) {
        view?.let { ViewAnimationHelper.fadeOutAndHide(it) }
    }
}
