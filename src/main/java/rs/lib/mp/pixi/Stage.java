package rs.lib.mp.pixi;

import rs.lib.mp.event.Signal;
import rs.lib.mp.ui.core.UiManager;

/**
 * The root of a display tree, drawn by one renderer. The stage made on a thread is that thread's
 * stage.
 */
public class Stage extends DisplayObjectContainer {
    private static final ThreadLocal<Stage> threadStage = new ThreadLocal<>();

    /** Makes the stage of a renderer. */
    public interface Builder {
        Stage create(Renderer renderer);
    }

    private final Renderer renderer;
    private int width;
    private int height;
    private UiManager uiManager;
    /** Dispatched when the size changes. */
    public final Signal<Object> onResize = new Signal<>();
    private final Signal<Object> onHalfDayTick = new Signal<>();

    public Stage(Renderer renderer) {
        this.renderer = renderer;
        threadStage.set(this);
    }

    public static Stage getThreadStage() {
        return threadStage.get();
    }

    /** Dispatched when the landscape's day passes noon or midnight. */
    public Signal<Object> getOnHalfDayTick() {
        return onHalfDayTick;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        onResize.dispatch(null);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isPortraitOrientation() {
        return height > width;
    }

    public UiManager getUiManager() {
        if (uiManager == null) {
            uiManager = doCreateUiManager();
        }
        return uiManager;
    }

    protected UiManager doCreateUiManager() {
        return new UiManager(this, null);
    }

    @Override
    protected void doDispose() {
        super.doDispose();
        if (threadStage.get() == this) {
            threadStage.remove();
        }
    }
}
