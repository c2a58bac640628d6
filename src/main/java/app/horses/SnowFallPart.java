/*
 * When the ground type is snow, adding content puts thirty flake shapes at random spots, and each
 * tick moves them down at a speed scaled by the vector scale. A flake that passes the view's
 * height goes back to the top at a new random x. On other ground types the list stays empty, so
 * ticks move nothing.
 */
package app.horses;

import java.util.ArrayList;

import rs.lib.mp.pixi.DisplayObject;
import yo.lib.gl.stage.landscape.parts.ShapePart;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * Snow falling in front of the landscape while the ground is snowy; flakes that reach the ground
 * start again at the top.
 */
public class SnowFallPart extends ShapePart {
    private static final int FLAKE_COUNT = 30;
    // vector units per second
    private static final float FALL_SPEED = 40.0F;
    private final ArrayList<DisplayObject> flakes = new ArrayList<>();

    public SnowFallPart() {
        super(null, null, "snowflake");
    }

    @Override
    protected void doAddContent() {
        // Cleared first so that adding content again starts from no flakes and does not keep the
        // old ones.
        flakes.clear();
        if (!StaticObjectPart.SNOW.equals(GroundTypes.getGroundType(getContext()))) {
            return;
        }
        float s = getVectorScale();
        for (int i = 0; i < FLAKE_COUNT; i++) {
            DisplayObject flake = createShape();
            flake.setX((float) Math.random() * getViewWidth());
            // Start heights run from 0 to twice the ground level, that is 0 to 1000 vector units,
            // multiplied by s into view pixels.
            flake.setY((float) Math.random() * GroundLevels.GROUND_LEVEL * 2 * s);
            getContainer().addChild(flake);
            flakes.add(flake);
        }
    }

    @Override
    protected void doTick(long delta) {
        float s = getVectorScale();
        float bottom = getView().getHeight();
        for (DisplayObject flake : flakes) {
            // At s = 2 and a 50 ms tick, a flake falls 40 × 2 × 50 / 1000 = 4 pixels.
            float y = flake.getY() + FALL_SPEED * s * delta / 1000.0F;
            if (y > bottom) {
                y = 0;
                flake.setX((float) Math.random() * getViewWidth());
            }
            flake.setY(y);
        }
    }
}
