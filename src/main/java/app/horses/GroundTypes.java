package app.horses;

import app.main.model.landscape.context.base.LandscapeContext;

public class GroundTypes {
    /**
     * Returns "snow" only for the "winter" season id. Any other id, including null, gives
     * "ground".
     */
    public static String getGroundType(LandscapeContext ctx) {
        return "winter".equals(ctx.getSeasonState().getSeasonId()) ? "snow" : "ground";
    }
}
