package j.a.t;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.renderer.PixiRenderer;
import rs.lib.mp.t.a.e_2;

/**
 * A display object that draws itself with its own GL shader: doInit runs once, when it first
 * reaches a stage (the GL context is there), then doRender draws each frame.
 */
public class c_2 extends DisplayObject {
    public e_2 shader;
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
