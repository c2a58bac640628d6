package yo.lib.mp.gl.landscape.context;

import rs.lib.mp.color.ColorUtil;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.Ticker;
import rs.lib.mp.pixi.Renderer;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.pixi.text.FontStyle;
import rs.lib.mp.sound.SoundManager;
import yo.lib.mp.model.location.moment.Moment;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * What a landscape is shown in: the renderer and stage, the sound manager, and the moment with its
 * light, weather, air and season. Changes are made on the public models and told with
 * apply(delta), which dispatches onChange with the delta; passing noon or midnight ticks the
 * stage's half-day signal.
 */
public class LandscapeContext {
    public final Signal<DeltaEvent> onChange = new Signal<>();
    public final Renderer renderer;
    public final MomentModel momentModel;
    public SoundManager soundManager;
    public final WeatherModel weather = new WeatherModel();
    public final AtmosphereModel atmosphere = new AtmosphereModel();
    public final LightModel light = new LightModel();
    public final LightModel palette = new LightModel();
    public final LightModel skyLight = new LightModel();
    public final SeasonState seasonState = new SeasonState();
    public final LandscapeOptions options = new LandscapeOptions();
    public final LandscapeSettings settings = new LandscapeSettings();
    public final Quality quality = new Quality();
    public FontStyle mediumFontStyle;
    public FontStyle smallFontStyle;
    /** The share of the land mask counted as middle ground, 0..1. */
    public float medMaskPercent;
    private boolean parallaxEnabled = true;
    private boolean magicParallax;
    private boolean cloudsEnabled = true;
    /** Frame ticks for the landscape's own animations (about 60 a second). */
    private final Ticker ticker = new Ticker(16, 0);
    private boolean visible = true;
    private boolean animating = true;
    private boolean lastAfternoon;
    private final EventListener<Event> onMomentChange = e -> checkHalfDay();

    public LandscapeContext(Renderer renderer, MomentModel momentModel, SoundManager soundManager) {
        this.renderer = renderer;
        this.momentModel = momentModel;
        this.soundManager = soundManager;
        lastAfternoon = isAfternoon();
        momentModel.onChange.add(onMomentChange);
        ticker.start();
    }

    public Ticker getTicker() {
        return ticker;
    }

    /** False while the landscape is off screen. */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    /** False while the landscape's animations are to stand still. */
    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean value) {
        animating = value;
    }

    /** The renderer side of the context: its thread controller runs work on the render thread. */
    public Renderer getRendererContext() {
        return renderer;
    }

    public boolean isParallaxEnabled() {
        return parallaxEnabled;
    }

    public void setParallaxEnabled(boolean value) {
        parallaxEnabled = value;
    }

    public boolean isMagicParallax() {
        return magicParallax;
    }

    public void setMagicParallax(boolean value) {
        magicParallax = value;
    }

    public Stage getStage() {
        return renderer.getStage();
    }

    public Signal<DeltaEvent> getChangeSignal() {
        return onChange;
    }

    public Signal<DeltaEvent> getContextChangeSignal() {
        return onChange;
    }

    public LightModel getLightModel() {
        return light;
    }

    public AtmosphereModel getAir() {
        return atmosphere;
    }

    public SeasonState getSeasonContext() {
        return seasonState;
    }

    public SeasonState getSeasonState() {
        return seasonState;
    }

    public long getTimeMs() {
        return momentModel.getMoment().getTimeMs();
    }

    public float getWindSpeed() {
        return weather.wind.speed.value;
    }

    public boolean isCloudsEnabled() {
        return cloudsEnabled;
    }

    public void setCloudsEnabled(boolean value) {
        cloudsEnabled = value;
    }

    /** Lights the colour matrix ct and covers it with the air at distance meters. */
    public void applyColorTransform(float[] ct, float distance, String colorTransformId) {
        ColorUtil.lightAndCover(ct, light.color, atmosphere.distanceMistCover(distance), 1);
    }

    public Moment getMoment() {
        return momentModel.getMoment();
    }

    /**
     * Lights the landscape for the moment's local hour (white by day, orange at sunrise and
     * sunset, dark blue at night) and tells the listeners that the light changed.
     */
    public void apply() {
        double sun = Math.sin(Math.PI * (getMoment().getLocalRealHour() - 6) / 12);
        if (sun >= 0.3) {
            light.color = 0xffffff;
        } else if (sun >= 0) {
            light.color = ColorUtil.mix(0xffa060, 0xffffff, (float) (sun / 0.3));
        } else {
            light.color = ColorUtil.mix(0x303860, 0xffa060, (float) Math.max(0, 1 + sun / 0.2));
        }
        LandscapeContextDelta delta = new LandscapeContextDelta();
        delta.light = true;
        apply(delta);
    }

    /** Tells the listeners what changed. */
    public void apply(LandscapeContextDelta delta) {
        onChange.dispatch(new DeltaEvent("change", delta));
    }

    /** Tells the listeners that everything may have changed. */
    public void invalidateAll() {
        LandscapeContextDelta delta = new LandscapeContextDelta();
        delta.all = true;
        apply(delta);
    }

    private boolean isAfternoon() {
        return momentModel.getMoment().getLocalRealHour() >= 12;
    }

    private void checkHalfDay() {
        boolean afternoon = isAfternoon();
        if (afternoon == lastAfternoon) {
            return;
        }
        lastAfternoon = afternoon;
        getStage().getOnHalfDayTick().dispatch(null);
    }

    /** How much the device draws: low quality leaves out decorative effects. */
    public static final class Quality {
        public boolean high = true;

        public boolean isHigh() {
            return high;
        }
    }

    public void dispose() {
        ticker.pause();
        momentModel.onChange.remove(onMomentChange);
    }
}
