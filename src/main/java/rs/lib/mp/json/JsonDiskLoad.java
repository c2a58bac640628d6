package rs.lib.mp.json;

import kotlin.c0.d.q;
import kotlin.g_2;
import kotlin.h_2;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.e_2;
import kotlinx.serialization.json.j_2;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.RsError;
import rs.lib.mp.file.FileTextLoadTask;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;

/**
 * Composite task that reads a text file through a child loader and parses it into a JsonObject.
 * getJson returns that object after success.
 */
public class JsonDiskLoad extends CompositeTask {
    public static final Companion companion = new Companion(null);
    private final g_2 loader;
    private JsonObject json;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.c0.d.j_2 marker) {
            this();
        }
    }

    public JsonDiskLoad(String path) {
        super();
        q.f(path, "path");
        this.loader = h_2.a(new JsonDiskLoadLoader(path));
    }

    public final JsonObject getJson() {
        return this.json;
    }

    @Override
    protected void doInit() {
        // The callback is attached before the loader is added as a child.
        getLoader().onFinishCallback = new Task.Callback() {
            @Override
            public void onFinish(TaskEvent event) {
                q.f(event, "event");
                // An optional file that yielded no text finishes without parsing.
                if (access$loaderOf(JsonDiskLoad.this).isOptional() && access$loaderOf(JsonDiskLoad.this).getText() == null) {
                    return;
                }
                String text = access$loaderOf(JsonDiskLoad.this).getText();
                // A required file that produced no text throws rather than finishing with an
                // error.
                if (text == null) {
                    throw new IllegalStateException("Required value was null.".toString());
                }
                access$parseText(JsonDiskLoad.this, text);
            }
        };
        add(getLoader());
    }

    /**
     * Sets the loader's optional flag. When true, a missing text leaves json null and raises no
     * error.
     */
    public final void setAutoLoad(boolean z) {
        getLoader().setOptional(z);
    }

    private final FileTextLoadTask getLoader() {
        return (FileTextLoadTask) this.loader.getValue();
    }

    /**
     * Hook called with the parsed object before json is assigned, so getJson inside it still
     * returns the previous value.
     */
    protected void onParsed(JsonObject mpJson) {
        q.f(mpJson, "mpJson");
    }

    @Override
    public String toString() {
        return "JsonDiskLoad";
    }

    private final void parse(String text) {
        kotlinx.serialization.json.a json = j_2.b(null, JsonDiskLoadParseConfig.INSTANCE, 1, null);
        JsonObject token;
        // Empty text is reported as an error, not parsed as an empty object.
        if (q.b(text, "")) {
            errorFinishThreadSafe(new RsError("error", Translator.translate("Error")));
            return;
        }
        try {
            token = e_2.n(json.e(text));
        } catch (SerializationException se) {
            // Only serialization failures attach the raw text to the error report.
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

    public static final FileTextLoadTask access$loaderOf(JsonDiskLoad $this) {
        return $this.getLoader();
    }

    public static final void access$parseText(JsonDiskLoad $this, String str) {
        $this.parse(str);
    }
}
