package yo.lib.gl.stage.landscape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import rs.lib.mp.pixi.Point;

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
            ParallaxInfo parallax = defaultView.getParallaxInfo();
            if (parallax != null) {
                JSONObject p = new JSONObject().put("speedRps", parallax.getSpeedRps()).put("focus", parallax.getFocus())
                        .put("quality", parallax.getQuality());
                Point radius = parallax.getRadiusFactor();
                if (radius != null) {
                    p.put("radiusFactor", new JSONArray().put(radius.x).put(radius.y));
                }
                view.put("parallax", p);
            }
            if (defaultView.getDepthInfo() != null) {
                view.put("depth", new JSONObject().put("scale", defaultView.getDepthInfo().getScale()));
            }
            WaterManifest water = defaultView.getWater();
            if (water != null) {
                view.put("water", new JSONObject().put("horizonLevel", water.getHorizonLevel()).put("color", water.getColor()));
            }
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
                JSONObject p = view.optJSONObject("parallax");
                if (p != null) {
                    ParallaxInfo parallax = new ParallaxInfo();
                    parallax.setSpeedRps((float) p.optDouble("speedRps", ParallaxInfo.SPEED_RPS));
                    parallax.setFocus((float) p.optDouble("focus", 0.0));
                    parallax.setQuality(p.optInt("quality", -1));
                    JSONArray radius = p.optJSONArray("radiusFactor");
                    if (radius != null) {
                        parallax.setRadiusFactor(new Point((float) radius.getDouble(0), (float) radius.getDouble(1)));
                    }
                    v.setParallaxInfo(parallax);
                }
                JSONObject d = view.optJSONObject("depth");
                if (d != null) {
                    DepthInfo depth = new DepthInfo();
                    depth.setScale((float) d.optDouble("scale", 1.0));
                    v.setDepthInfo(depth);
                }
                JSONObject w = view.optJSONObject("water");
                if (w != null) {
                    WaterManifest water = new WaterManifest();
                    water.setHorizonLevel((float) w.optDouble("horizonLevel", 0.0));
                    water.setColor(w.optInt("color", water.getColor()));
                    v.setWater(water);
                }
            }
            return manifest;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad manifest: " + e.getMessage(), e);
        }
    }
}
