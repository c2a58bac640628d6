package rs.lib.mp.t.a;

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
public final class e_2 {
    private final int program;

    private e_2(int program) {
        this.program = program;
    }

    public static e_2 load(Context context, PixiRenderer renderer, String path, Set<String> macros) {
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
        return new e_2(renderer.getContextState().program(path + macros, vertex, fragment));
    }

    /** Makes the program current. */
    public void a() {
        GLES20.glUseProgram(program);
    }

    /** Sets a mat4 uniform. */
    public void o(String name, float[] value, int count) {
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, name), count, false, value, 0);
    }

    /** Sets a vec4 uniform. */
    public void r(String name, float[] value, int count) {
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, name), count, value, 0);
    }
}
