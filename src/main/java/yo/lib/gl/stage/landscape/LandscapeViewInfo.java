package yo.lib.gl.stage.landscape;

/** One view of a landscape: the landscape's info and the view's manifest. */
public class LandscapeViewInfo {
    private final LandscapeInfo landscapeInfo;
    private final LandscapeViewManifest manifest;
    private boolean night;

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

    public String getId() {
        return landscapeInfo.getId();
    }

    public boolean isNight() {
        return night;
    }

    public void setNight(boolean value) {
        night = value;
    }
}
