package yo.lib.gl.stage.landscape;

/**
 * One view of a landscape: the landscape it belongs to and the view's manifest.
 */
public class LandscapeViewInfo {
    private final LandscapeInfo landscapeInfo;
    private final LandscapeViewManifest manifest;

    public LandscapeViewInfo(LandscapeInfo landscapeInfo, LandscapeViewManifest manifest) {
        this.landscapeInfo = landscapeInfo;
        this.manifest = manifest;
    }

    public LandscapeInfo getLandscapeInfo() {
        return landscapeInfo;
    }

    public LandscapeViewManifest getManifest() {
        return manifest;
    }
}
