/*
 * Draws a display-object tree for one frame with OpenGL ES 2. begin clears the queue and the
 * screen and sets the blending. render walks the tree depth-first and queues each visible object.
 * end calls each queued object's doRender while current points at this session, so that code can
 * call drawTexture on it. drawTexture draws one textured quad with the shared sprite program.
 */
package rs.lib.render

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import rs.lib.android.pixi.Texture
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.renderer.PixiRenderer

/**
 * One frame's drawing: [render] queues each visible object of a tree in drawing order, [end] draws
 * the queue, calling each object's doRender with its world transform.
 */
class RenderSession(private val renderer: PixiRenderer) {
    private val queue = ArrayList<DisplayObject>()
    /**
     * A direct, native-order buffer for one quad: 4 vertices of x, y, u, v, giving 16 floats of 4
     * bytes each.
     */
    private val vertices: FloatBuffer =
        ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

    /** Objects queued and not drawn yet. */
    val pendingCount: Int
        get() = queue.size

    /** Objects drawn by the last [end]. */
    var queueSize: Int = 0
        private set

    fun begin() {
        queue.clear()
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glEnable(GLES20.GL_BLEND)
        // The GL_ONE source factor expects colours already multiplied by alpha, which suits the
        // fragment shader scaling the whole colour by u_alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    fun render(dob: DisplayObject) {
        // A hidden object is skipped together with all its children, whatever their own flags.
        if (!dob.isVisible) return
        queue.add(dob)
        if (dob is DisplayObjectContainer) {
            for (child in dob.children) render(child)
        }
    }

    fun end() {
        current = this
        try {
            for (dob in queue) dob.doRender(dob.renderTransform)
        } finally {
            // The finally block clears current even when a doRender throws.
            current = null
        }
        queueSize = queue.size
        queue.clear()
    }

    /** Draws the [frame] of [texture] (all of it when null), w x h in local units, at [transform]. */
    fun drawTexture(texture: Texture, frame: Rectangle?, w: Float, h: Float, transform: FloatArray, alpha: Float, colorTransform: FloatArray?) {
        val program = renderer.contextState.program("sprite", VERTEX, FRAGMENT)
        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_projection"), 1, false, renderer.projection, 0)
        val m = transform
        // Expands the 2D affine values m[0..5] into a column-major 4x4 matrix, as
        // glUniformMatrix4fv expects with transpose false.
        val affine = floatArrayOf(m[0], m[1], 0f, 0f, m[2], m[3], 0f, 0f, 0f, 0f, 1f, 0f, m[4], m[5], 0f, 1f)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_transform"), 1, false, affine, 0)
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_alpha"), alpha)
        val ct = colorTransform ?: IDENTITY_COLOR
        // ct is a 4x5 row-major colour matrix of 20 values. This picks its 4x4 part in
        // column-major order: element it reads row it%4, column it/4. For example, it=1 gives
        // ct[5], which is row 1, column 0.
        val color = FloatArray(16) { ct[(it % 4) * 5 + it / 4] }
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_color"), 1, false, color, 0)
        // The fifth column of each row, ct[4], ct[9], ct[14] and ct[19], is the offset added per
        // channel.
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "u_offset"), ct[4], ct[9], ct[14], ct[19])
        texture.bind(0)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_texture"), 0)
        // Clamping to 1 keeps the UV divisions finite for an empty texture.
        val tw = texture.width.toFloat().coerceAtLeast(1f)
        val th = texture.height.toFloat().coerceAtLeast(1f)
        val u0 = (frame?.x ?: 0f) / tw
        val v0 = (frame?.y ?: 0f) / th
        // UVs run from the frame origin over w and h, so w and h are also read as texel counts.
        // For example, a 256-wide texture with frame x 64 and w 128 gives u from 0.25 to 0.75.
        val u1 = u0 + w / tw
        val v1 = v0 + h / th
        vertices.clear()
        // The strip order is top-left, top-right, bottom-left, bottom-right, which forms two
        // triangles covering the quad.
        vertices.put(floatArrayOf(0f, 0f, u0, v0, w, 0f, u1, v0, 0f, h, u0, v1, w, h, u1, v1)).position(0)
        val pos = GLES20.glGetAttribLocation(program, "a_position")
        val uv = GLES20.glGetAttribLocation(program, "a_uv")
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, vertices)
        GLES20.glEnableVertexAttribArray(pos)
        // Setting the position to 2 makes the UV pointer start at the third float of each 16-byte
        // vertex.
        vertices.position(2)
        GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 16, vertices)
        GLES20.glEnableVertexAttribArray(uv)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    fun dispose() {
        queue.clear()
    }

    companion object {
        /** The session whose [end] runs, for the objects drawing in it. */
        @JvmStatic
        var current: RenderSession? = null
            private set

        private val IDENTITY_COLOR = floatArrayOf(1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)

        private val VERTEX = """
            uniform mat4 u_projection;
            uniform mat4 u_transform;
            attribute vec2 a_position;
            attribute vec2 a_uv;
            varying vec2 v_uv;
            void main() {
                v_uv = a_uv;
                gl_Position = u_projection * u_transform * vec4(a_position, 0.0, 1.0);
            }
        """.trimIndent()

        private val FRAGMENT = """
            precision mediump float;
            uniform sampler2D u_texture;
            uniform float u_alpha;
            uniform mat4 u_color;
            uniform vec4 u_offset;
            varying vec2 v_uv;
            void main() {
                vec4 c = texture2D(u_texture, v_uv);
                gl_FragColor = (u_color * c + u_offset) * u_alpha;
            }
        """.trimIndent()
    }
}
