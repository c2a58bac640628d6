package yo.lib.gl.stage.landscape;

/** One view of a landscape: the landscape's info and the view's manifest. */
public class LandscapeViewInfo {
    private final LandscapeInfo landscapeInfo;
    private final LandscapeViewManifest manifest;
    private boolean night;
    /** The view's own id, null for a landscape's default view. */
    private String id;
    private WaterInfo water;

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
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The view's water, made from the manifest's water, or null without one. */
    public WaterInfo getWater() {
        if (water == null && manifest.getWater() != null) {
            water = new WaterInfo(manifest.getWater());
        }
        return water;
    }

    public boolean isNight() {
        return night;
    }

    public void setNight(boolean value) {
        night = value;
    }
}
