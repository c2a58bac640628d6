package yo.lib.gl.stage.landscape;

import org.json.JSONException;
import org.json.JSONObject;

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

    /** The manifest.json text of a landscape folder. */
    public String toJson() {
        try {
            JSONObject view = new JSONObject();
            view.put("wantSky", defaultView.wantSky());
            view.put("horizonLevel", defaultView.getHorizonLevel());
            if (!Float.isNaN(defaultView.getMaskBlurRadius())) {
                view.put("maskBlurRadius", defaultView.getMaskBlurRadius());
            }
            view.put("maskBlurScale", defaultView.getMaskBlurScale());
            view.put("rotation", defaultView.getRotation());
            view.put("wasSkyAutoMasked", defaultView.wasSkyAutoMasked);
            return new JSONObject().put("name", name).put("type", type).put("defaultView", view).toString(2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static LandscapeManifest fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            LandscapeManifest manifest = new LandscapeManifest();
            manifest.name = json.optString("name", "");
            manifest.type = json.optString("type", "");
            JSONObject view = json.optJSONObject("defaultView");
            if (view != null) {
                LandscapeViewManifest v = manifest.defaultView;
                v.setWantSky(view.optBoolean("wantSky", true));
                v.setHorizonLevel(view.optInt("horizonLevel", -1));
                v.setMaskBlurRadius((float) view.optDouble("maskBlurRadius", Double.NaN));
                v.setMaskBlurScale((float) view.optDouble("maskBlurScale", 1.0));
                v.setRotation(view.optInt("rotation", 0));
                v.wasSkyAutoMasked = view.optBoolean("wasSkyAutoMasked", false);
            }
            return manifest;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad manifest: " + e.getMessage(), e);
        }
    }
}
