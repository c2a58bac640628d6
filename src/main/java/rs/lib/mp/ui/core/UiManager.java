package rs.lib.mp.ui.core;

import rs.lib.mp.device.Device;
import rs.lib.mp.pixi.Stage;

/**
 * The UI services of a stage: its focus manager and screen density.
 */
public class UiManager {
    private final Stage stage;
    private final Object focusManager;

    public UiManager(Stage stage, Object focusManager) {
        this.stage = stage;
        this.focusManager = focusManager;
    }

    public Stage getStage() {
        return stage;
    }

    /** Null when the stage has none. */
    public Object getFocusManager() {
        return focusManager;
    }

    public float getDpiScale() {
        return Device.dpiScale();
    }
}
