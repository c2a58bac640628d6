/*
 * Builds the ocean sound load task for the ThreadTask in the view's preload. The task gets the
 * landscape context and the view's sound manager. It also gets a SoundLoadCallback holding both
 * the task and this factory, through which the callback reaches the view.
 */
package app.ocean;

import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskBuilder;

import yo.lib.gl.effects.water.real.OceanSoundController;

import yo.lib.mp.gl.landscape.context.LandscapeContext;

public final class SoundLoadTaskFactory implements TaskBuilder {
    final OceanLandscapeView landscapeView;
    final LandscapeContext context;

    @Override
    public Task build() {
        OceanSoundController.LoadTask task = new OceanSoundController.LoadTask(this.context, this.landscapeView.getSoundManager());
        task.setOnFinishCallbackFun(new SoundLoadCallback(task, this));
        return task;
    }

    SoundLoadTaskFactory(OceanLandscapeView landscapeView, LandscapeContext context) {
        this.landscapeView = landscapeView;
        this.context = context;
    }
}
