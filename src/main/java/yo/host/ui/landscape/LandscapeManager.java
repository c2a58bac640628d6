package yo.host.ui.landscape;

/**
 * The host's landscapes: where they are stored.
 */
public final class LandscapeManager {
    public final LandscapeStorage storage = new LandscapeStorage();
}
