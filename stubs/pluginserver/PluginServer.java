package pluginserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Stands for the plugin catalogue host (plugin_repo, e.g. /list/plugins.json and the plugin zips it names) and the
 * patch server (patch-server, "?file=NAME&ver=N"): an HTTP server on 127.0.0.1 on a free port serving the files of
 * one folder, by path, or by the "file" parameter of the query when there is one. A missing file is a 404.
 */
public class PluginServer {
    private final HttpServer server;
    private final File root;

    public PluginServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String name = exchange.getRequestURI().getPath();
            if (query != null) {
                for (String pair : query.split("&")) {
                    if (pair.startsWith("file=")) name = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            File file = new File(root, name);
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", type(name));
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        server.start();
    }

    private static String type(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".js")) return "application/javascript";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    /** The server's address, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
