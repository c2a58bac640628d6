package stubs.gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the GPU uploads of android.opengl.GLUtils (part of the GL device stand-in): each
 * upload of a bitmap is recorded against the bound texture of ShadowGLES20Device.
 */
@Implements(GLUtils.class)
public class ShadowGLUtilsDevice {
    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        ShadowGLES20Device.upload("texImage2D", bitmap.getWidth(), bitmap.getHeight());
    }

    @Implementation
    protected static void texSubImage2D(int target, int level, int xoffset, int yoffset, Bitmap bitmap,
            int format, int type) {
        ShadowGLES20Device.upload("texSubImage2D x=" + xoffset + " y=" + yoffset, bitmap.getWidth(),
                bitmap.getHeight());
    }
}
