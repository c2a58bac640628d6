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
    private float minDistance;
    private float maxDistance = Float.MAX_VALUE;

    /** The nearest depth the view shows. */
    public float getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(float value) {
        minDistance = value;
    }

    /** The farthest depth the view shows. */
    public float getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(float value) {
        maxDistance = value;
    }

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
        updateVanishingX();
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

    private boolean hasCorners;
    private float cornerX;
    private float cornerY;
    private float cornerSlope;

    /**
     * Sets the vanishing x from two screen points (x1, y1), (x2, y2) of a ground line running away
     * from the viewer: where the line meets the horizon.
     */
    public void setCorners(float x1, float y1, float x2, float y2) {
        cornerSlope = (x2 - x1) / (y2 - y1);
        cornerX = x1;
        cornerY = y1;
        hasCorners = true;
        updateVanishingX();
    }

    private void updateVanishingX() {
        if (hasCorners) {
            vanishingX = cornerX + (horizonY - cornerY) * cornerSlope;
        }
    }

    /** Depth of the ground seen at screenY below the horizon, for an eye one unit above it. */
    public float getWorldZ(float screenY) {
        return focalLength / (screenY - horizonY);
    }
}
