/*
 * Returns "snow" when the season id is "winter" and "ground" for any other season, null included.
 */
package app.horses;

import yo.lib.mp.gl.landscape.context.LandscapeContext;

public class GroundTypes {
    public static String getGroundType(LandscapeContext ctx) {
        return "winter".equals(ctx.getSeasonState().getSeasonId()) ? "snow" : "ground";
    }
}
