package yo.lib.gl.stage.landscape;

/** What changed in a {@link LandscapeInfo}. */
public class LandscapeInfoDelta {
    public boolean all;
}
