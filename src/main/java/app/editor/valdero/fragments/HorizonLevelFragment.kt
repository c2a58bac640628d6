package app.editor.valdero.fragments

import valdero.fragments.PreviewFragment

/**
 * The horizon level step: the preview in horizon mode, where the horizon line is dragged.
 */
class HorizonLevelFragment : PreviewFragment("HorizonLevelFragment") {
    init {
        mode = Mode.MODE_HORIZON_LEVEL
    }
}
