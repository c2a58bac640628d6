/*
 * Holds the landscape's season id, summer until the public field is changed.
 */
package yo.lib.mp.gl.landscape.context;

public class SeasonState {
    public String seasonId = "summer";

    public String getSeasonId() {
        return seasonId;
    }
}
