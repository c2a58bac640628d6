/*
 * Runs the ocean scene's view. doInit makes the water layer and the ocean life layer, and
 * doCreatePreloadTask loads the sound, the sprite tree and the water assets in one composite task.
 * doAfterAttach sets the water up against the screen texture and adds both layers to the land
 * container, and doDispose releases them. The layer getters and most methods throw an
 * UninitializedPropertyAccessException when doInit has not run, so doInit must come first. Loaded
 * sound and sprites reach other objects only through the finish callbacks attached here.
 */
package app.ocean;

import android.os.Build;

import rs.lib.Projector;
import engine.gl.task.TimeoutTask;
import rs.lib.gl.ScreenTextureObject;

import kotlin.jvm.internal.Intrinsics;

import rs.lib.mp.RsLib;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.pixi.SpriteTreeLoadTask;
import rs.lib.mp.renderer.PixiRenderer;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.ThreadTask;
import rs.lib.mp.thread.ThreadController;

import yo.lib.gl.effects.water.real.WaterLayer;
import yo.lib.gl.effects.water.real.WaterLayerLoadTask;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeView;

import yo.lib.mp.gl.landscape.context.LandscapeContext;

public final class OceanLandscapeView extends LandscapeView {
    public WaterLayer waterLayer;
    public OceanLifeLayer oceanLifeLayer;

    public OceanLandscapeView(Landscape landscape) {
        super(landscape);
    }

    /**
     * Throws instead of returning null when doInit has not yet created the layer.
     */
    public final OceanLifeLayer getOceanLifeLayer() {
        OceanLifeLayer layer = this.oceanLifeLayer;
        if (layer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("oceanLifeLayer");
        }

        return layer;
    }

    public final WaterLayer getWaterLayer() {
        WaterLayer layer = this.waterLayer;
        if (layer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("waterLayer");
        }

        return layer;
    }

    @Override
    protected void doAfterAttach() {
        super.doAfterAttach();
        // The water layer needs the screen texture, so attaching without one fails with
        // IllegalStateException.
        ScreenTextureObject screenTexture = this.getScreenTextureObject();
        if (screenTexture == null) {
            throw new IllegalStateException("Required value was null.");
        } else {
            WaterLayer layer = this.waterLayer;
            if (layer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("waterLayer");
            }

            layer.setScreenTextureObject(screenTexture);
            layer.setX(0.0F);
            layer.setY(0.0F);
            layer.setSize(this.getWidth(), this.getHeight());
            boolean fullEffects;
            // Full effects need Android API level 24 or higher. Below that only local foam stays
            // on, and deep water is off on every device.
            if (Build.VERSION.SDK_INT >= 24) {
                fullEffects = true;
            } else {
                fullEffects = false;
            }

            layer.setShowSSS(fullEffects);
            layer.setShowBeach(fullEffects);
            layer.setShowDeepWater(false);
            layer.setShowLocalFoam(true);
            layer.setShowGlobalFoam(fullEffects);
            layer.setShowFoamShadow(fullEffects);
            boolean glVersionSupported;
            if (this.getRenderer().getGlVersion() >= 3) {
                glVersionSupported = true;
            } else {
                glVersionSupported = false;
            }

            // Interactive water needs both full effects and a renderer reporting GL version 3 or
            // higher.
            layer.setShowInteractiveWater(glVersionSupported & fullEffects);
            this.landPart.getContainer().addChild(layer);
            OceanLifeLayer lifeLayer = this.oceanLifeLayer;
            if (lifeLayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("oceanLifeLayer");
            }

            this.landPart.getContainer().addChild(lifeLayer);
        }
    }

    @Override
    protected Task doCreatePreloadTask() {
        CompositeTask preloadTask = new CompositeTask();
        preloadTask.setName("OceanLand.preloadTask");
        LandscapeContext context = this.getContext();
        ThreadController threadController = RsLib.getThreadController();
        SoundLoadTaskFactory soundTaskFactory = new SoundLoadTaskFactory(this, context);
        // The sound load runs as a ThreadTask on the library's thread controller; the factory
        // builds the real load task and wires its callback.
        preloadTask.add(new ThreadTask(threadController, soundTaskFactory));
        PixiRenderer renderer = this.getRenderer();
        String path = this.getInfo().getLandscapeInfo().getLocalPath();
        // The sprite tree is read from the landscape's local path plus "/ocean_collection", and
        // its finish callback hands the tree to the life layer.
        path = path + "/ocean_collection";
        SpriteTreeLoadTask spriteTreeTask = new SpriteTreeLoadTask(renderer, path, 4);
        spriteTreeTask.setOnFinishCallbackFun(new WaterLoadCallback(spriteTreeTask, this, preloadTask));
        preloadTask.add(spriteTreeTask);
        WaterLayer layer = this.waterLayer;
        if (layer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("waterLayer");
        }

        preloadTask.add(new WaterLayerLoadTask(layer));
        // The whole preload is wrapped in a TimeoutTask with a limit of 2000.
        return new TimeoutTask(2000L, preloadTask);
    }

    @Override
    protected void doDispose() {
        // Both layers are disposed; a view whose doInit never ran throws here, on the first layer.
        DisplayObject layer = this.waterLayer;
        if (layer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("waterLayer");
        }

        layer.dispose();
        Container lifeLayer = this.oceanLifeLayer;
        if (lifeLayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("oceanLifeLayer");
        }

        lifeLayer.dispose();
    }

    @Override
    protected void doLayout() {
        super.doLayout();
        // The water, and so its hit rect for touches, keeps the view's size.
        this.getWaterLayer().setSize(this.getWidth(), this.getHeight());
    }

    // Samples 8 points on a circle around the shiner and returns the share of them
    // lying at or above the global horizon level.
    @Override
    protected float doFindShinerOcclusion(float x, float y, float radius) {
        int i = 0;
        float horizonLevel = this.getGlobalHorizonLevel();
        // With 8 samples the step is 2π/8 = π/4, so points sit every 45 degrees, starting at
        // offset (0, radius) from the centre.
        float sampleCount = 8;
        float belowCount = 0.0F;

        float angleStep;
        for (angleStep = 1.0F / sampleCount * (float) Math.PI * 2.0F; i < 8; ++i) {
            Point point = this.tempPoint;
            double angle = i * angleStep;
            point.x = x + (float) Math.sin(angle) * radius;
            this.tempPoint.y = y + (float) Math.cos(angle) * radius;
            float below;
            if (this.tempPoint.y > horizonLevel) {
                below = 1.0F;
            } else {
                below = 0.0F;
            }

            belowCount += below;
        }

        // For example, if 3 of the 8 points have y greater than the horizon level, the result is 1
        // - 3/8 = 0.625.
        return 1.0F - belowCount / sampleCount;
    }

    @Override
    protected void doInit() {
        super.doInit();
        // The view gets its own Projector spanning distances 0 to 100 before the layers are
        // created.
        this.setProjector(new Projector());
        this.getProjector().setMaxDistance(100.0F);
        this.getProjector().setMinDistance(0.0F);
        this.waterLayer = new WaterLayer(this.getView());
        this.oceanLifeLayer = new OceanLifeLayer(this.getView());
    }
}
