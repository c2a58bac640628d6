/*
 * Places a row of cloud sprites along the bottom of the sky box when the current weather, or the
 * upcoming weather during a transition, is fair, partly cloudy or mostly cloudy. Sky change events
 * decide visibility and pick a seed from the landscape time when the clouds appear. doValidate
 * then lays the sprites out deterministically from that seed, tints them from the light color and
 * mist cover, and fades the row with daylight. The seed is kept until the clouds hide, so
 * revalidating after a light change redraws the same layout.
 */
package yo.lib.gl.stage.sky.clouds;

import rs.lib.mp.color.ColorUtil;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Sprite;
import rs.lib.mp.pixi.TextureAtlas;
import rs.lib.mp.time.TimeMath;
import rs.lib.mp.util.SeededIndexOrder;
import rs.lib.mp.util.SeededRandom;
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta;
import yo.lib.mp.gl.landscape.context.WeatherModel;
import yo.lib.mp.gl.landscape.sky.model.SkyModelDelta;

import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.gl.stage.sky.Sky;
import yo.lib.gl.stage.sky.SkyPartBox;

public class HorizonCloudsBox extends SkyPartBox {

    /**
     * Atlas sprite names; one sprite per name is created once and reused by every layout.
     */
    private static String[] CLOUD_NAMES = new String[]{"a1", "b", "c", "c2", "j"};
    private Sprite[] myClouds;
    private final float[] tempColorTransform = new float[20];
    /**
     * NaN means no seed is chosen; updateClouds sets one when the clouds become visible and clears
     * it when they hide.
     */
    private float mySeed = Float.NaN;
    private int myLightColor = 0xffffff;
    private int myCover = 0xffffff;
    private Container myContent = new Container();

    public HorizonCloudsBox(Sky sky) {
        super(sky);
        addChild(myContent);
    }

    private Sprite[] createClouds() {
        // Assumes the owning sky is a ClassicSky; any other sky makes the cast throw
        // ClassCastException.
        ClassicSky classicSky = (ClassicSky)sky;
        TextureAtlas atlas = classicSky.getAtlas();
        Sprite[] items = new Sprite[CLOUD_NAMES.length];
        for (int i = 0; i < items.length; i++) {
            String name = CLOUD_NAMES[i];
            Sprite cloud = atlas.createSprite(name);
            // A centered pivot makes the scaling, flips and rotation in randomise act about the
            // sprite's middle.
            cloud.setPivotX(cloud.getWidth() / 2);
            cloud.setPivotY(cloud.getHeight() / 2);
            items[i] = cloud;
        }
        return items;
    }

    private Sprite[] getClouds() {
        if (myClouds==null) myClouds = createClouds();
        return myClouds;
    }

    private void updateCloudColorTransform(Sprite cloud) {
        // A vertical flip swaps which vertex pair lies on which edge, so the pairs are swapped to
        // keep the weight-1 transform on the same side: unflipped, vertices 0 and 1 get it;
        // flipped, vertices 2 and 3 do.
        boolean isMirror = cloud.getScaleY() < 0;

        int a = 0;
        int b = 1;
        int c = 2;
        int d = 3;
        if (isMirror) {
            a = c;
            b = d;
        }
        if (isMirror) {
            c = 0;
            d = 1;
        }
        // One shared array is reused. Each setVertexColorTransform call must consume it before the
        // next ColorUtil.lightAndCover call overwrites it.
        ColorUtil.lightAndCover(tempColorTransform, myLightColor, myCover, 1);
        cloud.setVertexColorTransform(a, tempColorTransform);
        cloud.setVertexColorTransform(b, tempColorTransform);

        ColorUtil.lightAndCover(tempColorTransform, myLightColor, myCover, 0);
        cloud.setVertexColorTransform(c, tempColorTransform);
        cloud.setVertexColorTransform(d, tempColorTransform);
    }

