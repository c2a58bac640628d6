package rs.lib;

import rs.lib.mp.event.Signal;

/**
 * Perspective projection of world x, y, z onto the screen: depth z shrinks offsets from the
 * vanishing point (vanishingX, horizonY) by focalLength / (focalLength + z). Orthographic
 * projection ignores z. depthSignal fires when the horizon moves, since that changes every
 * projected y.
 */
public class Projector {
    private final Signal<Object> depthSignal = new Signal<>();
    private float horizonY;
    private float vanishingX;
    private float focalLength = 1000f;
    private boolean orthographic;
    private float pixelsPerMeter = 1f;
    private float scale = 1f;

    /** Screen pixels of one meter at the land's distance. */
    public float getPixelsPerMeter() {
        return pixelsPerMeter;
    }

    public void setPixelsPerMeter(float value) {
        pixelsPerMeter = value;
    }

    /** Scale of the view the projection draws into. */
    public float getScale() {
        return scale;
    }

    public void setScale(float value) {
        scale = value;
    }

    public Signal<Object> getDepthSignal() {
        return depthSignal;
    }

    public float getHorizonY() {
        return horizonY;
    }

    public void setHorizonY(float value) {
        if (horizonY == value) {
            return;
        }
        horizonY = value;
        depthSignal.dispatch(null);
    }

    public float getVanishingX() {
        return vanishingX;
    }

    public void setVanishingX(float value) {
        vanishingX = value;
    }

    public float getFocalLength() {
        return focalLength;
    }

    public void setFocalLength(float value) {
        focalLength = value;
    }

    public boolean isOrthographic() {
        return orthographic;
    }

    public void setOrthographic(boolean value) {
        orthographic = value;
    }

    public float scaleAtZ(float z) {
        return orthographic ? 1f : focalLength / (focalLength + z);
    }

    public float projectX(float worldX, float worldZ) {
        return vanishingX + (worldX - vanishingX) * scaleAtZ(worldZ);
    }

    public float projectY(float worldY, float worldZ) {
        return horizonY + (worldY - horizonY) * scaleAtZ(worldZ);
    }

    public float screenToWorldX(float screenX, float worldZ) {
        return vanishingX + (screenX - vanishingX) / scaleAtZ(worldZ);
    }

    public float screenToWorldY(float screenY, float worldZ) {
        return horizonY + (screenY - horizonY) / scaleAtZ(worldZ);
    }
}
