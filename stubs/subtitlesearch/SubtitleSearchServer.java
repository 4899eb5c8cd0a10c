package subtitlesearch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for the subtitle search server of the "server_host" setting: an HTTP server on 127.0.0.1 (a free port)
 * that searches the subtitle files added to it. GET /ost?query&tag&imdbid&moviehash&moviebytesize&lang matches each of
 * query, imdbid, moviehash and lang that is given (the movie name within the query or the query within it, the IMDb
 * id with or without "tt", the movie hash, one of the comma-separated language codes) and answers {"data":[{SubFileName, LanguageName,
 * SubDownloadLink, SubEncoding}]}; with no query, IMDb id or hash it answers 400 with an empty "data". Each file is
 * served at its download link, which ends in the file's name.
 */
public class SubtitleSearchServer {
    private final HttpServer server;
    private final List<String[]> subtitles = new CopyOnWriteArrayList<>();

    public SubtitleSearchServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ost", this::search);
        server.createContext("/download/", this::download);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Offers a subtitle file of a movie in a language (code as the app sends it, e.g. "eng", and its name). */
    public void add(File file, String movie, String imdbId, String movieHash, String language, String languageName, String encoding) {
        subtitles.add(new String[]{file.getPath(), movie.toLowerCase(), imdbId, movieHash, language, languageName, encoding});
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String query = q.getOrDefault("query", "").trim().toLowerCase();
        String imdbId = q.getOrDefault("imdbid", "").replaceFirst("^tt", "");
        String hash = q.getOrDefault("moviehash", "");
        List<String> languages = Arrays.asList(q.getOrDefault("lang", "").split(","));
        JsonArray data = new JsonArray();
        for (int i = 0; i < subtitles.size(); i++) {
            String[] s = subtitles.get(i);
            if ((!query.isEmpty() && !query.contains(s[1]) && !s[1].contains(query)) || (!imdbId.isEmpty() && !imdbId.equals(s[2]))
                    || (!hash.isEmpty() && !hash.equalsIgnoreCase(s[3])) || (!languages.contains("") && !languages.contains(s[4])))
                continue;
            JsonObject found = new JsonObject();
            String name = new File(s[0]).getName();
            found.addProperty("SubFileName", name);
            found.addProperty("LanguageName", s[5]);
            found.addProperty("SubDownloadLink", getUrl() + "/download/" + i + "/" + name);
            found.addProperty("SubEncoding", s[6]);
            data.add(found);
        }
        boolean criteria = !query.isEmpty() || !imdbId.isEmpty() || !hash.isEmpty();
        JsonObject answer = new JsonObject();
        answer.addProperty("status", criteria ? "200 OK" : "400 No search criteria");
        answer.add("data", criteria ? data : new JsonArray());
        send(exchange, criteria ? 200 : 400, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        int index = Integer.parseInt(path[2]);
        if (index < subtitles.size()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(new File(subtitles.get(index)[0]).toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
