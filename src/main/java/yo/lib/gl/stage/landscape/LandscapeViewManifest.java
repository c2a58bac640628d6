package yo.lib.gl.stage.landscape;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a landscape view's manifest says: the horizon level in photo pixels (-1 when not set), whether
 * the sky is shown over the photo, how the sky mask edge is blurred, and whether the mask was made
 * automatically.
 */
public class LandscapeViewManifest {
    private int horizonLevel = -1;
    private boolean wantSky = true;
    private float maskBlurRadius = Float.NaN;
    private float maskBlurScale = 1f;
    private boolean wasSkyAutoMasked;

    public int getHorizonLevel() {
        return horizonLevel;
    }

    public void setHorizonLevel(int horizonLevel) {
        this.horizonLevel = horizonLevel;
    }

    public boolean isHorizonLevelSet() {
        return horizonLevel != -1;
    }

    public boolean wantSky() {
        return wantSky;
    }

    public void setWantSky(boolean wantSky) {
        this.wantSky = wantSky;
    }

    public float getMaskBlurRadius() {
        return maskBlurRadius;
    }

    public void setMaskBlurRadius(float maskBlurRadius) {
        this.maskBlurRadius = maskBlurRadius;
    }

    public float getMaskBlurScale() {
        return maskBlurScale;
    }

    public void setMaskBlurScale(float maskBlurScale) {
        this.maskBlurScale = maskBlurScale;
    }

    public boolean getWasSkyAutoMasked() {
        return wasSkyAutoMasked;
    }

    public void setWasSkyAutoMasked(boolean wasSkyAutoMasked) {
        this.wasSkyAutoMasked = wasSkyAutoMasked;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("horizonLevel", horizonLevel);
        json.put("wantSky", wantSky);
        if (!Float.isNaN(maskBlurRadius)) {
            json.put("maskBlurRadius", maskBlurRadius);
        }
        json.put("maskBlurScale", maskBlurScale);
        json.put("wasSkyAutoMasked", wasSkyAutoMasked);
        return json;
    }

    public void readJson(JSONObject json) {
        horizonLevel = json.optInt("horizonLevel", -1);
        wantSky = json.optBoolean("wantSky", true);
        maskBlurRadius = (float) json.optDouble("maskBlurRadius", Double.NaN);
        maskBlurScale = (float) json.optDouble("maskBlurScale", 1.0);
        wasSkyAutoMasked = json.optBoolean("wasSkyAutoMasked", false);
    }
}
