// Stand-in for the native SopCast client library. It cannot join a P2P network: a channel address that is not
// sop://... fails at once with an error that ERR_MAP names, and any other channel finds no peers (errorStatus 3,
// which callers retry until they give up) and buffers nothing.
package com.sclib;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public class SCClient {
    private static final int INVALID_ADDRESS = 1;
    private static final int NO_PEERS = 3;

    /** Messages of the errors after which the client cannot go on. */
    public static final Map<Integer, String> ERR_MAP = Collections.singletonMap(INVALID_ADDRESS, "Invalid channel address");
    public volatile int errorStatus;
    private int sessions;

    public SCClient(Context context) {
    }

    public void init() {
        errorStatus = 0;
    }

    /** Starts a session for the channel; its id. */
    public synchronized int start(String url, int serverPort, int clientPort, String extra) {
        errorStatus = url != null && url.startsWith("sop://") ? NO_PEERS : INVALID_ADDRESS;
        return ++sessions;
    }

    /** The buffer filled, in percent: nothing arrives without peers. */
    public int state(int session) {
        return 0;
    }

    public void stop() {
        errorStatus = 0;
    }

    public void stop(int clientPort) {
        errorStatus = 0;
    }

    public void uninit() {
        errorStatus = 0;
    }
}
