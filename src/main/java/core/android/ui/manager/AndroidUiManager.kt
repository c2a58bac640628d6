package core.android.ui.manager

import rs.lib.mp.ui.core.UiManager
import yo.lib.gl.stage.AndroidYoStage

/** UI services of the Android stage, with a key focus manager. */
class AndroidUiManager(stage: AndroidYoStage) : UiManager(stage, UiFocusManager())
