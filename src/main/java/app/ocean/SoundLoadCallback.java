/*
 * Runs when the ocean sound load task finishes. On success it gives the loaded sound controller to
 * the view's water layer. It also passes the controller's water sound to the landscape, which then
 * plays it and sets its volume. A failed load changes nothing here.
 */
package app.ocean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.task.TaskEvent;

import yo.lib.gl.effects.water.real.OceanSoundController;
import yo.lib.gl.effects.water.real.WaterLayer;

final class SoundLoadCallback extends Lambda implements Function1 {
    final OceanSoundController.LoadTask task;
    final SoundLoadTaskFactory factory;

    public final void onSoundLoaded(TaskEvent event) {
        if (this.task.isSuccess()) {
            WaterLayer waterLayer = this.factory.landscapeView.getWaterLayer();
            OceanSoundController controller = this.task.getSoundController();
            waterLayer.setSoundController(controller);
            ((OceanLandscape) this.factory.landscapeView.getLandscape()).setWaterEffect(controller.getWater());
        }

    }

    @Override
    public Object invoke(Object event) {
        // Kotlin calls this one-argument invoke; it casts the event and always returns Unit.
        this.onSoundLoaded((TaskEvent) event);
        return Unit.INSTANCE;
    }

    SoundLoadCallback(OceanSoundController.LoadTask task, SoundLoadTaskFactory factory) {
        super(1);
        this.task = task;
        this.factory = factory;
    }
}
