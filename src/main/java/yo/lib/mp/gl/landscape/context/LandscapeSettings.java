package yo.lib.mp.gl.landscape.context;

import java.util.HashSet;

/**
 * Settings of the landscape, each switched on or off by its id (setting 1 shows the pumpkins); all
 * are off until enabled. Parts read them on a context change.
 */
public class LandscapeSettings {
    private final HashSet<Integer> enabled = new HashSet<>();

    public boolean isEnabled(int id) {
        return enabled.contains(id);
    }

    public void setEnabled(int id, boolean value) {
        if (value) {
            enabled.add(id);
        } else {
            enabled.remove(id);
        }
    }
}
