package yo.lib.gl.stage.landscape;

import rs.lib.Projector;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.task.Task;
import yo.lib.gl.stage.sky.ClassicSkyPart;
import yo.lib.mp.gl.landscape.sky.model.SkyModel;

/**
 * The view of a landscape: its size and vector scale, the projector, the horizon, the parallax of
 * its parts, the sky model, and the two parts its content goes in, skyPart (a ClassicSkyPart made
 * once the landscape is inited, while wantSky and none was set; shown while wantSky) and landPart.
 */
public class LandscapeView extends LandscapePart {
    public final Signal<Event> onTransformChange = new Signal<>();
    public LandscapePart landPart = new LandscapePart("land");
    public ClassicSkyPart skyPart;
    private boolean wantSky = true;
    public boolean readyToTransform = true;
    public final Point tempPoint = new Point();
    private LandscapeViewInfo info;
    private Projector projector = new Projector();
    private boolean hasProjector;
    private float vectorScale = 1;
    private float width;
    private float height;
    /** True once the view was given a size of its own (a photo's), which layout then keeps. */
    private boolean ownSize;
    private SkyModel skyModel;
    private float parallaxFocalLength = 1;
    private float parallaxDistanceToLand = 1000;
    private final Point landParallaxRadiusVector = new Point(0, 0);
    private Point landParallaxVector;
    private boolean ownParallaxAnimation;

    public LandscapeView(Landscape landscape) {
        this(landscape, null);
    }

    public LandscapeView(Landscape landscape, LandscapeViewInfo info) {
        super(landscape, null);
        this.info = info;
        add(landPart);
    }

    @Override
    public LandscapeView getView() {
        return this;
    }

    public LandscapeViewInfo getInfo() {
        if (info == null) {
            LandscapeInfo landscapeInfo = getLandscape().info;
            if (landscapeInfo != null) {
                info = landscapeInfo.getDefaultView();
            }
        }
        return info;
    }

    public Projector getProjector() {
        return projector;
    }

    public void setProjector(Projector projector) {
        this.projector = projector;
        hasProjector = true;
    }

    public boolean getHasProjector() {
        return hasProjector;
    }

    @Override
    public float getVectorScale() {
        return vectorScale;
    }

    @Override
    public void setVectorScale(float value) {
        vectorScale = value;
    }

    public boolean getWantSky() {
        return wantSky;
    }

    public void setWantSky(boolean value) {
        wantSky = value;
        if (skyPart != null) {
            skyPart.setVisible(value);
        }
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float value) {
        width = value;
        ownSize = true;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float value) {
        height = value;
        ownSize = true;
    }

    /** The horizon in view pixels: the manifest's level times the vector scale, else 0.6 of the height. */
    public float getSkyHorizonLevel() {
        LandscapeViewInfo info = getInfo();
        if (info != null && info.getManifest().isHorizonLevelSet()) {
            return info.getManifest().getHorizonLevel() * vectorScale;
        }
        return height * 0.6f;
    }

    /** The horizon on the stage, where the fitted land puts it. */
    public float getGlobalHorizonLevel() {
        return landPart.getContainer().localToGlobal(new Point(0, getSkyHorizonLevel()), new Point()).y;
    }

    public SkyModel getSkyModel() {
        if (skyModel == null) {
            skyModel = new SkyModel(getContext());
        }
        return skyModel;
    }

    public float getParallaxFocalLength() {
        return parallaxFocalLength;
    }

    public void setParallaxFocalLength(float value) {
        parallaxFocalLength = value;
    }

    public float getParallaxDistanceToLand() {
        return parallaxDistanceToLand;
    }

    public void setParallaxDistanceToLand(float value) {
        parallaxDistanceToLand = value;
    }

    public Point getLandParallaxRadiusVector() {
        return landParallaxRadiusVector;
    }

    public void setLandParallaxRadiusVector(float x, float y) {
        landParallaxRadiusVector.set(x, y);
    }

