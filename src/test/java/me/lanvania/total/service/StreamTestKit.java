package me.lanvania.total.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test input for the recording and relay jobs: a media file made with Debian's ffmpeg, an HTTP
 * server that sends it on 127.0.0.1 at its own rate, ffmpeg put where the APK installs its native libraries, and a
 * MainService that gets the intents the app starts it with.
 */
public class StreamTestKit {
    public final File dir;
    public final HttpServer server;
    private final Map<String, Integer> seconds = new ConcurrentHashMap<>();
    public MainService service;
    private int startId;

    public StreamTestKit(File dir) throws Exception {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                // Sent at the stream's own rate, as a live source sends it.
                byte[] data = Files.readAllBytes(file.toPath());
                int step = data.length / seconds.getOrDefault(file.getName(), 1) / 10 + 1;
                try (OutputStream body = exchange.getResponseBody()) {
                    for (int at = 0; at < data.length; at += step) {
                        body.write(data, at, Math.min(step, data.length - at));
                        Thread.sleep(100);
                    }
                } catch (Exception ignored) {
                }
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** An H.264/AAC MPEG-TS file of the given length, served at the returned URL. */
    public String media(String name, int seconds) throws Exception {
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25", "-f", "lavfi",
                "-i", "sine", "-t", "" + seconds, "-c:v", "libx264", "-g", "25", "-c:a", "aac",
                "-f", "mpegts", new File(dir, name).getPath());
        this.seconds.put(name, seconds);
        return url(name);
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** The ffmpeg executable where FFmpeg runs it, as the APK's installer puts it. */
    private static void installFfmpeg(Context context) throws Exception {
        File lib = new File(context.getApplicationInfo().dataDir, "lib");
        lib.mkdirs();
        Files.deleteIfExists(new File(lib, "libffmpeg.0.so").toPath());
        Files.createSymbolicLink(new File(lib, "libffmpeg.0.so").toPath(), new File("/usr/bin/ffmpeg").toPath());
    }

    /** ffmpeg installed, and the app's MediaServer started on a free port of 127.0.0.1, for the relay jobs. */
    public static void startMediaServer(Context context) throws Exception {
        installFfmpeg(context);
        try (ServerSocket free = new ServerSocket(0)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("server_ip", "127.0.0.1").putString("server_port", "" + free.getLocalPort()).commit();
        }
        new MediaServer(context).start();
    }

    /** Runs the intents the app started MainService with, as the system would. */
    public void deliver(Context context) {
        for (Intent intent; (intent = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(MainService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** Runs the main looper and the started services until the condition holds (false after the timeout). */
    public boolean await(Context context, long seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            deliver(context);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The body of a GET (followed through redirects), or the response code when it is not 200. */
    public static CompletableFuture<String> get(String url) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() != 200) {
                    return "" + connection.getResponseCode();
                }
                try (InputStream in = connection.getInputStream()) {
                    return new String(in.readAllBytes(), "ISO-8859-1");
                }
            } catch (Exception e) {
                return e.toString();
            }
        });
    }

    /** The length in seconds that ffprobe reads from the file. */
    public static double duration(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()));
    }

    /** The first line that the command prints. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        process.waitFor();
        return output;
    }

    public void close() {
        server.stop(0);
    }
}
