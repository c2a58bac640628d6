/*
 * Installed by doInit as the pending write task's finish callback, so the cached showcase is read
 * only after that write completes.
 */
package yo.lib.model.landscape;

import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;

public final class ReadAfterFinishListener implements Task.Callback {
	final LoadShowcaseTask loadTask;

	ReadAfterFinishListener(LoadShowcaseTask loadShowcaseTask) {
		this.loadTask = loadShowcaseTask;
	}

	@Override // rs.lib.mp.task.Task.Callback
	public void onFinish(TaskEvent event) {
		this.loadTask.read();
	}
}