    /** The shift of the land now, or null while the view was not turned. */
    public Point getLandParallaxVector() {
        return landParallaxVector;
    }

    public boolean isOwnParallaxAnimation() {
        return ownParallaxAnimation;
    }

    public void setOwnParallaxAnimation(boolean value) {
        ownParallaxAnimation = value;
    }

    /** How much a thing at distance moves against the land: 1 at the land, less farther away. */
    public float findParallaxFactorAtDistance(float distance) {
        if (Float.isNaN(distance) || distance <= 0) {
            return 0;
        }
        return parallaxFocalLength * parallaxDistanceToLand / distance;
    }

    /** The screen shift of a thing at distance for the current parallax rotation. */
    public Point projectShiftAtDistance(float distance) {
        Point v = landParallaxVector;
        if (v == null) {
            return new Point(0, 0);
        }
        float k = findParallaxFactorAtDistance(distance);
        return new Point(v.x * k * vectorScale, v.y * k * vectorScale);
    }

    /** Turns the view: the land shifts by its radius vector times the rotation (-1 to 1 each way). */
    public void setParallaxRotation(float x, float y) {
        if (!readyToTransform) {
            return;
        }
        if (landParallaxVector == null) {
            landParallaxVector = new Point(0, 0);
        }
        landParallaxVector.set(landParallaxRadiusVector.x * x, landParallaxRadiusVector.y * y);
        reflectParallaxDeep(this);
        onTransformChange.dispatch(null);
    }

    private static void reflectParallaxDeep(LandscapePart part) {
        if (part.isAttached) {
            part.reflectParallax();
            for (LandscapePart child : part.children) {
                reflectParallaxDeep(child);
            }
        }
    }

    public float findShinerOcclusion(float x, float y, float radius) {
        return doFindShinerOcclusion(x, y, radius);
    }

    protected float doFindShinerOcclusion(float x, float y, float radius) {
        return 0;
    }

    /** How opaque the land is at a point of the view, 0-1. */
    public float getLandPointAlpha(float x, float y) {
        return doGetLandPointAlpha(x, y);
    }

    protected float doGetLandPointAlpha(float x, float y) {
        return 1;
    }

    @Override
    protected void doInit() {
        // After the subclass's doInit too, so that a view with a sky of its own gets no second one.
        getLandscape().getOnInit().once(e -> {
            if (wantSky && skyPart == null) {
                skyPart = new ClassicSkyPart("sky");
                add(0, skyPart);
            }
        });
    }

    @Override
    protected Task doCreatePreloadTask() {
        return null;
    }

    /**
     * Fits the view in the viewport: the land container is scaled so that the whole view shows,
     * centred, its bottom on the viewport's bottom. The sky model covers the viewport's width down
     * to the horizon as it lies there, in vector units. A projector the landscape set is its own.
     */
    @Override
    protected void doLayout() {
        MpLandscape landscape = getLandscape();
        if (landscape.getViewportWidth() > 0) {
            float viewportWidth = landscape.getViewportWidth();
            float viewportHeight = landscape.getViewportHeight();
            if (!ownSize) {
                width = viewportWidth;
                height = viewportHeight;
            }
            float k = Math.min(viewportWidth / width, viewportHeight / height);
            DisplayObjectContainer land = landPart.getContainer();
            land.setScale(k);
            land.setX((viewportWidth - width * k) / 2);
            land.setY(viewportHeight - height * k);
            // The land's place from which parallax shifts it.
            landPart.setInitialLocation(land.getX(), land.getY());
            if (!hasProjector) {
                projector.setHorizonY(getSkyHorizonLevel());
                projector.setVanishingX(width / 2);
            }
            float s = vectorScale * k;
            float horizon = (land.getY() + getSkyHorizonLevel() * k) / s;
            getSkyModel().setSize(viewportWidth / s, horizon, s);
            getSkyModel().setHorizonY(horizon);
        }
    }

    @Override
    protected void doDispose() {
        if (skyModel != null) {
            skyModel.dispose();
        }
    }
}
