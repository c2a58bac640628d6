/*
 * Keeps the showcase model and caches it in showcase.json in the app's files folder, the one path
 * getFile gives both directions. createReadShowcaseTask returns an unstarted optional file-load
 * task that fills the model when it finishes. writeAsync turns the model into JSON text on the
 * calling thread, then writes that text on a started background task and keeps it as writeTask.
 */
package yo.lib.model.landscape;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.AppContext;
import rs.lib.mp.file.FileTextLoadTask;
import rs.lib.mp.json.JsonHelper;
import rs.lib.mp.task.BackgroundTask;
import rs.lib.mp.task.Task;
import yo.lib.model.landscape.api.showcase.model.ServerShowcaseModel;
import yo.lib.model.landscape.api.showcase.model.ShowcaseModel;

/**
 * Keeps the showcase model and its cache, {@code showcase.json} in the app's files:
 * {"versionCheckTimestamp": millis, "showcase": {the server's showcase}}.
 */
public final class LandscapeShowcaseRepository {
    private final ShowcaseModel showcaseModel = new ShowcaseModel();
    private Task writeTask;

    public ShowcaseModel getShowcaseModel() {
        return showcaseModel;
    }

    /** The last write, while it runs or after. */
    public Task getWriteTask() {
        return writeTask;
    }

    public File getFile() {
        return new File(AppContext.getInstance().getContext().getFilesDir(), "showcase.json");
    }

    /** Reads the cache into the model; a missing cache leaves the model unloaded. */
    public Task createReadShowcaseTask() {
        final FileTextLoadTask task = new FileTextLoadTask(getFile().getPath());
        task.setOptional(true);
        // Text that does not parse to an object, or has no "showcase" object, leaves the model as
        // it was. Otherwise the model takes the showcase's JSON text and parsed form first, then
        // the saved check time, 0 when that key is absent.
        task.onFinishCallback = event -> {
            JsonObject json = JsonHelper.parseObjectOrNull(task.getText());
            JsonObject showcase = json != null ? JsonHelper.getObject(json, "showcase") : null;
            if (showcase == null) {
                return;
            }
            showcaseModel.updateWithServerJson(JsonHelper.toJsonString(showcase), ServerShowcaseModel.Companion.fromJson(showcase));
            showcaseModel.setVersionCheckTimestamp(JsonHelper.getLongOr(json, "versionCheckTimestamp", 0));
        };
        return task;
    }

    /** Writes the model to the cache on a worker thread. */
    public Task writeAsync() {
        // The text is built before the task exists, so the worker writes a fixed snapshot and
        // later model changes miss this write; the linked map keeps versionCheckTimestamp first in
        // the file.
        Map<String, JsonElement> map = new LinkedHashMap<>();
        JsonHelper.putLong(map, "versionCheckTimestamp", showcaseModel.getVersionCheckTimestamp());
        JsonHelper.putObject(map, "showcase", JsonHelper.parseObjectOrNull(showcaseModel.getJson()));
        final String text = JsonHelper.toJsonString(new JsonObject(map));
        final File file = getFile();
        // Each call replaces writeTask with a new task; an earlier write still running is left to
        // finish on its own.
        writeTask = new BackgroundTask() {
            @Override
            protected void doBackground() throws Exception {
                Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            }
        };
        writeTask.start();
        return writeTask;
    }
}
