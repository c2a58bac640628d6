package rs.lib.mp.json;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import rs.lib.mp.file.FileTextLoadTask;

/**
 * Lazy initializer of JsonDiskLoad's loader: the text load task of the file at path.
 */
final class JsonDiskLoadLoader extends Lambda<FileTextLoadTask> implements Function0<FileTextLoadTask> {
    private final String path;

    JsonDiskLoadLoader(String path) {
        super(0);
        this.path = path;
    }

    @Override
    public FileTextLoadTask invoke() {
        return new FileTextLoadTask(path);
    }
}
