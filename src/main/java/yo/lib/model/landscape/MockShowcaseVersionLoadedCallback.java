/*
 * Listens to the mock asset task's finish signal in the version-check path and posts
 * handleMockShowcaseVersionLoaded to the main thread, rather than running it inside the signal
 * dispatch.
 */
package yo.lib.model.landscape;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.Threads;
import rs.lib.mp.asset.AssetTextLoadTask;
import rs.lib.mp.event.Event;

final class MockShowcaseVersionLoadedCallback extends Lambda<Unit> implements Function1<Event, Unit> {
	final AssetTextLoadTask mockTask;

	final LoadShowcaseTask loadTask;

	MockShowcaseVersionLoadedCallback(AssetTextLoadTask assetTask, LoadShowcaseTask loadShowcaseTask) {
		super(1);
		this.mockTask = assetTask;
		this.loadTask = loadShowcaseTask;
	}

	@Override
	public Unit invoke(Event event) {
		final class HandleVersionLoaded extends Lambda<Unit> implements Function0<Unit> {
			HandleVersionLoaded() {
				super(0);
			}

			@Override
			public Unit invoke() {
				handle();
				return Unit.INSTANCE;
			}

			public final void handle() {
				loadTask.handleMockShowcaseVersionLoaded(mockTask);
			}
		}

		// Returns at once; the version comparison happens later, when the main thread runs the
		// posted call.
		Threads.getMain().post(new HandleVersionLoaded());
		return Unit.INSTANCE;
	}
}
