/*
 * Listens to the version download's finish signal and hands the finished download task to
 * handleDownloadFinish. That method checks for cancellation and errors, then compares the version.
 */
package yo.lib.model.landscape;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.event.Event;
import rs.lib.mp.json.JsonDownloadTask;

final class VersionDownloadFinishCallback extends Lambda<Unit> implements Function1<Event, Unit> {
	final JsonDownloadTask downloadTask;

	final LoadShowcaseTask loadTask;

	VersionDownloadFinishCallback(JsonDownloadTask task, LoadShowcaseTask loadShowcaseTask) {
		super(1);
		this.downloadTask = task;
		this.loadTask = loadShowcaseTask;
	}

	@Override
	public Unit invoke(Event event) {
		// Runs synchronously inside the signal dispatch, with no thread hop.
		this.loadTask.handleDownloadFinish(this.downloadTask);
		return Unit.INSTANCE;
	}
}
