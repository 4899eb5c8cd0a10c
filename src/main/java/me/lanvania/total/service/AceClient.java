/*
 * Runs one background thread per bind() that talks to the engine's JSON HTTP API and turns each
 * answer into a Status for the receiver, so receiver calls arrive on that thread and not the
 * caller's. Call setPID and setReceiver before bind(). finish() may run on any thread: finished
 * and commandUrl are volatile because the polling thread and the caller both read them. If
 * finish() comes before the engine has returned the session's command URL, the polling thread
 * sends the stop itself once that URL arrives. Every HTTP answer is unwrapped by request(), so
 * engine errors surface as exceptions.
 */
package me.lanvania.total.service;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import me.lanvania.total.helper.Util;

/**
 * Client of the Ace Stream engine, an outside program that plays P2P content and serves it over
 * its own HTTP API (the "acestream_engine" setting, default http://127.0.0.1:6878). bind() asks
 * the engine for the content id set by setPID, then polls the session's statistics once a second
 * and reports each step to the receiver until finish(): messages (1, 11), prebuffering (3), peers
 * (4), buffering (5), the playback URL once the engine downloads (7), and errors (10).
 */
public class AceClient {
    private static final String TAG = "Total/AceClient";

    private final Context context;
    private String pid;
    private IReceiver receiver;
    /**
     * Written by finish() and read by the polling thread between requests; volatile so the loop
     * sees the change on its next check.
     */
    private volatile boolean finished;
    /**
     * Null until the getstream answer arrives, so finish() can only send the stop itself after
     * that point.
     */
    private volatile String commandUrl;

    public AceClient(Context context) {
        this.context = context;
    }

    /**
     * Takes the content id alone or as an acestream:// URL.
     */
    public void setPID(String pid) {
        // Removes every occurrence of the prefix, so a plain id passes unchanged; a null id throws
        // NullPointerException.
        this.pid = pid.replace("acestream://", "");
    }

    public void setReceiver(IReceiver receiver) {
        this.receiver = receiver;
    }

    public void bind() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    report(new Status(1, "Connecting to Ace Stream engine..."));
                    String engine = PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("acestream_engine", "http://127.0.0.1:6878");
                    // The id is URL-encoded so any characters in it stay inside the id query
                    // parameter.
                    JSONObject session = request(engine + "/ace/getstream?format=json&id=" + Uri.encode(pid));
                    commandUrl = session.getString("command_url");
                    // Covers a finish() that read a null commandUrl and so sent no stop: the
                    // session just opened here is stopped at once instead of being polled.
                    if (finished) {
                        request(commandUrl + "?method=stop");
                        return;
                    }
                    String playbackUrl = session.getString("playback_url");
                    // Makes the playback URL go out only once: the first "dl" state sends type 7,
                    // later ones send peer counts as type 4.
                    boolean playing = false;
                    while (!finished) {
                        JSONObject stat = request(session.getString("stat_url"));
                        String state = stat.optString("status");
                        // States other than prebuf, buf and dl keep type 11 and carry the raw
                        // state text as the message.
                        Status status = new Status(11, state);
                        status.peers = stat.optInt("peers");
                        // Example: {"status":"prebuf","total_progress":40,"peers":3} has no
                        // progress, so 40 is used and the report is type 3, "Prebuffering: 40%
                        // peers: 3"; with neither key the value is 0.
                        status.progress = stat.optInt("progress", stat.optInt("total_progress"));
                        if (state.equals("prebuf")) {
                            status.type = 3;
                            status.message = "Prebuffering: " + status.progress + "% peers: " + status.peers;
                        } else if (state.equals("buf")) {
                            status.type = 5;
                            status.message = "Buffering: " + status.progress + "% peers: " + status.peers;
                        } else if (state.equals("dl") && !playing) {
                            playing = true;
                            status.type = 7;
                            status.url = playbackUrl;
                        } else if (state.equals("dl")) {
                            status.type = 4;
                            status.message = "peers: " + status.peers;
                        }
                        report(status);
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    // Failures after finish(), such as a stat request cut off by the stop, are not
                    // reported as errors.
                    if (!finished) {
                        Status status = new Status(10, e.getMessage());
                        status.exception = e;
                        report(status);
                    }
                }
            }
        }).start();
    }

    /**
     * Ends the polling and tells the engine to stop the session.
     */
    public void finish() {
        finished = true;
        // Copied so the stop thread uses the URL seen at this moment, even if the field changes
        // later.
        final String command = commandUrl;
        if (command != null) {
            // The stop request runs on its own thread, so finish() never blocks on the network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        request(command + "?method=stop");
                    } catch (Exception e) {
                        Log.v(TAG, "stop: " + e.getMessage());
                    }
                }
            }).start();
        }
    }

    private void report(Status status) {
        if (receiver != null) {
            receiver.onStatus(status);
        }
    }

    /**
     * The engine answers {"response": ..., "error": ...}; an error is thrown with its text.
     */
    private static JSONObject request(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            JSONObject answer = new JSONObject(Util.readStream(connection.getInputStream()));
            // isNull is true for a missing key as well as a JSON null, so only a real error value
            // throws.
            if (!answer.isNull("error")) {
                throw new IOException(answer.getString("error"));
            }
            // A missing or non-object response becomes an empty object; a later getString on it
            // then throws JSONException, which bind() reports as type 10.
            return answer.optJSONObject("response") == null ? new JSONObject() : answer.getJSONObject("response");
        } finally {
            connection.disconnect();
        }
    }

    public interface IReceiver {
        void onStatus(Status status);
    }

    public static class Status {
        int type;
        String message;
        int progress;
        int peers;
        String url;
        Exception exception;

        Status(int type, String message) {
            this.type = type;
            this.message = message;
        }

        public int getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        public int getProgress() {
            return progress;
        }

        public int getPeers() {
            return peers;
        }

        public String getUrl() {
            return url;
        }

        public Exception getException() {
            return exception;
        }
    }
}
