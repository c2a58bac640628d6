package yo.lib.gl.stage.landscape;

/** The manifest of a landscape: its name, type and default view. */
public class LandscapeManifest {
    private String name = "";
    private String type = "";
    private LandscapeViewManifest defaultView = new LandscapeViewManifest();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LandscapeViewManifest getDefaultView() {
        return defaultView;
    }

    public void setDefaultView(LandscapeViewManifest defaultView) {
        this.defaultView = defaultView;
    }
}
