package yo.lib.mp.gl.landscape.context;

/** The options a landscape is shown with; decor (the decorated house of the station) is on unless switched off. */
public class LandscapeOptions {
    private boolean decorEnabled = true;

    public boolean isDecorEnabled() {
        return decorEnabled;
    }

    public void setDecorEnabled(boolean value) {
        decorEnabled = value;
    }
}
