package yo.lib.mp.gl.landscape.context;

/** What changed in a {@link LandscapeContext}; all means everything may have. */
public class LandscapeContextDelta {
    public boolean all;
    public boolean light;
    public boolean weather;
    public boolean parallax;
    public boolean seasonChanged;
    public boolean environmentChanged;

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
