package yo.lib.mp.gl.landscape.sky.model;

import rs.lib.mp.animator.Animator;
import rs.lib.mp.color.Hsl;
import rs.lib.mp.color.HslUtil;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Point;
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

    private float alpha = 1f;
    private Animator alphaAnimator;

    /** How much the sky shows, 0..1. */
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float value) {
        alpha = value;
    }

    /** The animator of the sky's alpha. */
    public Animator getAlphaAnimator() {
        if (alphaAnimator == null) {
            alphaAnimator = new Animator(() -> alpha, value -> {
                alpha = value;
                return kotlin.Unit.INSTANCE;
            });
        }
        return alphaAnimator;
    }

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

    private float hour() {
        return landscapeContext.getMoment().getLocalRealHour();
    }

    /** The sun's height over the horizon in degrees by the moment's hour: up at 6, 90 at noon, down at 18. */
    public float getSunElevation() {
        return (float) (90 * Math.sin(Math.PI * (hour() - 6) / 12));
    }

    /** Where the sun is across the sky, the share of its width from the left: 0 at 6, 1 at 18. */
    public float getSunX() {
        return (hour() - 6) / 12f;
    }

    /** The moon goes the other way round: rising at 18, highest at midnight, setting at 6. */
    public float getMoonElevation() {
        return -getSunElevation();
    }

    public float getMoonX() {
        return (hour() + 6) % 24 / 12f;
    }

    /** Disc diameters before the scale. */
    public float sunSize = 60;
    public float moonSize = 40;
    public int sunColor = 0xfff4d6;

    public float getSunSize() {
        return sunSize;
    }

    public float getMoonSize() {
        return moonSize;
    }

    public int getSunColor() {
        return sunColor;
    }

    /**
     * The sun's centre, written into p in the pixels the sky is placed in (x, y): 90 degrees up is
     * the sky's top, 0 its horizon.
     */
    public void findSunPoint(Point p) {
        findShinerPoint(getSunElevation(), getSunX(), p);
    }

    public void findMoonPoint(Point p) {
        findShinerPoint(getMoonElevation(), getMoonX(), p);
    }

    private void findShinerPoint(float elevation, float shareX, Point p) {
        float horizon = Float.isNaN(horizonY) ? height : horizonY;
        p.x = x + width * shareX * scale;
        p.y = y + horizon * (1 - elevation / 90f) * scale;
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
