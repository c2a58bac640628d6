package rs.lib.mp.asset;

import java.io.InputStream;

import rs.lib.mp.AppContext;
import rs.lib.mp.task.BackgroundTask;

/**
 * Reads the text of an app asset, named {@code assets://dir/file}.
 */
public class AssetTextLoadTask extends BackgroundTask {
    private static final String SCHEME = "assets://";
    public final String path;
    private String text;

    public AssetTextLoadTask(String path) {
        this.path = path;
    }

    @Override
    protected void doBackground() throws Exception {
        // A path without the prefix is opened as given.
        String name = path.startsWith(SCHEME) ? path.substring(SCHEME.length()) : path;
        try (InputStream in = AppContext.getInstance().getContext().getAssets().open(name)) {
            text = readText(in);
        }
    }

    public String getText() {
        return text;
    }
}
