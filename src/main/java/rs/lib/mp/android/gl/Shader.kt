package rs.lib.mp.android.gl

import android.content.Context
import android.opengl.GLES20
import rs.lib.mp.Log
import rs.lib.mp.gl.state.ContextState.Companion.compile

/**
 * A GL program built from one GLSL file of the app's assets that holds both stages: the vertex
 * stage is compiled with VERTEX defined, the fragment stage with FRAGMENT defined, each with a
 * #define for every macro. Attributes "position" and "texcoord" are at 0 and 1; samplers named
 * texture0..texture7 read the texture units of the same number.
 */
class Shader(private val context: Context, val path: String, macros: Collection<String>) {
    var program = 0
        private set
    private val locations = HashMap<String, Int>()

    init {
        build(macros)
    }

    fun recompile(macros: Collection<String>) {
        release()
        build(macros)
    }

    private fun build(macros: Collection<String>) {
        val source = context.assets.open(path).bufferedReader().use { it.readText() }
        val defines = macros.distinct().joinToString("") { "#define $it\n" }
        val p = GLES20.glCreateProgram()
        GLES20.glAttachShader(p, compile(GLES20.GL_VERTEX_SHADER, "#define VERTEX\n$defines$source"))
        GLES20.glAttachShader(p, compile(GLES20.GL_FRAGMENT_SHADER, "#define FRAGMENT\n$defines$source"))
        GLES20.glBindAttribLocation(p, ATTRIBUTE_POSITION, "position")
        GLES20.glBindAttribLocation(p, ATTRIBUTE_TEXCOORD, "texcoord")
        GLES20.glLinkProgram(p)
        val status = IntArray(1)
        GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == GLES20.GL_FALSE) Log.error("program not linked, path=$path: " + GLES20.glGetProgramInfoLog(p))
        program = p
        GLES20.glUseProgram(p)
        for (unit in 0 until 8) {
            val location = location("texture$unit")
            if (location != -1) GLES20.glUniform1i(location, unit)
        }
    }

    private fun location(name: String): Int = locations.getOrPut(name) { GLES20.glGetUniformLocation(program, name) }

    fun use() {
        GLES20.glUseProgram(program)
    }

    fun setFloat(name: String, value: Float) {
        GLES20.glUniform1f(location(name), value)
    }

    /** Sets [count] vectors of values.size / count components each. */
    fun setFloats(name: String, values: FloatArray, count: Int) {
        when (values.size / count) {
            1 -> GLES20.glUniform1fv(location(name), count, values, 0)
            2 -> GLES20.glUniform2fv(location(name), count, values, 0)
            3 -> GLES20.glUniform3fv(location(name), count, values, 0)
            else -> GLES20.glUniform4fv(location(name), count, values, 0)
        }
    }

    fun setUniform2fv(name: String, values: FloatArray, count: Int) {
        GLES20.glUniform2fv(location(name), count, values, 0)
    }

    fun setUniform4fv(name: String, values: FloatArray, count: Int) {
        GLES20.glUniform4fv(location(name), count, values, 0)
    }

    fun setUniformMatrix2fv(name: String, values: FloatArray, count: Int) {
        GLES20.glUniformMatrix2fv(location(name), count, false, values, 0)
    }

    fun release() {
        if (program != 0) GLES20.glDeleteProgram(program)
        program = 0
        locations.clear()
    }

    companion object {
        const val ATTRIBUTE_POSITION = 0
        const val ATTRIBUTE_TEXCOORD = 1
    }
}
