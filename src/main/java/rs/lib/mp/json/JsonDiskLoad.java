/*
 * Loads a text file through a child task and parses its text into a JsonObject. The path goes to a
 * lazily created FileTextLoadTask. doInit hooks a finish callback on that task and adds it as a
 * child, so parsing runs once the text arrives. Empty text and parse errors end the task through
 * errorFinishThreadSafe. A parsed object goes to onParsed and is then kept for getJson.
 */
package rs.lib.mp.json;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonKt;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.RsError;
import rs.lib.mp.file.FileTextLoadTask;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;

public class JsonDiskLoad extends CompositeTask {
    public static final Companion companion = new Companion();
    /**
     * Creation is deferred until the first getLoader call, which builds it from the path.
     */
    private final Lazy<FileTextLoadTask> loader;
    /**
     * Stays null until parse succeeds.
     */
    private JsonObject json;

    public static final class Companion {
        private Companion() {
        }
    }

    public JsonDiskLoad(String path) {
        super();
        Intrinsics.checkNotNullParameter(path, "path");
        this.loader = LazyKt.lazy(new JsonDiskLoadLoader(path));
    }

    public final JsonObject getJson() {
        return this.json;
    }

    @Override
    protected void doInit() {
        // Runs when the child loader finishes; a required file with null text throws
        // IllegalStateException here instead of finishing with an RsError.
        getLoader().onFinishCallback = new Task.Callback() {
            @Override
            public void onFinish(TaskEvent event) {
                Intrinsics.checkNotNullParameter(event, "event");
                // An optional file that yielded no text finishes without parsing.
                if (getLoader().isOptional() && getLoader().getText() == null) {
                    return;
                }
                String text = getLoader().getText();
                if (text == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                parse(text);
            }
        };
        add(getLoader());
    }

    /**
     * Sets the loader's optional flag; when true, null text ends the callback without parsing. The
     * callback reads the flag at finish time, so set it before loading completes.
     */
    public final void setAutoLoad(boolean z) {
        getLoader().setOptional(z);
    }

    private final FileTextLoadTask getLoader() {
        return this.loader.getValue();
    }

    /**
     * Hook for subclasses; it runs before the json field is assigned, so getJson inside it still
     * returns the earlier value, null on a first load.
     */
    protected void onParsed(JsonObject mpJson) {
        Intrinsics.checkNotNullParameter(mpJson, "mpJson");
    }

    @Override
    public String toString() {
        return "JsonDiskLoad";
    }

    private final void parse(String text) {
        // A fresh Json with default settings is built for each parse.
        Json json = JsonKt.Json(Json.Default, JsonDiskLoadParseConfig.INSTANCE);
        JsonObject token;
        // Empty text is reported as an error instead of being treated as an empty object, and no
        // parse is attempted.
        if (Intrinsics.areEqual(text, "")) {
            errorFinishThreadSafe(new RsError("error", Translator.translate("Error")));
            return;
        }
        try {
            token = JsonElementKt.getJsonObject(json.parseToJsonElement(text));
        } catch (SerializationException se) {
            // Only the syntax-error path attaches the text to the error report.
            ErrorReporter.Companion.setParam("text", text);
            ErrorReporter.Companion.logException(se);
            errorFinishThreadSafe(new RsError("error", Translator.translate("Error"), se.getMessage()));
            return;
        } catch (IllegalStateException ise) {
            ErrorReporter.Companion.logException(ise);
            errorFinishThreadSafe(new RsError("error", Translator.translate("Error"), ise.getMessage()));
            return;
        }
        onParsed(token);
        this.json = token;
    }
}
