package yo.lib.mp.gl.landscape.sky.model;

import rs.lib.mp.color.Hsl;
import rs.lib.mp.color.HslUtil;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import yo.lib.mp.gl.landscape.context.LandscapeContext;
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta;

/**
 * The sky of a landscape view: its place and size on the screen, the horizon, and what the
 * landscape context makes of it (clouds, their colours, daylight). Every change is dispatched on
 * changeSignal with a {@link SkyModelDelta}; context changes pass on as its landscapeDelta.
 */
public class SkyModel {
    public final Signal<DeltaEvent> changeSignal = new Signal<>();
    public final LandscapeContext landscapeContext;
    /** When true the model also follows the context on its own; a sky that drives it sets false. */
    public boolean autoUpdate = true;
    private float x;
    private float y;
    private float width;
    private float height;
    private float scale = 1;
    private float horizonY = Float.NaN;
    private final Hsl tempHsl = new Hsl();
    private final EventListener<DeltaEvent> onContextChange = e -> {
        SkyModelDelta delta = new SkyModelDelta();
        delta.landscapeDelta = (LandscapeContextDelta) e.delta;
        dispatch(delta);
    };

    public SkyModel(LandscapeContext landscapeContext) {
        this.landscapeContext = landscapeContext;
        landscapeContext.onChange.add(onContextChange);
    }

    public Signal<DeltaEvent> getOnChange() {
        return changeSignal;
    }

    public LandscapeContext getLandscapeContext() {
        return landscapeContext;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getScale() {
        return scale;
    }

    public float getHorizonY() {
        return horizonY;
    }

    public void setPosition(float x, float y) {
        if (this.x == x && this.y == y) {
            return;
        }
        this.x = x;
        this.y = y;
        SkyModelDelta delta = new SkyModelDelta();
        delta.positionChanged = true;
        dispatch(delta);
    }

    public void setSize(float width, float height, float scale) {
        if (this.width == width && this.height == height && this.scale == scale) {
            return;
        }
        this.width = width;
        this.height = height;
        this.scale = scale;
        SkyModelDelta delta = new SkyModelDelta();
        delta.sizeChanged = true;
        dispatch(delta);
    }

    public void setHorizonY(float value) {
        horizonY = value;
        invalidateAll();
    }

    /** Tells the listeners that everything may have changed. */
    public void invalidateAll() {
        SkyModelDelta delta = new SkyModelDelta();
        delta.fullChange = true;
        dispatch(delta);
    }

    public boolean isCloudsVisible() {
        return landscapeContext.isCloudsEnabled();
    }

    public float getCloudiness() {
        return landscapeContext.weather.sky.cloudiness;
    }

    public int getForegroundColor() {
        return 0xffffff;
    }

    public int getBackgroundColor() {
        return 0xa0a8b0;
    }

    /** The lowest lightness of cloud colours. */
    public float getMinLightness() {
        return 0.1f;
    }

    /** How much daylight there is, 0 (night) - 1: the lightness of the light colour. */
    public float getDaylight() {
        HslUtil.rgbToHsl(landscapeContext.light.color, tempHsl);
        return tempHsl.getLightness();
    }

    private void dispatch(SkyModelDelta delta) {
        changeSignal.dispatch(new DeltaEvent("change", delta));
    }

    public void dispose() {
        landscapeContext.onChange.remove(onContextChange);
    }
}
