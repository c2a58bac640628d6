/*
 * Listens to the mock showcase asset task's finish signal and posts the call to
 * handleMockShowcaseLoaded onto the main thread instead of running it during the signal dispatch.
 */
package yo.lib.model.landscape;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.Threads;
import rs.lib.mp.asset.AssetTextLoadTask;
import rs.lib.mp.event.Event;

final class MockShowcaseLoadedCallback extends Lambda<Unit> implements Function1<Event, Unit> {
	final AssetTextLoadTask mockTask;

	final LoadShowcaseTask loadTask;

	MockShowcaseLoadedCallback(AssetTextLoadTask assetTask, LoadShowcaseTask loadShowcaseTask) {
		super(1);
		this.mockTask = assetTask;
		this.loadTask = loadShowcaseTask;
	}

	@Override
	public Unit invoke(Event event) {
		final class HandleLoaded extends Lambda<Unit> implements Function0<Unit> {
			HandleLoaded() {
				super(0);
			}

			@Override
			public Unit invoke() {
				handle();
				return Unit.INSTANCE;
			}

			public final void handle() {
				loadTask.handleMockShowcaseLoaded(mockTask);
			}
		}

		// Returns at once; LoadShowcaseTask handles the asset later, when the main thread runs the
		// posted call.
		Threads.getMain().post(new HandleLoaded());
		return Unit.INSTANCE;
	}
}
