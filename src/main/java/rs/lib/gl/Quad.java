/*
 * Draws a solid rectangle with a shader program that the renderer's context state keeps under the
 * name quad. doRender composes the renderer's projection with the object's 2D transform,
 * premultiplies the colour by world alpha, and draws the rectangle as a four-vertex triangle strip
 * from a reused direct buffer. Nothing is drawn off a stage or while width or height is zero or
 * negative.
 */
package rs.lib.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.renderer.PixiRenderer;

/** A rectangle of one colour, width x height from the origin. */
public class Quad extends DisplayObject {
    private static final String VERTEX = "uniform mat4 u_projection;\nuniform mat4 u_transform;\n"
            + "attribute vec2 a_position;\nvoid main() {\n"
            + "    gl_Position = u_projection * u_transform * vec4(a_position, 0.0, 1.0);\n}\n";
    private static final String FRAGMENT = "precision mediump float;\nuniform vec4 u_color;\n"
            + "void main() {\n    gl_FragColor = u_color;\n}\n";
    /**
     * Direct, native-order storage for four x, y pairs (8 floats of 4 bytes), as GL reads client
     * vertex arrays from such a buffer.
     */
    private final FloatBuffer vertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private int color;
    private float width;
    private float height;

    public int getColor() {
        return color;
    }

    public void setColor(int rgb) {
        color = rgb;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float value) {
        width = value;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float value) {
        height = value;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Point contentSize() {
        return new Point(width, height);
    }

    @Override
    public void doRender(float[] m) {
        Stage stage = getStage();
        if (stage == null || width <= 0 || height <= 0) {
            return;
        }
        PixiRenderer renderer = (PixiRenderer) stage.getRenderer();
        int program = renderer.getContextState().program("quad", VERTEX, FRAGMENT);
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_projection"), 1, false, renderer.getProjection(), 0);
        // Expands the six-value 2D matrix into a column-major 4x4 matrix, with z passed through
        // unchanged.
        float[] affine = {m[0], m[1], 0, 0, m[2], m[3], 0, 0, 0, 0, 1, 0, m[4], m[5], 0, 1};
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_transform"), 1, false, affine, 0);
        float a = getWorldAlpha();
        // Colour is premultiplied by alpha: 0xFF8000 at alpha 0.5 gives about 0.5, 0.25, 0, 0.5.
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "u_color"),
                ((color >> 16) & 0xff) / 255f * a, ((color >> 8) & 0xff) / 255f * a, (color & 0xff) / 255f * a, a);
        vertices.clear();
        // Corners in strip order (0,0), (w,0), (0,h), (w,h) make two triangles covering the
        // rectangle.
        vertices.put(new float[] {0, 0, width, 0, 0, height, width, height}).position(0);
        int pos = GLES20.glGetAttribLocation(program, "a_position");
        // Stride 8 bytes is two floats a vertex.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
