package rs.lib.mp.ui.core;

import java.util.HashMap;
import java.util.Map;

import rs.lib.mp.device.Device;
import rs.lib.mp.pixi.Stage;

/**
 * The UI services of a stage: its focus manager and screen density.
 */
public class UiManager {
    private final Stage stage;
    private final Object focusManager;
    private Map<String, Object> theme = new HashMap<>();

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

    /** The style values the stage's UI reads by key ("color", "alpha", fonts...). */
    public Map<String, Object> getTheme() {
        return theme;
    }

    public void setStyle(Map<String, Object> style) {
        theme = style;
    }

    /** The theme's value for the key, null when it has none. */
    public Object getStyle(String key) {
        return theme.get(key);
    }

    public float getDpiScale() {
        return Device.dpiScale();
    }
}
