/*
 * Writes four interleaved vertices into one direct buffer and draws them as a triangle strip. The
 * position and texcoord attributes read the same buffer from different start offsets.
 */
package rs.lib.mp.android.gl

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import rs.lib.mp.pixi.Rectangle

/**
 * Draws one rectangle with the current shader: attribute 0 gets the vertex position, attribute 1
 * the texture coordinates.
 */
class Quad {
    /**
     * 16 floats hold four vertices of x, y, u, v, in the native byte order GL reads.
     */
    private val vertices = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

    fun draw(vertexRect: Rectangle, textureRect: Rectangle) {
        val x0 = vertexRect.x
        val y0 = vertexRect.y
        val x1 = x0 + vertexRect.width
        val y1 = y0 + vertexRect.height
        val u0 = textureRect.x
        val v0 = textureRect.y
        val u1 = u0 + textureRect.width
        val v1 = v0 + textureRect.height
        vertices.clear()
        // The corners go (x0,y0), (x1,y0), (x0,y1), (x1,y1), the zigzag a strip turns into two
        // triangles.
        vertices.put(floatArrayOf(x0, y0, u0, v0, x1, y0, u1, v0, x0, y1, u0, v1, x1, y1, u1, v1)).position(0)
        GLES20.glVertexAttribPointer(Shader.ATTRIBUTE_POSITION, 2, GLES20.GL_FLOAT, false, 16, vertices)
        GLES20.glEnableVertexAttribArray(Shader.ATTRIBUTE_POSITION)
        // The 16-byte stride is one vertex, so starting at float 2 reads each vertex's u, v.
        vertices.position(2)
        GLES20.glVertexAttribPointer(Shader.ATTRIBUTE_TEXCOORD, 2, GLES20.GL_FLOAT, false, 16, vertices)
        GLES20.glEnableVertexAttribArray(Shader.ATTRIBUTE_TEXCOORD)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }
}