    private void updateClouds() {
        WeatherModel context = getLandscapeContext().weather;
        String currentSky = context.current.info.condition.name;
        String nextSky = context.next.info.condition.name;
        boolean visible = "fair".equals(currentSky) || "partlyCloudy".equals(currentSky) || "mostlyCloudy".equals(currentSky);
        // Also visible when the next sky is one of these three and context.transitionPhase is not 1.
        if (context.transitionPhase != 1 && ("fair".equals(nextSky) || "partlyCloudy".equals(nextSky) || "mostlyCloudy".equals(nextSky))) {
            visible = true;
        }
        myContent.setVisible(visible);
        if (!visible) {
            mySeed = Float.NaN;
            return;
        }
        // A new seed is taken only when none is held: the phase of the time in a 15-unit period
        // plus its seconds modulo 1000 scaled to 0..1, halved. Both branches invalidate, so every
        // weather update lays the row out again.
        if (Float.isNaN(mySeed)) {
            long time = getLandscapeContext().getTimeMs();
            mySeed = (TimeMath.periodPhase(time, 15) + TimeMath.toSeconds(time) % 1000 / 1000f) / 2;
            invalidate();
        }
        else {
            invalidate();
        }
    }

    private void updateLight() {
        myLightColor = getLandscapeContext().light.getColor();
        myCover = getLandscapeContext().atmosphere.distanceMistCover(4500);
        // Only the sprites placed by the latest randomise are tinted, since randomise rebuilds
        // myContent's children.
        int n = myContent.getChildren().size();
        for (int i = 0; i < n; i++) {
            Sprite cloud = (Sprite)myContent.getChildAt(i);
            updateCloudColorTransform(cloud);
        }
    }

    @Override
    protected void doSkyChange(DeltaEvent event) {
        SkyModelDelta e = (SkyModelDelta)event.delta;
        LandscapeContextDelta c = e.getLandscapeDelta();
        // A full change or any weather change reruns updateClouds; a light-only change just
        // revalidates with the same seed.
        if (e.isFullChange()) {
            updateClouds();
            return;
        }
        if (c == null) return;
        if (c.all || c.weather) {
            updateClouds();
        }
        else if (c.light) {
            invalidate();
        }
    }

    @Override
    protected void doContentVisible(boolean b) {
        // Only becoming visible triggers an update.
        if (!b) return;
        updateClouds();
    }

    @Override
    protected void doValidate() {
        // randomise must run first, because updateLight tints the children it adds and reads their
        // flip state.
        randomise(mySeed);
        updateLight();
        // Alpha ranges from 0.2 when getDaylight() is 0 to 1 when it is 1.
        myContent.setAlpha(0.2f + 0.8f * getSkyModel().getDaylight());
    }

    /**
     * Each sprite draws from the generator in a fixed order (scale, two flips, angle, x, y), so
     * one seed always yields the same layout; adding or reordering draws changes every layout.
     */
    public void randomise(float seed) {
        myContent.removeChildren();
        SeededRandom randomizer = new SeededRandom(seed);
        Sprite[] clouds = getClouds();
        int n = clouds.length;
        SeededIndexOrder indexOrder = new SeededIndexOrder(n, n, n, seed);
        float dx = 0;
        for (int i = 0; i < n; i++) {
            Sprite cloud = clouds[indexOrder.next()];
            // Uniform scale in [1, 1.4), then each axis is flipped when its draw exceeds 0.5.
            float s = (float)(randomizer.nextFloat() * 0.4 + 1);
            cloud.setScaleX(s);
            cloud.setScaleY(s);
            boolean flipX = randomizer.nextFloat() > 0.5;
            boolean flipY = randomizer.nextFloat() > 0.5;
            if (flipX) cloud.setScaleX(-cloud.getScaleX());
            if (flipY) cloud.setScaleY(-cloud.getScaleY());
            // Rotation in [-10, 10) degrees, converted to radians.
            float a = 20 * randomizer.nextFloat() - 10;
            cloud.setRotation((float)(a * Math.PI / 180));
            // x starts at the previous right edge dx, shifted by -0.2 to 0.8 of this sprite's
            // width, so neighbors may overlap slightly or leave a gap. The row stops once x or the
            // new right edge passes the box width, so fewer than five clouds may appear.
            float x = (float)(dx + (randomizer.nextFloat() - 0.2) * cloud.getWidth());
            if (x > getWidth()) break;
            cloud.setX(x + cloud.getWidth() / 2);
            // Each center sits 20 to 60 units above where a bottom-aligned sprite's center would
            // be.
            float y = -20 - 40 * randomizer.nextFloat();
            cloud.setY(getHeight() - cloud.getHeight() / 2 + y);
            myContent.addChild(cloud);
            dx = x + cloud.getWidth();
            if (dx > getWidth()) break;
        }
    }
}
