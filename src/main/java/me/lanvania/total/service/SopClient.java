/*
 * Runs one stream client on a background thread and reports its progress to a single listener as
 * plain status strings. Callers set the URL, ports, context and listener, then start the thread.
 * run creates and starts an SCClient under the object lock, then spawns a poller that reads the
 * client's buffer and error state about once a second. run, the poller and finish all lock this
 * object and share the stop flag, so finish takes effect between polls. The strings "start",
 * "offline" and "Connection closed" carry meaning for the listener; the other strings are progress
 * text.
 */
package me.lanvania.total.service;

import android.content.Context;
import android.util.Log;

import com.sclib.SCClient;

import java.io.BufferedReader;

public class SopClient extends Thread {

    private static final String TAG = "Total/SopClient";
    protected Context context;
    String url;
    int clientPort;
    int serverPort;
    int retry;
    /**
     * This is volatile because the poller reads it in its loop condition outside the lock.
     */
    protected volatile boolean stop;
    private BufferedReader stdOut;
    private Process process;
    /**
     * This guards the "start" signal: every path that sends "start" first checks that started is
     * still false.
     */
    boolean started;
    private int counter;
    private IListener listener;
    SCClient client;

    private int clientId;

    public interface IListener {
        public void onStatus(String status);
    }

    /**
     * This takes the same lock as the poller, so the client is stopped and uninitialised only
     * between polls. If run has not yet created the client, setting stop makes run return without
     * creating one.
     */
    public synchronized void finish() {
        log("finish");
        stop = true;
        if (client != null) {
            client.stop();
            client.uninit();
        }
    }

    public int getClientPort() {
        return clientPort;
    }

    public Context getContext() {
        return context;
    }

    public IListener getListener() {
        return listener;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getUrl() {
        return url;
    }

    protected void log(String msg) {
        Log.v(TAG, msg);
    }

    @Override
    public void run() {
        // The flag is checked under the lock, so a finish that arrives before the thread runs
        // prevents the client from being created.
        synchronized (this) {
            if (stop) {
                return;
            }
            client = new SCClient(context);
            client.init();
            clientId = client.start(url, serverPort, clientPort, "");
        }
        retry = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!stop && client != null) {
                        synchronized (SopClient.this) {
                        // The flag is checked again inside the lock because finish may have run
                        // while this thread slept.
                        if (stop) {
                            break;
                        }
                        int buffer = client.state(0);
                        log("Buffer: " + buffer);
                        String state = "State 0";
                        if (buffer > 0) {
                            sendStatus("Buffer: " + buffer);
                        } else {
                            sendStatus("Connecting..");
                        }
                        // An error status found in ERR_MAP stops the client for good. Separately
                        // from that lookup, status 3 restarts the client on each poll; after 60
                        // restarts (about a minute at one poll per second) it sends "offline" and
                        // stops.
                        if (client.errorStatus > 0) {
                            Object errObj = client.ERR_MAP.get(client.errorStatus);
                            if (errObj != null) {
                                sendStatus(errObj.toString());
                                client.stop(clientPort);
                                stop = true;
                            }
                            if (client.errorStatus == 3) {
                                if (retry == 60) {
                                    sendStatus("offline");
                                    client.stop(clientPort);
                                    stop = true;
                                } else {
                                    client.start(url, serverPort, clientPort, "");
                                    retry++;
                                }
                            }
                            state = "State " + client.errorStatus;
                        }
                        sendStatus(state + ", Buffer: " + buffer + "%");
                        // For example, polls returning buffers of 20, 45 and 60 send "start" only
                        // on the 60 poll. Later polls above 50 send nothing more, because started
                        // is then set.
                        if (buffer > 50 && !started) {
                            sendStatus("start");
                            started = true;
                        }
                        }
                        // Sleeping outside the lock lets finish acquire it between polls.
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    protected void sendStatus(String status) {
        if (listener != null) {
            listener.onStatus(status);
        }
    }

    public void setClientPort(int port) {
        this.clientPort = port;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void setServerPort(int port) {
        this.serverPort = port;
    }

    /**
     * Maps a raw client log line to a listener status. For example, "SC HEALTH:12" parses to 12
     * and, before start, sends "start" then "Health 12". "hook_broker_connect:npeers=5" becomes
     * "Peers: 5". Any unrecognised line sends a numbered "Connecting.." or "Buffering.." tick,
     * depending on started.
     */
    protected void setStatus(String status) {
        if (!started && status.startsWith("SC HEALTH")) {
            int health = Integer.parseInt(status.replace("SC HEALTH:", ""));
            if (health > 0) {
                sendStatus("start");
                started = true;
            }
            sendStatus("Health " + health);
            //Ready status when health greater than 0
        } else if (!started && status.contains("Retransmit")) {
            sendStatus("start");
            started = true;
        } else if (status.startsWith("SO_QUIT")) {
            sendStatus("offline");
        } else if (status.startsWith("hook_broker_connect:npeers=")) {
            sendStatus(status.replace("hook_broker_connect:npeers=", "Peers: "));
        } else if (status.equals("spsc_cleanup")) {
            sendStatus("Connection closed");
        } else {
            sendStatus(started ? "Buffering.. " + (++counter) : "Connecting.. " + (++counter));
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
