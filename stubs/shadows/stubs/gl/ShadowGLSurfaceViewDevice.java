package stubs.gl;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stands in for the GL thread and EGL surface of android.opengl.GLSurfaceView (part of the GL
 * device stand-in). Frames run on the main looper: every 16 ms in RENDERMODE_CONTINUOUSLY, once per
 * requestRender() in RENDERMODE_WHEN_DIRTY, or at once through drawFrame(). A frame first makes the
 * surface (onSurfaceCreated, with a new GL10 for each context), tells its size (onSurfaceChanged, for
 * a new context and whenever the view's size differs from the size last told), runs queued events, then calls onDrawFrame. onPause() drops the context, as a device does;
 * loseContext() does the same at any time.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewDevice extends ShadowSurfaceView {
    private static final EGLConfig CONFIG = new EGLConfig() {
    };

    @RealObject
    private GLSurfaceView realView;
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private GL10 gl;
    private boolean sizeChanged;
    private boolean paused;
    private boolean framePosted;
    private int surfaceWidth = 480;
    private int surfaceHeight = 800;
    private int frameCount;
    private int sentWidth;
    private int sentHeight;
    private final List<Runnable> events = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = () -> {
        framePosted = false;
        drawFrame();
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            postFrame(16);
        }
    };

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        postFrame(0);
    }

    @Implementation
    protected void setEGLContextClientVersion(int version) {
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        postFrame(0);
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        postFrame(0);
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        events.add(r);
        postFrame(0);
    }

    @Implementation
    protected void onPause() {
        paused = true;
        gl = null;
        handler.removeCallbacks(frame);
        framePosted = false;
    }

    @Implementation
    protected void onResume() {
        paused = false;
        postFrame(0);
    }

    /** Makes the next frame start on a new context, as after the device dropped the old one. */
    public void loseContext() {
        gl = null;
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        sizeChanged = true;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /** Runs one frame now. */
    public void drawFrame() {
        if (renderer == null || paused) {
            return;
        }
        if (gl == null) {
            gl = newGl();
            renderer.onSurfaceCreated(gl, CONFIG);
            sizeChanged = true;
        }
        int w = realView.getWidth() > 0 ? realView.getWidth() : surfaceWidth;
        int h = realView.getHeight() > 0 ? realView.getHeight() : surfaceHeight;
        if (sizeChanged || w != sentWidth || h != sentHeight) {
            sizeChanged = false;
            sentWidth = w;
            sentHeight = h;
            renderer.onSurfaceChanged(gl, w, h);
        }
        List<Runnable> queued = new ArrayList<>(events);
        events.clear();
        for (Runnable r : queued) {
            r.run();
        }
        renderer.onDrawFrame(gl);
        frameCount++;
    }

    private void postFrame(long delay) {
        if (renderer == null || paused || framePosted) {
            return;
        }
        framePosted = true;
        handler.postDelayed(frame, delay);
    }

    private static GL10 newGl() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    Class<?> t = method.getReturnType();
                    if (t == boolean.class) {
                        return false;
                    } else if (t == int.class) {
                        return 0;
                    } else if (t == float.class) {
                        return 0f;
                    } else if (t == String.class && method.getName().equals("toString")) {
                        return "GL10 stand-in";
                    }
                    return null;
                });
    }
}
