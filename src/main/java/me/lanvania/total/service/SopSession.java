/*
 * Connects one SopClient to HTTP viewers. start picks random local ports, registers the session
 * with the WorkerService under a random xid, shows a notification and launches the client, whose
 * status strings arrive in onStatus. Incoming requests are queued until the client signals
 * "start"; each is then proxied from the client's local /tv.MPEG URL through AsyncHttpClient.
 * requestNum counts open proxies, and the session stops itself ten seconds after that count
 * reaches zero. "offline" and "Connection closed" also stop it, and every other status is
 * broadcast to the service under xid.
 */
package me.lanvania.total.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.callback.HttpConnectCallback;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.util.ArrayList;
import java.util.UUID;

import me.lanvania.total.pro.R;

public class SopSession implements SopClient.IListener, WorkerService.IWorker {
    public static final String TAG = "Total/SopSession";
    /**
     * This value is random per session and keys the service registration, the notification and the
     * broadcasts, so all three refer to the same session.
     */
    protected String xid = UUID.randomUUID().toString();
    int requestNum;

    private NotificationCompat.Builder notifBuilder;
    private boolean started;
    private boolean finished;
    /**
     * These responses wait for the client to become ready. onReady drains them, or stop answers
     * them with 500.
     */
    ArrayList<AsyncHttpServerResponse> responses = new ArrayList<AsyncHttpServerResponse>();
    protected boolean ready;
    private int clientPort;
    private int serverPort;
    private SopClient sopClient;

    protected String getHostname() {
        return "localhost";
    }

    /**
     * This returns null in this class, yet start, stop, onStatus and the notification methods all
     * call through it, so a usable session must supply a WorkerService here.
     */
    public WorkerService getService() {
        return null;
    }

    protected String getUrl() {
        return null;
    }

    protected String getViewURL() {
        return "http://" + getHostname() + ":" + clientPort + "/tv.MPEG";
    }


    protected void hideNotification() {
        getService().cancelNotify(xid);
    }

    protected void log(String msg) {
        Log.v(TAG, msg);
    }

    protected void onError(String msg) {
        log("Error: " + msg);
        stop();
    }

    /**
     * Replays every queued response now that the client's port serves data, then empties the queue
     * so that no response is proxied twice.
     */
    protected void onReady(String url) {
        ready = true;
        log("Ready");
        for (AsyncHttpServerResponse response : responses) {
            onRequest(response);
        }
        responses.clear();
    }

