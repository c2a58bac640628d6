package rs.lib.mp.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import rs.lib.mp.RsError;
import rs.lib.mp.locale.Translator;
import rs.lib.mp.task.Task;

/**
 * Reads a file's text. A missing optional file finishes with no text and no error; a missing
 * required file, or one that cannot be read, finishes with an error.
 */
public class FileTextLoadTask extends Task {
    public final String path;
    private boolean optional;
    private String text;

    public FileTextLoadTask(String path) {
        this.path = path;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void doStart() {
        File file = new File(path);
        if (!file.exists()) {
            if (optional) {
                done();
            } else {
                errorFinish(new RsError("error", Translator.translate("Error"), "File not found: " + path));
            }
            return;
        }
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            errorFinish(new RsError("error", Translator.translate("Error"), e.getMessage()));
            return;
        }
        done();
    }
}
