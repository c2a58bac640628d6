// Stand-in for the app's servers (showcase API, remote landscape files, remote config): a small HTTP
// server on 127.0.0.1 that serves files from stubs/data. A request for /a/b?x=1 is answered with the
// file stubs/data/a/b@x=1 when it exists, else with stubs/data/a/b; a missing file is a 404.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class StubServer {
    private static StubServer running;
    private final HttpServer server;
    public final File root;

    private StubServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            File file = new File(root, path);
            if (query != null && new File(root, path + "@" + query).isFile()) {
                file = new File(root, path + "@" + query);
            }
            if (!file.isFile() || path.contains("..")) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer(new File("stubs/data").getAbsoluteFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
