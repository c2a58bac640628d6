/*
 * Brings the shared showcase model up to date by running child steps inside this composite task.
 * The sequence is: wait for any unfinished repository write, read the cached showcase, then either
 * download the full showcase or only the server's version timestamp. When the server version
 * differs from the local one, the full showcase is downloaded; when it matches, only the check
 * time is stamped. Each change to the model sets isSaveRequired, and doFinish then starts an
 * asynchronous write of the repository passed in. A static flag set in doInit and cleared in
 * doFinish makes a second instance's doInit throw while one is running.
 */
package yo.lib.model.landscape;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import rs.lib.mp.DebugSettings;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.Logger;
import rs.lib.mp.RsError;
import rs.lib.mp.asset.AssetTextLoadTask;
import rs.lib.mp.event.Event;
import rs.lib.mp.json.JsonDownloadTask;
import rs.lib.mp.json.JsonHelper;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.thread.ThreadChecker;

import yo.lib.model.landscape.api.showcase.model.ServerShowcaseModel;
import yo.lib.model.landscape.api.showcase.model.ServerShowcaseVersionModel;
import yo.lib.model.landscape.api.showcase.model.ShowcaseModel;
import yo.lib.model.repository.YoRepository;

public final class LoadShowcaseTask extends CompositeTask {
	public static final String LOG_TAG = "LoadShowcaseTask";
	/**
	 * Static, so it is shared by every instance: true from doInit until doFinish of the running
	 * task.
	 */
	private static boolean ourAssertIsRunning;
	public static int ourInstallVersionCode;
	public static int ourShowcaseIntroductionVersionCode;

	private final LandscapeShowcaseRepository repository;
	/**
	 * When true, afterRead asks for the server version even if the model's check has not timed out
	 * yet.
	 */
	private boolean forceVersionCheck;
	public static final Companion Companion = new Companion();
	/**
	 * Taken from DebugSettings when the task is created; both downloads use the bundled asset only
	 * when this and DebugSettings.isDebug are both true.
	 */
	private boolean isUsingMockShowcase = DebugSettings.isUsingMockShowcase;
	/**
	 * Set whenever the model's content or check time is changed; if it stays false, doFinish
	 * writes nothing.
	 */
	private boolean isSaveRequired;

	public LoadShowcaseTask(LandscapeShowcaseRepository landscapeShowcaseRepository) {
		this.repository = landscapeShowcaseRepository;
	}

	/**
	 * Replaces the model's content with both the raw JSON text and its parsed form, then stamps
	 * the check time so the next run does not check again before the timeout.
	 */
	private final void afterDownload(ShowcaseResponseWrapper showcaseResponseWrapper) {
		ThreadChecker.check();
		ShowcaseModel showcaseModel = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel();
		showcaseModel.updateWithServerJson(showcaseResponseWrapper.getJson(), showcaseResponseWrapper.getServerShowcase());
		showcaseModel.setVersionCheckTimestamp(System.currentTimeMillis());
		isSaveRequired = true;
	}

	/**
	 * There are three cases: nothing loaded adds a full download; loaded but timed out or forced
	 * adds a version-only request; otherwise no child is added, so the task can finish with no
	 * network work and no write.
	 */
	private final void afterRead() {
		ThreadChecker.check();
		ShowcaseModel showcaseModel = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel();
		if (!showcaseModel.isLoaded()) {
			downloadShowcase();
		} else if (showcaseModel.isVersionCheckTimedOut() || forceVersionCheck) {
			downloadShowcaseTimestamp();
		}
	}

	/**
	 * Compares plain version strings: a server value "B" against a local "A" adds a full download,
	 * whose afterDownload stamps the time later; equal values stamp the time here.
	 */
	private final void afterVersionDownload(String serverVersion) {
		ThreadChecker.check();
		ShowcaseModel showcaseModel = YoRepository.INSTANCE.getShowcaseRepository().getShowcaseModel();
		Logger.info(LOG_TAG, "afterVersionDownload: server=" + serverVersion + ", local=" + showcaseModel.getServerModel().getVersionTimestamp());
		if (!Intrinsics.areEqual(serverVersion, showcaseModel.getServerModel().getVersionTimestamp())) {
			downloadShowcase();
			return;
		}
		showcaseModel.setVersionCheckTimestamp(System.currentTimeMillis());
		isSaveRequired = true;
	}

