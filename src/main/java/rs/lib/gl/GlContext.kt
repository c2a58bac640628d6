package rs.lib.gl

import android.opengl.GLES20
import android.opengl.GLSurfaceView

/** The GL context of a surface view; lost once disposed. */
class GlContext(val view: GLSurfaceView) {
    var isLost = false
        private set

    fun flush() {
        GLES20.glFlush()
    }

    fun dispose() {
        isLost = true
    }
}
