package rs.lib.mp.gl.state

import android.content.Context
import android.opengl.GLES20
import rs.lib.mp.android.gl.Shader
import rs.lib.mp.renderer.PixiRenderer
import rs.lib.mp.Log

/**
 * GL state cached for one context: the shader programs made so far, by key.
 * [reset] forgets them when the context is new.
 */
class ContextState {
    private val programs = HashMap<String, Int>()

    fun reset() {
        programs.clear()
    }

    /** The program of [key], linked from the two sources the first time. */
    fun program(key: String, vertexSource: String, fragmentSource: String): Int {
        programs[key]?.let { return it }
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource))
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource))
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == GLES20.GL_FALSE) Log.error("program not linked, key=$key: " + GLES20.glGetProgramInfoLog(program))
        programs[key] = program
        return program
    }

    /** Builds the shader of the GLSL file at [path] in the assets with the macros defined. */
    fun loadShader(context: Context, renderer: PixiRenderer, path: String, macros: Collection<String>): Shader =
        Shader(context, path, macros)

    fun releaseShader(shader: Shader?) {
        shader?.release()
    }

    companion object {
        /** A shader stage compiled from the source; a failure is logged. */
        @JvmStatic
        fun compile(type: Int, source: String): Int {
            val shader = GLES20.glCreateShader(type)
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            val status = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
            if (status[0] == GLES20.GL_FALSE) Log.error("shader not compiled: " + GLES20.glGetShaderInfoLog(shader))
            return shader
        }
    }
}