	/**
	 * Builds the child task but does not add it; downloadShowcase does that.
	 */
	private final Task createShowcaseDownloadTask() {
		// In debug builds the showcase may come from a bundled asset instead of the server
		if (isUsingMockShowcase && DebugSettings.isDebug) {
			AssetTextLoadTask assetTask = new AssetTextLoadTask("assets://showcase/showcase.json");
			assetTask.onFinishSignal.add(new MockShowcaseLoadedCallback(assetTask, this));
			return assetTask;
		}
		final JsonDownloadTask task = new JsonDownloadTask(Companion.buildShowcaseUrl(), true);
		task.onFinishCallback = new Task.Callback() {
			@Override // rs.lib.mp.task.Task.Callback
			public void onFinish(TaskEvent event) {
				// A cancelled download ends here, with no error and no change to the model.
				if (task.isCancelled()) {
					return;
				}
				JsonObject jsonObject = task.getJsonObject();
				boolean isFailed = task.getError() != null || jsonObject == null;
				Logger.info(LoadShowcaseTask.LOG_TAG, "showcaseDownload: success=" + (!isFailed));
				if (isFailed) {
					JsonElement element = task.getJsonElement();
					// A null element means nothing was parsed, so it goes unreported; only a reply
					// that parsed to a non-object, such as an array, is reported along with its
					// text.
					if (element != null && !(element instanceof JsonObject)) {
						ErrorReporter.Companion reporter = ErrorReporter.Companion;
						reporter.putValue("json", task.getJsonText());
						reporter.reportException(new IllegalStateException("Invalid json response"));
					}
					// Failure ends the whole composite, so no later step runs and isSaveRequired
					// keeps its current value.
					LoadShowcaseTask.this.errorFinish(new RsError("showcaseDownloadError", Translator.translate("Error")));
					return;
				}
				ServerShowcaseModel.Companion companion = ServerShowcaseModel.Companion;
				if (jsonObject != null) {
					ServerShowcaseModel serverShowcase = companion.fromJson(jsonObject);
					String json = task.getJsonText();
					if (json != null) {
						ShowcaseResponseWrapper showcaseResponseWrapper = new ShowcaseResponseWrapper(json, serverShowcase);
						LoadShowcaseTask.this.afterDownload(showcaseResponseWrapper);
						return;
					}
					throw new IllegalStateException("Required value was null.");
				}
				throw new IllegalStateException("Required value was null.");
			}
		};
		return task;
	}

	private final void downloadShowcase() {
		ThreadChecker.check();
		add(createShowcaseDownloadTask());
	}

	/**
	 * In the mock path the full showcase asset is read, and only its version timestamp is used.
	 */
	private final void downloadShowcaseTimestamp() {
		Logger.info(LOG_TAG, "downloadVersion");
		ThreadChecker.check();
		String buildCheckVersionUrl = Companion.buildCheckVersionUrl();
		Task task;
		if (isUsingMockShowcase && DebugSettings.isDebug) {
			AssetTextLoadTask assetTask = new AssetTextLoadTask("assets://showcase/showcase.json");
			task = assetTask;
			task.onFinishSignal.add(new MockShowcaseVersionLoadedCallback(assetTask, this));
		} else {
			JsonDownloadTask downloadTask = new JsonDownloadTask(buildCheckVersionUrl);
			downloadTask.onFinishSignal.add(new VersionDownloadFinishCallback(downloadTask, this));
			task = downloadTask;
		}
		add(task, true);
	}

	/**
	 * Follows the same success and failure rules as the showcase download callback, but reports
	 * versionUpdateError; a reply without a version timestamp throws.
	 */
	final void handleDownloadFinish(JsonDownloadTask task) {
		if (task.isCancelled()) {
			return;
		}
		JsonObject jsonObject = task.getJsonObject();
		boolean isFailed = task.getError() != null || jsonObject == null;
		Logger.info(LOG_TAG, "downloadVersion: success=" + (!isFailed));
		if (isFailed) {
			JsonElement element = task.getJsonElement();
			if (element != null && !(element instanceof JsonObject)) {
				ErrorReporter.Companion reporter = ErrorReporter.Companion;
				reporter.putValue("json", task.getJsonText());
				reporter.reportException(new IllegalStateException("Invalid json response"));
			}
			errorFinish(new RsError("versionUpdateError", Translator.translate("Error")));
			return;
		}
		ServerShowcaseVersionModel.Companion companion = ServerShowcaseVersionModel.Companion;
		if (jsonObject != null) {
			String versionTimestamp = companion.fromJson(jsonObject).getVersionTimestamp();
			if (versionTimestamp != null) {
				afterVersionDownload(versionTimestamp);
				return;
			}
			throw new IllegalStateException("Required value was null.");
		}
		throw new IllegalStateException("Required value was null.");
	}

