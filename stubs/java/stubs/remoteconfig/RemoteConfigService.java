// Stand-in for the cloud remote-config service (its client library): fetches the key/value set, one
// JSON object, from the URL in the system property "yo.remoteconfig.url" (the stand-in server's
// remoteconfig/values.json), keeps it as the fetched set, and makes it the active set on activate().
package stubs.remoteconfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class RemoteConfigService {
    public static final String URL_PROPERTY = "yo.remoteconfig.url";

    public interface FetchCallback {
        /** Called on a background thread; error is null on success. */
        void onComplete(Exception error);
    }

    private Map<String, String> fetched;
    private long fetchTimeMs;
    private Map<String, String> active = Collections.emptyMap();

    /** Fetches unless the fetched set is younger than cacheExpirationSec. */
    public void fetch(long cacheExpirationSec, FetchCallback callback) {
        new Thread(() -> {
            try {
                synchronized (this) {
                    if (fetched != null && System.currentTimeMillis() - fetchTimeMs < cacheExpirationSec * 1000) {
                        callback.onComplete(null);
                        return;
                    }
                }
                String url = System.getProperty(URL_PROPERTY);
                if (url == null) {
                    throw new IOException("remote config URL not set, system property " + URL_PROPERTY);
                }
                Map<String, String> values = parse(download(url));
                synchronized (this) {
                    fetched = values;
                    fetchTimeMs = System.currentTimeMillis();
                }
                callback.onComplete(null);
            } catch (Exception e) {
                callback.onComplete(e);
            }
        }, "remote-config-fetch").start();
    }

    /** Returns false when there was nothing new to activate. */
    public synchronized boolean activate() {
        if (fetched == null || fetched == active) {
            return false;
        }
        active = fetched;
        return true;
    }

    public synchronized String getValue(String key) {
        return active.get(key);
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Map<String, String> parse(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, String.valueOf(json.get(key)));
        }
        return values;
    }
}
