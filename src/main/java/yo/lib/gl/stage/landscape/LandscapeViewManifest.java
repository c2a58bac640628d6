/*
 * Holds the settings of one landscape view and moves them to and from JSON. The fields start at
 * defaults that mark "not set": -1 for the horizon and hud levels, NaN for the blur radius.
 * readJson falls back to those same defaults for missing keys, so a manifest written by toJson
 * reads back with the same values. The parallax, depth and water objects are written only when
 * present and rebuilt only when their key exists; a missing key leaves the object already held in
 * place.
 */
package yo.lib.gl.stage.landscape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import rs.lib.mp.pixi.Point;

/**
 * The manifest of one view of a landscape: whether it shows the sky, its horizon level in view
 * pixels (-1 when not set), its sky mask blur and how far it keeps clear of the hud.
 */
public class LandscapeViewManifest {
    private boolean wantSky = true;
    private int horizonLevel = -1;
    private float maskBlurRadius = Float.NaN;
    private float maskBlurScale = 1;
    private int hudConflictLevel = -1;
    private int rotation;
    private ParallaxInfo parallaxInfo;
    private DepthInfo depthInfo;
    private WaterManifest water;
    /**
     * Saved and read with the other settings, false when the key is missing.
     */
    public boolean wasSkyAutoMasked;

    public boolean wantSky() {
        return wantSky;
    }

    public void setWantSky(boolean value) {
        wantSky = value;
    }

    public int getHorizonLevel() {
        return horizonLevel;
    }

    public void setHorizonLevel(int value) {
        horizonLevel = value;
    }

    public boolean isHorizonLevelSet() {
        return horizonLevel != -1;
    }

    public float getMaskBlurRadius() {
        return maskBlurRadius;
    }

    public void setMaskBlurRadius(float value) {
        maskBlurRadius = value;
    }

    public float getMaskBlurScale() {
        return maskBlurScale;
    }

    public void setMaskBlurScale(float value) {
        maskBlurScale = value;
    }

    public int getHudConflictLevel() {
        return hudConflictLevel;
    }

    public void setHudConflictLevel(int value) {
        hudConflictLevel = value;
    }

    public ParallaxInfo getParallaxInfo() {
        return parallaxInfo;
    }

    public void setParallaxInfo(ParallaxInfo value) {
        parallaxInfo = value;
    }

    public DepthInfo getDepthInfo() {
        return depthInfo;
    }

    public void setDepthInfo(DepthInfo value) {
        depthInfo = value;
    }

    /** The view's water, or null when it has none. */
    public WaterManifest getWater() {
        return water;
    }

    public void setWater(WaterManifest value) {
        water = value;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int value) {
        rotation = value;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("horizonLevel", horizonLevel);
        json.put("wantSky", wantSky);
        // org.json rejects NaN, so an unset radius is left out of the JSON, and readJson then
        // reads the missing key back as NaN.
        if (!Float.isNaN(maskBlurRadius)) {
            json.put("maskBlurRadius", maskBlurRadius);
        }
        json.put("maskBlurScale", maskBlurScale);
        json.put("wasSkyAutoMasked", wasSkyAutoMasked);
        json.put("rotation", rotation);
        json.put("hudConflictLevel", hudConflictLevel);
        if (parallaxInfo != null) {
            JSONObject p = new JSONObject().put("speedRps", parallaxInfo.getSpeedRps()).put("focus", parallaxInfo.getFocus())
                    .put("quality", parallaxInfo.getQuality());
            Point radius = parallaxInfo.getRadiusFactor();
            if (radius != null) {
                p.put("radiusFactor", new JSONArray().put(radius.x).put(radius.y));
            }
            json.put("parallax", p);
        }
        if (depthInfo != null) {
            json.put("depth", new JSONObject().put("scale", depthInfo.getScale()));
        }
        // Only the water's horizon level and colour go into the JSON; its other settings are not
        // written.
        if (water != null) {
            json.put("water", new JSONObject().put("horizonLevel", water.getHorizonLevel()).put("color", water.getColor()));
        }
        return json;
    }

    public void readJson(JSONObject json) {
        // Each fallback matches the field's initial value. For example, JSON without
        // "horizonLevel" gives -1, so isHorizonLevelSet() returns false.
        horizonLevel = json.optInt("horizonLevel", -1);
        wantSky = json.optBoolean("wantSky", true);
        maskBlurRadius = (float) json.optDouble("maskBlurRadius", Double.NaN);
        maskBlurScale = (float) json.optDouble("maskBlurScale", 1.0);
        wasSkyAutoMasked = json.optBoolean("wasSkyAutoMasked", false);
        rotation = json.optInt("rotation", 0);
        hudConflictLevel = json.optInt("hudConflictLevel", -1);
        JSONObject p = json.optJSONObject("parallax");
        if (p != null) {
            parallaxInfo = new ParallaxInfo();
            // The fallbacks here repeat ParallaxInfo's own defaults: SPEED_RPS, focus 0 and
            // quality -1.
            parallaxInfo.setSpeedRps((float) p.optDouble("speedRps", ParallaxInfo.SPEED_RPS));
            parallaxInfo.setFocus((float) p.optDouble("focus", 0.0));
            parallaxInfo.setQuality(p.optInt("quality", -1));
            JSONArray radius = p.optJSONArray("radiusFactor");
            // The array holds [x, y]. Without it the ParallaxInfo keeps its default radius factor
            // (1, 1), and a missing index reads as NaN.
            if (radius != null) {
                parallaxInfo.setRadiusFactor(new Point((float) radius.optDouble(0), (float) radius.optDouble(1)));
            }
        }
        JSONObject d = json.optJSONObject("depth");
        if (d != null) {
            depthInfo = new DepthInfo();
            depthInfo.setScale((float) d.optDouble("scale", 1.0));
        }
        JSONObject w = json.optJSONObject("water");
        if (w != null) {
            // Any water setting not read here keeps the default of a new WaterManifest.
            water = new WaterManifest();
            water.setHorizonLevel((float) w.optDouble("horizonLevel", 0.0));
            // The fallback is the new manifest's own colour, so a missing "color" keeps 0x2A5A78.
            water.setColor(w.optInt("color", water.getColor()));
        }
    }
}
