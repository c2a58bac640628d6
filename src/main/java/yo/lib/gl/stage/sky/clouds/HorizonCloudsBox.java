package yo.lib.gl.stage.sky.clouds;

import l.d.j.a.c.a.b_2;
import l.d.j.b.e.p.m;

import rs.lib.mp.h0.a0;
import rs.lib.mp.h0.c_2;
import rs.lib.mp.h0.u;
import rs.lib.mp.h0.z;
import rs.lib.mp.n0.i_2;
import rs.lib.mp.time.f_2;
import rs.lib.mp.w.e_2;

import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.gl.stage.sky.Sky;
import yo.lib.gl.stage.sky.SkyPartBox;

/**
 * A row of atlas cloud sprites along the bottom of the sky, laid out from a seed.
 */
public class HorizonCloudsBox extends SkyPartBox {

    private static String[] CLOUD_NAMES = new String[]{"a1", "b", "c", "c2", "j"};
    private u[] myClouds;
    private float mySeed = 0;
    private int myLightColor = 0xffffff;
    private int myCover = 0xffffff;
    private c_2 myContent = new c_2();

    public HorizonCloudsBox(Sky sky) {
        super(sky);
        addChild(myContent);
    }

    private u[] createClouds() {
        ClassicSky classicSky = (ClassicSky)sky;
        a0 atlas = classicSky.getAtlas();
        u[] items = new u[CLOUD_NAMES.length];
        for (int i = 0; i < items.length; i++) {
            String name = CLOUD_NAMES[i];
            z region = atlas.c(name);
            u cloud = new u(region);
            cloud.setPivotX(cloud.getWidth() / 2);
            cloud.setPivotY(cloud.getHeight() / 2);
            items[i] = cloud;
        }
        return items;
    }

    private u[] getClouds() {
        if (myClouds==null) myClouds = createClouds();
        return myClouds;
    }

    private void updateCloudColorTransform(u cloud) {
        // With scaleY negative the sprite is upside down. The vertex pairs are swapped so the
        // factor 1 pair and the factor 0 pair stay on the same screen side.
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
        // next e_2.b.t call overwrites it.
        float[] colorTransaform = getStage().getV();
        e_2.b.t(colorTransaform, myLightColor, myCover, 1);
        cloud.setVertexColorTransform(a, colorTransaform);
        cloud.setVertexColorTransform(b, colorTransaform);

        e_2.b.t(colorTransaform, myLightColor, myCover, 0);
        cloud.setVertexColorTransform(c, colorTransaform);
        cloud.setVertexColorTransform(d, colorTransaform);
    }

    private void updateClouds() {
        l.d.j.b.e.c_2 context = getLandscapeContext().H.g;
        m m = context.c;
        String currentSky = m.d.g();
        String nextSky = m.e.g();
        boolean visible = "fair".equals(currentSky) || "partlyCloudy".equals(currentSky) || "mostlyCloudy".equals(currentSky);
        // Also visible when the next sky is one of these three and context.c.h() is not 1.
        if (context.c.h() != 1 && ("fair".equals(nextSky) || "partlyCloudy".equals(nextSky) || "mostlyCloudy".equals(nextSky))) {
            visible = true;
        }
        myContent.setVisible(visible);
        if (!visible) {
            // NaN means no layout yet. A new seed is drawn only when the clouds become visible
            // again, so the layout stays fixed while shown.
            mySeed = Float.NaN;
            return;
        }
        if (Float.isNaN(mySeed)) {
            long time = getLandscapeContext().H.d.m();
            mySeed = (i_2.C(time, 15) + f_2.p(time) % 1000 / 1000f) / 2;
            invalidate();
        }
        else {
            invalidate();
        }
    }

    private void updateLight() {
        myLightColor = getLandscapeContext().f.h();
        myCover = getLandscapeContext().g.distanceMistCover(4500);
        int n = myContent.getChildren().size();
        for (int i = 0; i < n; i++) {
            u cloud = (u)myContent.getChildAt(i);
            updateCloudColorTransform(cloud);
        }
    }

    @Override
    protected void doSkyChange(rs.lib.mp.x.a event) {
        l.d.j.a.c.d.a.e_2 e = (l.d.j.a.c.d.a.e_2)event.a;
        b_2 c = e.b;
        if (e.a) {
            updateClouds();
            return;
        }
        if (c == null) return;
        if (c.c || c.f) {
            updateClouds();
        }
        else if (c.e) {
            invalidate();
        }
    }

    @Override
    protected void doContentVisible(boolean b) {
        if (!b) return;
        updateClouds();
    }

    @Override
    protected void doValidate() {
        // updateLight colours the children that randomise has just added, so it must run second.
        randomise(mySeed);
        updateLight();
        // Alpha ranges from 0.2 when E() is 0 to 1 when E() is 1.
        myContent.setAlpha(0.2f + 0.8f * getSkyModel().E());
    }

    /**
     * The same seed gives the same layout. Sprites are reused, so old children are removed first.
     * Scale is 1 to 1.4, with random flips and ±10 degrees of rotation. Each cloud starts 0.2
     * width left to 0.8 width right of the previous one. Placement stops past the box width.
     */
    public void randomise(float seed) {
        myContent.removeChildren();
        j.a.u.a randomizer = new j.a.u.a(seed);
        u[] clouds = getClouds();
        int n = clouds.length;
        j.a.u.b_2 indexOrder = new j.a.u.b_2(n, n, n, seed);
        float dx = 0;
        for (int i = 0; i < n; i++) {
            u cloud = clouds[indexOrder.a()];
            float s = (float)(randomizer.c() * 0.4 + 1);
            cloud.setScaleX(s);
            cloud.setScaleY(s);
            boolean flipX = randomizer.c() > 0.5;
            boolean flipY = randomizer.c() > 0.5;
            if (flipX) cloud.setScaleX(-cloud.getScaleX());
            if (flipY) cloud.setScaleY(-cloud.getScaleY());
            float a = 20 * randomizer.c() - 10;
            cloud.setRotation((float)(a * Math.PI / 180));
            float x = (float)(dx + (randomizer.c() - 0.2) * cloud.getWidth());
            if (x > getWidth()) break;
            cloud.setX(x + cloud.getWidth() / 2);
            float y = -20 - 40 * randomizer.c();
            cloud.setY(getHeight() - cloud.getHeight() / 2 + y);
            myContent.addChild(cloud);
            dx = x + cloud.getWidth();
            if (dx > getWidth()) break;
        }
    }
}
