package yo.lib.mp.gl.landscape.sky.model;

import yo.lib.mp.gl.landscape.context.LandscapeContextDelta;

/** What changed in a {@link SkyModel}; landscapeDelta is the context change behind it, if any. */
public class SkyModelDelta {
    public boolean fullChange;
    public boolean positionChanged;
    public boolean sizeChanged;
    public LandscapeContextDelta landscapeDelta;

    public boolean isFullChange() {
        return fullChange;
    }

    public boolean isPositionChanged() {
        return positionChanged;
    }

    public boolean isSizeChanged() {
        return sizeChanged;
    }

    public LandscapeContextDelta getLandscapeDelta() {
        return landscapeDelta;
    }
}
