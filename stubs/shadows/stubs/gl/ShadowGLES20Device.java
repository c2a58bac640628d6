/*
 * Records GL state for tests instead of rendering: queries get fixed answers, one counter shared
 * by textures, buffers, framebuffers, shaders and programs hands out names, and reset() clears the
 * static state between tests.
 */
package stubs.gl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the GPU behind android.opengl.GLES20 (GL device stand-in, with ShadowGLUtilsDevice
 * and ShadowGLSurfaceViewDevice). It answers the queries a renderer makes (glGetString,
 * glGetIntegerv, glGetFloatv, shader/program status, locations, errors), hands out object names and
 * keeps which textures are alive, their sizes, the uniform values set and the calls that upload or
 * draw. No pixels are drawn; GL calls not listed here do nothing.
 */
@Implements(GLES20.class)
public class ShadowGLES20Device {
    private static int nextName = 1;
    private static final Set<Integer> liveTextures = new HashSet<>();
    private static final Map<Integer, int[]> textureSizes = new HashMap<>();
    private static final Map<String, Integer> locations = new HashMap<>();
    private static final List<String> uploads = new ArrayList<>();
    private static final Map<String, float[]> uniforms = new HashMap<>();
    private static final Map<Integer, String> locationNames = new HashMap<>();
    private static int boundTexture;
    /** The GL_VERSION answer; a test sets "OpenGL ES 3.0 stand-in" for a GL 3 device. */
    public static String version = "OpenGL ES 2.0 stand-in";
    private static int drawCalls;

    @Resetter
    public static void reset() {
        nextName = 1;
        liveTextures.clear();
        textureSizes.clear();
        locations.clear();
        uploads.clear();
        uniforms.clear();
        version = "OpenGL ES 2.0 stand-in";
        locationNames.clear();
        boundTexture = 0;
        drawCalls = 0;
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VERSION:
                return version;
            case GLES20.GL_VENDOR:
                return "stubs";
            case GLES20.GL_RENDERER:
                return "GL device stand-in";
            case GLES20.GL_SHADING_LANGUAGE_VERSION:
                return "OpenGL ES GLSL ES 1.00";
            case GLES20.GL_EXTENSIONS:
                return "GL_OES_texture_npot GL_EXT_texture_filter_anisotropic";
            default:
                return null;
        }
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        if (pname == GLES20.GL_MAX_TEXTURE_SIZE) {
            params[offset] = 4096;
        } else if (pname == GLES20.GL_MAX_TEXTURE_IMAGE_UNITS) {
            params[offset] = 8;
        } else if (pname == GLES20.GL_TEXTURE_BINDING_2D) {
            params[offset] = boundTexture;
        } else {
            params[offset] = 0;
        }
    }

    @Implementation
    protected static void glGetFloatv(int pname, float[] params, int offset) {
        params[offset] = pname == GLES11Ext.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT ? 16f : 0f;
    }

    @Implementation
    protected static int glGetError() {
        // Always GL_NO_ERROR here, while a real context reports the errors it recorded.
        return GLES20.GL_NO_ERROR;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            textures[offset + i] = nextName++;
            liveTextures.add(textures[offset + i]);
        }
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            liveTextures.remove(textures[offset + i]);
            textureSizes.remove(textures[offset + i]);
        }
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        // Target and active texture unit are ignored and one binding is kept, whereas real GL
        // keeps a binding per unit and target.
        boundTexture = texture;
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++) {
            buffers[offset + i] = nextName++;
        }
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        glGenBuffers(n, framebuffers, offset);
    }

    @Implementation
    protected static int glCheckFramebufferStatus(int target) {
        // Always complete here, whatever is attached, unlike a real driver.
        return GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return nextName++;
    }

    @Implementation
    protected static int glCreateProgram() {
        return nextName++;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // Answers 1 for any pname, so every compile reads as successful, where real GL can report
        // GL_FALSE.
        params[offset] = 1;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = 1;
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        // Any name gets a location here, starting at 0, where real GL gives -1 for a uniform the
        // program lacks or does not use.
        return location(program + "/u/" + name);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return location(program + "/a/" + name);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        drawCalls++;
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, int offset) {
        drawCalls++;
    }

    @Implementation
    protected static void glDrawElements(int mode, int count, int type, java.nio.Buffer indices) {
        drawCalls++;
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        setUniform(location, new float[] {x});
    }

    @Implementation
    protected static void glUniform2fv(int location, int count, float[] v, int offset) {
        setUniform(location, java.util.Arrays.copyOfRange(v, offset, offset + 2 * count));
    }

    @Implementation
    protected static void glUniform4fv(int location, int count, float[] v, int offset) {
        setUniform(location, java.util.Arrays.copyOfRange(v, offset, offset + 4 * count));
    }

    private static void setUniform(int location, float[] values) {
        String key = locationNames.get(location);
        if (key != null) {
            uniforms.put(key.substring(key.indexOf("/u/") + 3), values);
        }
    }

    /** The values last set to the uniform of that name in any program, or null. */
    public static float[] uniform(String name) {
        return uniforms.get(name);
    }

    private static int location(String key) {
        Integer l = locations.get(key);
        if (l == null) {
            l = locations.size();
            locations.put(key, l);
            locationNames.put(l, key);
        }
        return l;
    }

    static void upload(String what, int width, int height) {
        if (what.startsWith("texImage2D")) {
            textureSizes.put(boundTexture, new int[] {width, height});
        }
        uploads.add(what + " texture=" + boundTexture + " " + width + "x" + height);
    }

    /** Texture names created and not deleted. */
    public static Set<Integer> liveTextures() {
        return new HashSet<>(liveTextures);
    }

    /** Width and height uploaded to a texture, or null. */
    public static int[] textureSize(int texture) {
        return textureSizes.get(texture);
    }

    /** Uploads so far, e.g. "texSubImage2D x=2 y=3 texture=4 8x8". */
    public static List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    public static int drawCalls() {
        return drawCalls;
    }
}
