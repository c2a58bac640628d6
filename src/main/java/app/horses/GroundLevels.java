package app.horses;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * An object standing on the ground line of the landscape, which is {@link #distance} metres away.
 */
public class GroundLevels extends StaticObjectPart {
    public static final float GROUND_LEVEL = 500.0F;
    public static final float distance = GROUND_LEVEL;

    public GroundLevels(String path) {
        super(path, distance);
    }
}
