/*
 * Stand-in for the outside services of the browser (BrowserFragment, DynamicFragment, BrowserResultFragment),
 * one HTTP server on 127.0.0.1 (the JDK's HttpServer) that the settings "media_resolver", "block_list" and
 * "stats_server" point at:
 * - GET /yt?l=<page>: the media resolver; fetches the page and answers {title, thumbnail, formats: [{url, format}]}
 *   with the audio and video links of its href and src attributes, made absolute against the page;
 * - GET /blocklist: the block list; a JSON array of the host fragments the server was started with;
 * - POST /li: the stats endpoint; keeps each posted form (url, title, type) in hits;
 * - any other GET: a file of the pages folder, the web pages of a try.
 */
package example.browserservices;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserServices {
    private static final Pattern LINK = Pattern.compile("(?:href|src)\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern MEDIA = Pattern.compile("\\.(mp4|m4v|webm|mkv|avi|mov|flv|3gp|ts|mp3|m4a|aac|ogg|oga|wav|flac|m3u8|mpd)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMAGE = Pattern.compile("(?:poster|og:image\"\\s+content)\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final File pages;
    private final List<String> blocked;

    public BrowserServices(File pages, String... blocked) throws IOException {
        this.pages = pages;
        this.blocked = Arrays.asList(blocked);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // the resolver fetches pages, which may be this server's own
        server.setExecutor(threads);
        server.start();
    }

    /** The address of the server, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/yt")) {
                String page = query(exchange.getRequestURI().getRawQuery()).get("l");
                answer(exchange, 200, "application/json", resolve(page).toString());
            } else if (path.equals("/blocklist")) {
                JsonArray list = new JsonArray();
                for (String host : blocked) list.add(host);
                answer(exchange, 200, "application/json", list.toString());
            } else if (path.equals("/li") && exchange.getRequestMethod().equals("POST")) {
                hits.add(query(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                answer(exchange, 200, "text/plain", "ok");
            } else {
                File file = pages == null ? null : new File(pages, path);
                if (file == null || !file.isFile()) {
                    answer(exchange, 404, "text/plain", "not found");
                } else {
                    String type = path.endsWith(".html") ? "text/html" : "application/octet-stream";
                    answer(exchange, 200, type, Files.readAllBytes(file.toPath()));
                }
            }
        } catch (Exception e) {
            answer(exchange, 502, "text/plain", String.valueOf(e));
        }
    }

    /** Fetches the page and lists its media links as the resolver answers them. */
    private JsonObject resolve(String page) throws Exception {
        URLConnection connection = new URL(page).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        String html = new String(read(connection.getInputStream()), StandardCharsets.UTF_8);
        JsonObject result = new JsonObject();
        Matcher title = TITLE.matcher(html);
        result.addProperty("title", title.find() ? title.group(1).trim() : page);
        Matcher image = IMAGE.matcher(html);
        result.addProperty("thumbnail", image.find() ? URI.create(page).resolve(image.group(1)).toString() : "");
        Set<String> links = new LinkedHashSet<>();
        Matcher link = LINK.matcher(html);
        while (link.find()) {
            try {
                String url = URI.create(page).resolve(link.group(1).trim()).toString();
                String path = URI.create(url).getPath();
                if (path != null && MEDIA.matcher(path).find()) links.add(url);
            } catch (IllegalArgumentException e) {
                // not a link that a URI can hold
            }
        }
        JsonArray formats = new JsonArray();
        for (String url : links) {
            Matcher ext = MEDIA.matcher(URI.create(url).getPath());
            ext.find();
            JsonObject format = new JsonObject();
            format.addProperty("url", url);
            format.addProperty("format", ext.group(1).toLowerCase());
            formats.add(format);
        }
        result.add("formats", formats);
        return result;
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (text == null) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        answer(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
