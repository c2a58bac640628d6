/*
 * A bubble is configured through its setters and then started; start reads targetX, targetY, the
 * scales, lifetime and textAlpha once, so later changes to them do not apply. start adds it to
 * host and animates its scale from the initial to the final value over lifetime ms. A handler post
 * ends it lifetime ms later: onDisappear fires, alpha fades to 0 over 300 ms, and then it leaves
 * host, is disposed and fires onFinish.
 */
package yo.app.landscape

import android.os.Handler
import android.os.Looper
import rs.lib.mp.animator.Animator
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObjectContainer

/**
 * A text bubble shown on [parent] at the target point: it grows from the initial to the final scale
 * over its lifetime, then fades out (onDisappear) and is removed (onFinish).
 */
class MessageBubble(private val theme: Map<String, Any>?, private val host: DisplayObjectContainer) : Container() {
    companion object {
        /** Centred on the target point. */
        const val DEFAULT_ALIGNMENT = 0
        private const val FADE_MS = 300L
    }

    /** The bubble's text, wrapped at the maximum width. */
    class TextField : Container() {
        private var text = ""
        private var maxWidth = Float.MAX_VALUE

        fun setText(value: String) {
            text = value
            // Tags the node by its text, for example "text: Hi".
            name = "text: $value"
        }

        fun getText(): String = text

        fun setMaxWidth(value: Float) {
            maxWidth = value
        }

        fun getMaxWidth(): Float = maxWidth
    }

    val onFinish = Signal<Event>()
    val onDisappear = Signal<Event>()
    var targetX = 0f
    var targetY = 0f
    /**
     * Taken from the theme's "color" entry only when that entry is an Int; with no theme or
     * another value type it is 0.
     */
    var textColor = theme?.get("color") as? Int ?: 0
    var textAlpha = 1f
    private var alignment = DEFAULT_ALIGNMENT
    private var initialScale = 1f
    private var finalScale = 1f
    private var lifetime = 0L
    private val textField = TextField()
    /**
     * Uses the looper of the thread that built the bubble, or the main looper when that thread has
     * none; both delayed steps run there.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())

    init {
        name = "messageBubble"
        addChild(textField)
    }

    fun setAlignment(value: Int) {
        alignment = value
    }

    fun setInitialScale(value: Float) {
        initialScale = value
    }

    fun setFinalScale(value: Float) {
        finalScale = value
    }

    fun setLifetime(ms: Long) {
        lifetime = ms
    }

    fun getTextField(): TextField = textField

    fun start() {
        textField.alpha = textAlpha
        x = targetX
        y = targetY
        scale = initialScale
        host.addChild(this)
        val grow = Animator({ scale }, { scale = it })
        grow.setTargetValue(finalScale)
        grow.setDuration(lifetime)
        grow.start()
        // Timed on its own, so the fade starts at lifetime whether or not the grow animator has
        // reached finalScale.
        handler.postDelayed({ disappear() }, lifetime)
    }

    private fun disappear() {
        onDisappear.dispatch(Event("disappear"))
        val fade = Animator({ alpha }, { alpha = it })
        fade.setTargetValue(0f)
        fade.setDuration(FADE_MS)
        fade.start()
        // onFinish listeners run only after the bubble has left host and been disposed.
        handler.postDelayed({
            host.removeChild(this)
            dispose()
            onFinish.dispatch(Event("finish"))
        }, FADE_MS)
    }
}
