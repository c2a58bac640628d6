package rs.android.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rs.lib.mp.task.BackgroundTask;

/**
 * Downloads one file over HTTP into a folder, under the last segment of its URI's path. The file
 * appears only when the whole body has arrived; an answer other than 200 ends the task with an error.
 */
public class DownloadTask extends BackgroundTask {
    private final String uri;
    private final File dir;
    private final File file;

    public DownloadTask(String uri, File dir) {
        this.uri = uri;
        this.dir = dir;
        String path = uriPath(uri);
        file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
        setName("DownloadTask, uri=" + uri);
    }

    private static String uriPath(String uri) {
        int q = uri.indexOf('?');
        return q == -1 ? uri : uri.substring(0, q);
    }

    public String getUri() {
        return uri;
    }

    public File getFile() {
        return file;
    }

    @Override
    protected void doBackground() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + ", uri=" + uri);
            }
            // Several downloads into one folder may make it at once: it is enough that it exists.
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("can't create " + dir);
            }
            File part = new File(dir, file.getName() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (isCancelled()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("can't write " + file);
            }
        } finally {
            connection.disconnect();
        }
    }
}
