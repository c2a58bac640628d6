package valdero

import android.content.Context
import android.opengl.GLSurfaceView
import rs.lib.mp.event.Event
import rs.lib.mp.event.Signal
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.pixi.Stage
import rs.lib.thread.AbstractGLThreadController
import shared.lib.gl.stage.base.YoStage

/**
 * The GL surface behind the editor's photo: a renderer with its stage, where the preview puts the
 * landscape host. onSurfaceCreated is dispatched once the surface and stage exist.
 */
class PreviewGlView(context: Context?) : GLSurfaceView(context) {
    val onSurfaceCreated = Signal<Event>()

    val renderer: PreviewRenderer = PreviewRenderer(this)

    class PreviewRenderer(view: GLSurfaceView) :
        PixiRenderer("valdeRoPreview", view, Stage.Builder { YoStage(it) }) {
        val threadController: AbstractGLThreadController = object : AbstractGLThreadController() {
            override fun doQueue(r: Runnable) {
                view.queueEvent(r)
            }
        }
    }

    init {
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        renderer.createdSignal.add { onSurfaceCreated.dispatch(Event("surfaceCreated")) }
    }

    fun release() {
        renderer.dispose()
    }
}
