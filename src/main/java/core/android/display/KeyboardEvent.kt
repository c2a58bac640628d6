package core.android.display

import android.view.KeyEvent

/** An Android key event as the stage hands it on; a handler sets [consumed]. */
class KeyboardEvent(val nativeEvent: KeyEvent, val timestamp: Long) {
    var consumed = false

    val keyCode: Int
        get() = nativeEvent.keyCode
}
