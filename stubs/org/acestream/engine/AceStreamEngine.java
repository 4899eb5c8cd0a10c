// Stand-in for the Ace Stream engine, the outside app whose HTTP API AceClient uses (the app's "acestream_engine"
// setting points at it). It joins no P2P network: /ace/getstream?format=json&id=ID opens a session for a content id
// (40 hex digits; any other id is answered with an error) and answers the session's stat, command and playback URLs;
// its statistics stay at prebuffering with no peers, and its command URL with method=stop ends it. It listens on
// 127.0.0.1 at a free port.
package org.acestream.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AceStreamEngine {
    private final HttpServer server;
    /** The ids of the open sessions. */
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public AceStreamEngine() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ace/getstream", exchange -> {
            String id = query(exchange, "id");
            if (id == null || !id.matches("[0-9a-fA-F]{40}")) {
                answer(exchange, "null", "\"invalid content id\"");
                return;
            }
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            String base = getUrl() + "/ace/";
            answer(exchange, "{\"playback_url\": \"" + base + "r/" + session + "\", \"stat_url\": \"" + base + "stat/" + session
                    + "\", \"command_url\": \"" + base + "cmd/" + session + "\"}", "null");
        });
        server.createContext("/ace/stat/", exchange -> {
            boolean open = sessions.contains(exchange.getRequestURI().getPath().substring("/ace/stat/".length()));
            answer(exchange, open ? "{\"status\": \"prebuf\", \"peers\": 0, \"progress\": 0}" : "null", open ? "null" : "\"unknown session\"");
        });
        server.createContext("/ace/cmd/", exchange -> {
            if ("stop".equals(query(exchange, "method"))) {
                sessions.remove(exchange.getRequestURI().getPath().substring("/ace/cmd/".length()));
            }
            answer(exchange, "\"ok\"", "null");
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, String response, String error) throws IOException {
        byte[] body = ("{\"response\": " + response + ", \"error\": " + error + "}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
