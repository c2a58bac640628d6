package yo.lib.mp.gl.landscape.context;

/** What changed in a {@link LandscapeContext}; all means everything may have. */
public class LandscapeContextDelta {
    public boolean all;
    public boolean light;
    public boolean weather;
    public boolean parallax;
    public boolean seasonChanged;
    public boolean environmentChanged;
    public boolean landscapeChanged;
    /** Set when the location changed. */
    public LocationDelta location;

    public static class LocationDelta {
        /** The landscape is shown for another location now. */
        public boolean switched;
    }

    public boolean isLightChanged() {
        return all || light;
    }

    public boolean isWeatherChanged() {
        return all || weather;
    }

    public boolean isParallaxChanged() {
        return all || parallax;
    }
}
