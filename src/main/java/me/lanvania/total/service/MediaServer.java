package me.lanvania.total.service;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.Rtmp;

/**
 * The app's local HTTP server, on the "server_port" setting (default 8089). It serves local files
 * at /file/&lt;path&gt; and the content URIs that it has handed out at /content?uri=, relays
 * Sopcast channels at /sop/&lt;sop url&gt; and Ace Stream content at /ace/PID=&lt;id&gt; through
 * sessions kept as MainService workers under the xid query parameter, and at /p?url= turns a
 * stream into HLS with a Streamer and redirects to its playlist. URLs for other devices use the "server_ip" setting,
 * by default the Wi-Fi address; the relay URLs for this device use the loopback address.
 */
public class MediaServer {
    private static final String TAG = "Total/MediaServer";

    private final Context context;
    private final AsyncHttpServer server = new AsyncHttpServer();

    public MediaServer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static boolean isAcestream(String url) {
        return url.startsWith("acestream://");
    }

    public static boolean isSopcast(String url) {
        return url.startsWith("sop://");
    }

    private static String getBaseUrl(Context context, boolean wifi) {
        String host = wifi ? PreferenceManager.getDefaultSharedPreferences(context).getString("server_ip", Util.getWifiIP(context)) : "127.0.0.1";
        return "http://" + host + ":" + PreferenceManager.getDefaultSharedPreferences(context).getString("server_port", "8089");
    }

    /** The content URIs that getWifiUrl has handed out: /content serves these alone. */
    private static final Set<String> sharedContent = Collections.synchronizedSet(new HashSet<String>());

    /**
     * A local path, file:// URL or content URI as a URL of this server for the network; any other
     * URL is returned as it is.
     */
    public static String getWifiUrl(Context context, String url) {
        String path = url != null && url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        if (path != null && path.startsWith("/")) {
            return getBaseUrl(context, true) + "/file" + Uri.encode(path, "/");
        } else if (path != null && path.startsWith("content://")) {
            sharedContent.add(path);
            return getBaseUrl(context, true) + "/content?uri=" + Uri.encode(path);
        }
        return url;
    }

    /**
     * The playlist that a Streamer writes into the folder.
     */
    public static String getDownloadUrl(Context context, String folder) {
        return getWifiUrl(context, folder + "/play.m3u8");
    }

    /**
     * Sopcast and Ace Stream URLs as relays of this server, whose session is the worker xid; other
     * URLs (RTMP with options) through the rtmpdump gateway.
     */
    public static String getNetworkUrl(Context context, String xid, String url) {
        if (isSopcast(url)) {
            return getBaseUrl(context, false) + "/sop/" + url + "?xid=" + xid;
        } else if (isAcestream(url)) {
            return getBaseUrl(context, false) + "/ace/PID=" + url.substring("acestream://".length()) + "?xid=" + xid;
        }
        return Rtmp.getUrl(context, url).replace("localhost", Uri.parse(getBaseUrl(context, true)).getHost());
    }

    /**
     * The stream converted to HLS by a Streamer under the worker xid.
     */
    public static String getWifiProxyUrl(Context context, String url, String xid) {
        return getBaseUrl(context, true) + "/p?url=" + Uri.encode(url) + "&xid=" + Uri.encode(xid);
    }

    /**
     * Streamer itself picks the VOD conversion for .vob sources.
     */
    public static String getWifiVobProxyUrl(Context context, String url, String xid) {
        return getWifiProxyUrl(context, url, xid);
    }

