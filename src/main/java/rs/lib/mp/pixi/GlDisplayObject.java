package rs.lib.mp.pixi;

import rs.lib.mp.android.gl.ShaderProgram;
import rs.lib.mp.renderer.PixiRenderer;

/**
 * A display object that draws itself with its own GL shader: doInit runs once, when it first
 * reaches a stage (the GL context is there), then doRender draws each frame.
 */
public class GlDisplayObject extends DisplayObject {
    public ShaderProgram shader;
    private boolean glInitialized;

    public PixiRenderer getRenderer() {
        Stage stage = getStage();
        if (stage == null) {
            throw new IllegalStateException("not on stage");
        }
        return (PixiRenderer) stage.getRenderer();
    }

    public boolean isGlInitialized() {
        return glInitialized;
    }

    public void doInit() {
    }

    @Override
    protected void doStageAdded() {
        if (!glInitialized) {
            glInitialized = true;
            doInit();
        }
    }
}
