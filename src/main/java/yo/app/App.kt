package yo.app

import android.opengl.GLSurfaceView
import androidx.fragment.app.Fragment
import yo.activity.MainFragment

/** The landscape app inside MainFragment: its GL view and the renderer that draws it. */
class App(private val fragment: MainFragment, landscapeId: String) {
    val glView = GLSurfaceView(fragment.requireContext())
    private val renderer = AppRenderer(this, glView, landscapeId)

    fun getFragment(): Fragment = fragment

    fun getRenderer(): AppRenderer = renderer

    fun dispose() {
        renderer.dispose()
    }
}
