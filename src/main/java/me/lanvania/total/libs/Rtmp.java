package me.lanvania.total.libs;

import android.content.Context;
import android.util.Log;

import com.schriek.rtmpdump.Rtmpdump;

import java.util.ArrayList;

import me.lanvania.total.helper.Util;

public class Rtmp {
    private static final String TAG = "Total/RTMP";
    private static Rtmp instance = null;
    /**
     * Used both for the gateway's -g argument and for the host in getUrl, keeping the two in step.
     */
    static String PORT = "19987";
    Rtmpdump rtmpdump = null;
    private final Context context;

    private Rtmp(Context context) {
        this.context = context;
    }

    public static Rtmp getInstance(Context context) {
        if (instance != null)
            return instance;
        return instance = new Rtmp(context);
    }

    public static String getUrl(final Context context, String url) {
        if (instance == null) {
            Rtmp.getInstance(context).start();
        }
        String[] values = url.split(" ");
        ArrayList<String> tmp = new ArrayList<>();
        String host = "http://localhost:" + PORT + "/";
        String key, value;
        int index;

        // Any token starting with "rtmp" is taken as the stream URL; several such tokens each add
        // their own r parameter.
        for (String v : values) if (v.startsWith("rtmp")) tmp.add("r=" + Util.URLEncode(v));
        else {
            index = v.indexOf("=");
            if (index != -1) {
                key = v.substring(0, index);
                value = v.substring(index + 1);
                switch (key) {
                    case "app":
                        tmp.add("a=" + Util.URLEncode(value));
                        break;
                    case "tcUrl":
                        tmp.add("t=" + Util.URLEncode(value));
                        break;
                    case "pageUrl":
                        tmp.add("p=" + Util.URLEncode(value));
                        break;
                    case "swfUrl":
                        tmp.add("s=" + Util.URLEncode(value));
                        break;
                    case "flashVer":
                        tmp.add("f=" + Util.URLEncode(value));
                        break;
                    case "auth":
                        tmp.add("u=" + Util.URLEncode(value));
                        break;
                    case "conn":
                        tmp.add("C=" + Util.URLEncode(value));
                        break;
                    case "playpath":
                        tmp.add("y=" + Util.URLEncode(value));
                        break;
                    case "live":
                        tmp.add("v=" + Util.URLEncode(value));
                        break;
                    case "subscribe":
                        tmp.add("d=" + Util.URLEncode(value));
                        break;
                    case "start":
                        tmp.add("A=" + Util.URLEncode(value));
                        break;
                    case "stop":
                        tmp.add("B=" + Util.URLEncode(value));
                        break;
                    case "buffer":
                        tmp.add("b=" + Util.URLEncode(value));
                        break;
                    case "timeout":
                        tmp.add("m=" + Util.URLEncode(value));
                        break;
                    case "token":
                        tmp.add("T=" + Util.URLEncode(value));
                        break;
                    case "jtv":
                        tmp.add("j=" + Util.URLEncode(value));
                        break;
                    case "swfhash":
                        tmp.add("w=" + Util.URLEncode(value));
                        break;
                    case "swfsize":
                        tmp.add("x=" + Util.URLEncode(value));
                        break;
                    case "swfVfy":
                        tmp.add("W=" + Util.URLEncode(value));
                        break;
                    case "swfAge":
                        tmp.add("X=" + Util.URLEncode(value));
                }
            }
        }
        // Parameters keep the order of the input tokens.
        return host + "?" + Util.join(tmp, "&");
    }

    private void log(String msg) {
        Log.v(TAG, msg);
    }

    /**
     * The gateway call blocks, so it runs on its own thread. An interrupted sleep is only printed,
     * and the method returns anyway.
     */
    public void start() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    rtmpdump = new Rtmpdump();
                    // The first element stands in as the program name, and -g sets the listening
                    // port.
                    rtmpdump.run(new String[]{"rtmpgw", "-g", PORT, "-V"});
                } catch (Exception e) {
                    Log.e(TAG, "rtmpgw failed", e);
                    rtmpdump = null;
                    // Clearing the instance lets a later getUrl start a new gateway.
                    instance = null;
                }
            }
        }).start();

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check makes repeated calls harmless. The shared instance stays set, so getUrl does
     * not start the gateway again afterwards.
     */
    public void stop() {
        if (rtmpdump != null) {
            rtmpdump.stop();
            rtmpdump = null;
        }
    }
}
