package rs.lib.mp.android.gl;

import android.content.Context;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import rs.lib.mp.renderer.PixiRenderer;

/**
 * A GL shader program read from an asset that holds the vertex and the fragment source, parted by
 * a line "//FRAGMENT"; each macro becomes a #define at the top of both.
 */
public final class ShaderProgram {
    private final int program;

    private ShaderProgram(int program) {
        this.program = program;
    }

    public static ShaderProgram load(Context context, PixiRenderer renderer, String path, Set<String> macros) {
        String text;
        try (InputStream in = context.getAssets().open(path)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("shader not found, path=" + path, e);
        }
        StringBuilder defines = new StringBuilder();
        for (String macro : macros) {
            defines.append("#define ").append(macro).append('\n');
        }
        int split = text.indexOf("//FRAGMENT");
        String vertex = defines + text.substring(0, split);
        String fragment = defines + text.substring(split);
        return new ShaderProgram(renderer.getContextState().program(path + macros, vertex, fragment));
    }

    /** Makes the program current. */
    public void use() {
        GLES20.glUseProgram(program);
    }

    /** Sets a mat4 uniform. */
    public void setUniformMatrix4fv(String name, float[] value, int count) {
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, name), count, false, value, 0);
    }

    /** Sets a vec4 uniform. */
    public void setUniform4fv(String name, float[] value, int count) {
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, name), count, value, 0);
    }
}
