package rs.lib.gl

import rs.lib.mp.android.gl.Shader
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.renderer.PixiRenderer

/**
 * A display object that draws itself with its own GL shader. Its GL part is made on the render
 * thread before its first frame on a stage ([isGlInitialized] turns true, then [doInit] runs), and
 * [doRender] gets the full 4x4 matrix from the layer's space to clip space (column by column).
 */
open class Layer : DisplayObject() {
    var shader: Shader? = null

    var isGlInitialized = false
        private set

    private val mvp = FloatArray(16)

    /** The renderer of the stage the layer is on, or was last on: a layer is disposed after leaving it. */
    val renderer: PixiRenderer
        get() = stage?.let { it.renderer as PixiRenderer }?.also { lastRenderer = it } ?: checkNotNull(lastRenderer)
    private var lastRenderer: PixiRenderer? = null

    override val renderTransform: FloatArray
        get() = mvp

    override fun updateTransform() {
        super.updateTransform()
        if (stage == null) return
        if (!isGlInitialized) {
            isGlInitialized = true
            doInit()
        }
        val p = renderer.projection
        val w = worldTransform
        val affine = floatArrayOf(w[0], w[1], 0f, 0f, w[2], w[3], 0f, 0f, 0f, 0f, 1f, 0f, w[4], w[5], 0f, 1f)
        android.opengl.Matrix.multiplyMM(mvp, 0, p, 0, affine, 0)
    }

    protected open fun doInit() {
    }
}
