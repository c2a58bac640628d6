package yo.lib.mp.gl.landscape.context;

/**
 * Air between the viewer and a thing: the farther, the more it is covered by the air colour, as
 * far as visibilityM.
 */
public class AtmosphereModel {
    public int color = 0xc0d0e0;
    public float visibilityM = 20000;

    /** How much air covers a thing at distance meters, 0-1. */
    public float distanceAirAlpha(float distance) {
        return Math.min(1f, Math.max(0f, distance / visibilityM));
    }

    /** The argb cover at distance meters: the air colour, its alpha the amount. */
    public int distanceMistCover(float distance) {
        return ((int) (distanceAirAlpha(distance) * 255) << 24) | (color & 0xffffff);
    }
}