	/**
	 * If the asset text is null, nothing is called, so the model stays as it was.
	 */
	final void handleMockShowcaseLoaded(AssetTextLoadTask assetTask) {
		String text = assetTask.getText();
		if (text != null) {
			JsonElement parseElement = JsonHelper.parseElement(text);
			ServerShowcaseModel fromJson = ServerShowcaseModel.Companion.fromJson(parseElement);
			String json = assetTask.getText();
			if (json != null) {
				afterDownload(new ShowcaseResponseWrapper(json, fromJson));
			} else {
				throw new IllegalStateException("Required value was null.");
			}
		}
	}

	final void handleMockShowcaseVersionLoaded(AssetTextLoadTask assetTask) {
		String text = assetTask.getText();
		if (text != null) {
			JsonElement parseElement = JsonHelper.parseElement(text);
			ServerShowcaseVersionModel fromJson = ServerShowcaseVersionModel.Companion.fromJson(parseElement);
			String versionTimestamp = fromJson.getVersionTimestamp();
			if (versionTimestamp != null) {
				afterVersionDownload(versionTimestamp);
			} else {
				throw new IllegalStateException("Required value was null.");
			}
		}
	}

	/**
	 * A model loaded earlier in the process skips the cache read; otherwise afterRead runs when
	 * the read task's finish signal fires, whatever the read's outcome.
	 */
	final void read() {
		YoRepository yoRepository = YoRepository.INSTANCE;
		if (yoRepository.getShowcaseRepository().getShowcaseModel().isLoaded()) {
			Logger.info(LOG_TAG, "read: model already loaded from cache");
			afterRead();
			return;
		}
		Task createReadShowcaseTask = yoRepository.getShowcaseRepository().createReadShowcaseTask();
		final class ReadFinished extends Lambda<Unit> implements Function1<Event, Unit> {
			ReadFinished() {
				super(1);
			}

			@Override
			public Unit invoke(Event event) {
				LoadShowcaseTask.this.afterRead();
				return Unit.INSTANCE;
			}
		}
		createReadShowcaseTask.onFinishSignal.add(new ReadFinished());
		add(createReadShowcaseTask);
	}

	@Override // rs.lib.mp.task.CompositeTask
	protected void doFinish(TaskEvent e) {
		ourAssertIsRunning = false;
		if (isSaveRequired) {
			repository.writeAsync();
		}
		super.doFinish(e);
	}

	@Override // rs.lib.mp.task.CompositeTask
	protected void doInit() {
		ThreadChecker.check();
		Logger.info(LOG_TAG, "RequestShowcaseTask.doInit(): forced=" + forceVersionCheck);
		if (!ourAssertIsRunning) {
			ourAssertIsRunning = true;
			// A write of the last run that still goes on is waited for before the cache is read.
			Task writeTask = repository.getWriteTask();
			if (writeTask != null && !writeTask.isFinished()) {
				writeTask.onFinishCallback = new ReadAfterFinishListener(this);
				add(writeTask);
				return;
			}
			read();
			return;
		}
		// Reached when doInit runs while the static flag is still set.
		throw new IllegalStateException("Already running");
	}

	public final boolean getForceVersionCheck() {
		return forceVersionCheck;
	}

	public final void setForceVersionCheck(boolean forceVersionCheck) {
		this.forceVersionCheck = forceVersionCheck;
	}

	public static final class Companion {
		private Companion() {
		}

		/**
		 * For a server URL S, this gives S + "/api/showcase?version_only=true"; buildShowcaseUrl
		 * gives the same address without the query.
		 */
		public final String buildCheckVersionUrl() {
			return new StringBuilder(YoRepository.getServerUrl()).append("/api/showcase").append("?version_only=true").toString();
		}

		public final String buildShowcaseUrl() {
			return new StringBuilder(YoRepository.getServerUrl()).append("/api/showcase").toString();
		}
	}

}
