/*
 * Runs when the ocean sprite tree load finishes. It logs whether the load succeeded and, unless
 * the load was cancelled, hands the loaded tree to the view's ocean life layer, which adds it to
 * the scene.
 */
package app.ocean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.Logger;
import rs.lib.mp.pixi.SpriteTree;
import rs.lib.mp.pixi.SpriteTreeLoadTask;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.TaskEvent;

final class WaterLoadCallback extends Lambda implements Function1 {
    final SpriteTreeLoadTask loadTask;
    final OceanLandscapeView landscapeView;
    final CompositeTask preloadTask;

    @Override
    public Object invoke(Object event) {
        this.onPreloadFinished((TaskEvent) event);
        return Unit.INSTANCE;
    }

    public final void onPreloadFinished(TaskEvent event) {
        Logger.log("ok=" + this.loadTask.isSuccess());
        // Only cancellation skips the hand-off. A load that ends uncancelled but without a tree
        // throws IllegalStateException here instead of leaving the layer empty.
        if (!this.loadTask.isCancelled()) {
            OceanLifeLayer lifeLayer = this.landscapeView.getOceanLifeLayer();
            SpriteTree spriteTree = this.loadTask.spriteTree;
            if (spriteTree == null) {
                throw new IllegalStateException("Required value was null.");
            }

            lifeLayer.setSpriteTree(spriteTree);
        }
    }

    WaterLoadCallback(SpriteTreeLoadTask loadTask, OceanLandscapeView landscapeView, CompositeTask preloadTask) {
        super(1);
        this.loadTask = loadTask;
        this.landscapeView = landscapeView;
        this.preloadTask = preloadTask;
    }
}
