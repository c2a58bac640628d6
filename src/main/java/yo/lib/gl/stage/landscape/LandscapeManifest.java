/*
 * Reads and writes a landscape manifest as JSON: the type, the name and a nested default view
 * object. A manifest built in code starts with empty strings and a fresh default view.
 */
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

    /**
     * The output is indented by two spaces, and a JSON error becomes an unchecked exception.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("name", name);
            json.put("defaultView", defaultView.toJson());
            return json.toString(2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static LandscapeManifest fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            LandscapeManifest manifest = new LandscapeManifest();
            // A missing "type" or "name" gives null here, not the empty-string default.
            manifest.type = json.optString("type", null);
            manifest.name = json.optString("name", null);
            JSONObject view = json.optJSONObject("defaultView");
            // Without "defaultView", the fresh default view is kept unchanged.
            if (view != null) {
                manifest.defaultView.readJson(view);
            }
            return manifest;
        } catch (JSONException e) {
            // Text that does not parse is reported as a bad argument carrying the parser's
            // message.
            throw new IllegalArgumentException("Bad manifest: " + e.getMessage(), e);
        }
    }

    public void setDefaultView(LandscapeViewManifest defaultView) {
        this.defaultView = defaultView;
    }
}
