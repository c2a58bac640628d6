package rs.lib.mp.json;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.task.BackgroundTask;

/**
 * Downloads a URL's text and parses it as JSON. A network or HTTP failure ends with an error; text that
 * is not JSON leaves the element null.
 */
public class JsonDownloadTask extends BackgroundTask {
    public final String url;
    private String jsonText;
    private JsonElement jsonElement;

    public JsonDownloadTask(String url) {
        this(url, false);
    }

    /** The flag is kept for callers that pass it. */
    public JsonDownloadTask(String url, boolean flag) {
        this.url = url;
    }

    @Override
    protected void doBackground() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                jsonText = readText(in);
            }
        } finally {
            connection.disconnect();
        }
        jsonElement = JsonHelper.parseElementOrNull(jsonText);
    }

    public String getJsonText() {
        return jsonText;
    }

    public JsonElement getJsonElement() {
        return jsonElement;
    }

    public JsonObject getJsonObject() {
        return jsonElement instanceof JsonObject ? (JsonObject) jsonElement : null;
    }
}