    /**
     * Opens a fresh upstream connection to the local client for each viewer. If that connection
     * fails, the viewer gets a 500 and requestNum is left untouched, so a failed viewer never
     * counts toward the idle stop.
     */
    protected void onRequest(final AsyncHttpServerResponse response) {
        String viewURL = getViewURL();
        AsyncHttpClient.getDefaultInstance().execute(viewURL, new HttpConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, AsyncHttpResponse upstream) {
                if (upstream != null) {
                    log("response 2:" + upstream.toString());
                    proxy(response, upstream);
                } else {
                    if (ex != null) {
                        ex.printStackTrace();
                    }
                    response.code(500).end();
                }
            }
        });
    }

    /**
     * This always returns true to claim the request. Before the client is ready, the response is
     * parked in responses instead of being answered.
     */
    public boolean onRequest(AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
        log("Handle request: " + request.toString());
        if (!ready) {
            responses.add(response);
        } else {
            onRequest(response);
        }
        return true;
    }

    @Override
    public void onStatus(String status) {
        if (status.equals("start")) {
            onReady("http://" + getHostname() + ":" + clientPort + "/tv.MPEG");
            updateNotification(null, "Running...");
        } else if (status.equals("offline")) {
            onError("Channel is offline");
        } else if (status.equals("Connection closed")) {
            onStop();
        } else {
            getService().broadcast(xid, status);
        }
    }

    protected void onStop() {
        stop();
    }

    /**
     * Counts the viewer as active and pumps upstream bytes into the response. On completion it
     * detaches the upstream callbacks and ends the response, then posts the decrement to the main
     * looper 10 seconds later, so a viewer arriving in that window raises the count first and the
     * session survives. For example, with two viewers: the first ends and 10 s later the count
     * drops to 1; the second ends and 10 s later it reaches 0, so stop runs.
     */
    protected void proxy(final AsyncHttpServerResponse response, final AsyncHttpResponse upstream) {
        // The increment and the delayed decrement run on different threads, so both take the
        // session lock.
        synchronized (this) {
            requestNum++;
        }
        Util.pump(upstream, response, new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                // Installing null callbacks detaches the upstream, so any later events from it are
                // ignored.
                upstream.setEndCallback(new CompletedCallback.NullCompletedCallback());
                upstream.setDataCallback(new DataCallback.NullDataCallback());
                response.end();
                log("Proxy ended");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int remaining;
                        synchronized (SopSession.this) {
                            remaining = --requestNum;
                        }
                        log("request num: " + remaining);
                        if (remaining == 0) {
                            stop();
                        }
                    }
                }, 10000);

            }
        });
    }


    /**
     * Both pending intents get random request codes, so they stay distinct PendingIntents instead
     * of replacing each other. The stop intent (action 10 with the xid) is also the delete intent,
     * so dismissing the notification stops the session. Tapping the notification opens the view
     * URL as video/mp4.
     */
    protected void showNotification() {
        notifBuilder = new NotificationCompat.Builder(getService());
        Intent stopIntent = new Intent(getService(), MainService.class);
        stopIntent.putExtra("action", 10);
        stopIntent.putExtra("xid", xid);
        PendingIntent stopPendingIntent = PendingIntent.getService(getService(),
                me.lanvania.total.helper.Util.random(1, Integer.MAX_VALUE), stopIntent, 0);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getViewURL()));
        viewIntent.setDataAndType(Uri.parse(getViewURL()), "video/mp4");
        PendingIntent activityIntent = PendingIntent.getActivity(getService(),
                me.lanvania.total.helper.Util.random(1, Integer.MAX_VALUE), viewIntent, 0);
        notifBuilder.setContentText("Sopcast session");
        notifBuilder.setContentTitle(getUrl());
        notifBuilder.setSmallIcon(R.drawable.download_small);
        notifBuilder.addAction(R.drawable.stop, "Stop", stopPendingIntent);
        notifBuilder.addAction(R.drawable.play, "View", activityIntent);
        notifBuilder.setDeleteIntent(stopPendingIntent);
        notifBuilder.setContentIntent(activityIntent);
        getService().notify(xid, notifBuilder.build());
    }

    @Override
    public void start() {
        if (!started) {
            started = true;
            log("Start");
            getService().add(xid, this);
            serverPort = me.lanvania.total.helper.Util.random(4000, 10000);
            clientPort = me.lanvania.total.helper.Util.random(10000, 40000);
            showNotification();
            sopClient = new SopClient();
            sopClient.setListener(this);
            sopClient.setContext(getService());
            sopClient.setClientPort(clientPort);
            sopClient.setServerPort(serverPort);
            sopClient.setUrl(getUrl());
            sopClient.start();
        }
    }

    /**
     * This can run more than once, through an error, a closed connection or the idle timeout, and
     * it repeats finish and the service calls each time. Queued responses get a 500 only if the
     * client never became ready.
     */
    @Override
    public void stop() {
        log("Stop");
        finished = true;
        if (sopClient != null) {
            sopClient.finish();
        }
        hideNotification();
        getService().remove(xid);
        if (!ready) {
            for (AsyncHttpServerResponse response : responses) {
                response.code(500).end();
            }
        }
    }

    /**
     * Requires showNotification to have built notifBuilder first. A null argument keeps the
     * current title or text.
     */
    protected void updateNotification(String title, String summary) {
        if (title != null) {
            notifBuilder.setContentTitle(title);
        }
        if (summary != null) {
            notifBuilder.setContentText(summary);
        }

        getService().notify(xid, notifBuilder.build());
    }
}
