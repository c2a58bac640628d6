/*
 * Builds the "hills" landscape part with one snow-covered static hill per entry in HillHeights,
 * placed at that entry's distance. Index 0 becomes "hill1" at 2000, and index 7 becomes "hill8" at
 * 10000.
 */
package app.landscape2;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

public final class HillsPart extends LandscapePart {
    public HillsPart() {
        super("hills");

        // One part per distance, named hill1, hill2, ...
        int counter = 0;
        int index = 0;

        for (int count = HillHeights.getHeights().length; index < count; ++index) {
            float distance = HillHeights.getHeights()[index];
            ++counter;
            // The constructor distance and the parallax distance both come from the same height
            // value.
            StaticObjectPart part = new StaticObjectPart("hill" + counter, distance);
            part.setParallaxDistance(distance);
            part.snowInWinter = true;
            this.add(part);
        }

    }
}