    public void start() {
        server.get("/file/.*", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                // A missing file or a folder answers 404, as does a file of the app's own data
                // outside its cache.
                File file = new File(Uri.decode(request.getPath().substring("/file".length())));
                try {
                    String path = file.getCanonicalPath() + "/";
                    String data = new File(context.getApplicationInfo().dataDir).getCanonicalPath() + "/";
                    String cache = context.getCacheDir().getCanonicalPath() + "/";
                    if (path.startsWith(data) && !path.startsWith(cache)) {
                        response.code(404).end();
                        return;
                    }
                } catch (IOException e) {
                    response.code(404).end();
                    return;
                }
                response.sendFile(file);
            }
        });
        server.get("/content", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                try {
                    if (!sharedContent.contains(request.getQuery().getString("uri"))) {
                        response.code(404).end();
                        return;
                    }
                    Uri uri = Uri.parse(request.getQuery().getString("uri"));
                    AssetFileDescriptor file = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                    response.setContentType(context.getContentResolver().getType(uri));
                    response.sendStream(file.createInputStream(), file.getLength());
                } catch (Exception e) {
                    response.code(404).end();
                }
            }
        });
        server.get("/sop/.*", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                relay(request, response, request.getPath().substring("/sop/".length()));
            }
        });
        server.get("/ace/PID=.*", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                relay(request, response, "acestream://" + request.getPath().substring("/ace/PID=".length()));
            }
        });
        server.get("/p", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                String xid = request.getQuery().getString("xid");
                MainService service = ((TotalApp) context).getService();
                if (service == null || !service.workers.containsKey(xid)) {
                    String url = request.getQuery().getString("url");
                    TotalApp.startProxyService(context, url, url, "/" + xid, xid);
                }
                redirectWhenReady(response, new File(context.getCacheDir(), xid + "_temp/play.m3u8"), 0);
            }
        });
        server.setErrorCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                Log.e(TAG, "Server error", ex);
            }
        });
        server.listen(AsyncServer.getDefault(), Integer.parseInt(
                PreferenceManager.getDefaultSharedPreferences(context).getString("server_port", "8089")));
    }

    public void stop() {
        server.stop();
    }

    /**
     * Waits up to 30 s for the Streamer's first playlist, checking every 500 ms.
     */
    private void redirectWhenReady(final AsyncHttpServerResponse response, final File playlist, final int tries) {
        if (playlist.exists()) {
            response.redirect(getWifiUrl(context, playlist.getPath()));
        } else if (tries >= 60) {
            response.code(404).end();
        } else {
            AsyncServer.getDefault().postDelayed(new Runnable() {
                @Override
                public void run() {
                    redirectWhenReady(response, playlist, tries + 1);
                }
            }, 500);
        }
    }

    /**
     * Hands the request to the session of its xid, started on the first request. Sessions are
     * MainService workers, so the service must be running.
     */
    private void relay(AsyncHttpServerRequest request, AsyncHttpServerResponse response, String url) {
        MainService service = ((TotalApp) context).getService();
        String id = request.getQuery().getString("xid");
        if (service == null || id == null) {
            response.code(503).end();
            return;
        }
        WorkerService.IWorker session = service.workers.get(id);
        if (!(session instanceof SopSession)) {
            session = isAcestream(url) ? new AceSession(service, id, url) : new RelaySession(service, id, url);
            session.start();
        }
        ((SopSession) session).onRequest(request, response);
    }

    /**
     * A Sopcast channel served to the requests of one xid.
     */
    static class RelaySession extends SopSession {
        private final WorkerService service;
        private final String url;

        RelaySession(WorkerService service, String xid, String url) {
            this.service = service;
            this.xid = xid;
            this.url = url;
        }

        @Override
        public WorkerService getService() {
            return service;
        }

        @Override
        protected String getUrl() {
            return url;
        }
    }

    /**
     * Relays Ace Stream content with the SopSession request queue and proxy, fed by AceClient. The
     * engine's messages reach the player as status texts.
     */
    static class AceSession extends RelaySession implements AceClient.IReceiver {
        private final AceClient aceClient;
        private String playbackUrl;

        AceSession(WorkerService service, String xid, String url) {
            super(service, xid, url);
            this.aceClient = new AceClient(service);
            aceClient.setPID(url);
            aceClient.setReceiver(this);
        }

        @Override
        protected String getViewURL() {
            return playbackUrl;
        }

        @Override
        public void start() {
            getService().add(xid, this);
            aceClient.bind();
        }

        @Override
        public void stop() {
            aceClient.finish();
            super.stop();
        }

        @Override
        public void onStatus(AceClient.Status status) {
            if (status.getType() == 7) {
                playbackUrl = status.getUrl();
                onReady(playbackUrl);
            } else if (status.getType() == 10) {
                TotalApp.i().setStatus("Error: " + status.getMessage(), false);
                stop();
            } else {
                TotalApp.i().setStatus(status.getMessage(), false);
            }
        }
    }
}
