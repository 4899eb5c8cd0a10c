/*
 * Holds the process-wide state of the player app and gives the rest of the program one place to
 * reach it: the play queue (mediaList with currentMediaIndex), the active renderer, a local
 * broadcast event bus, ad-network counters, analytics trackers, and static helpers that send
 * MainService intents carrying an "action" code. Nearly every playback method forwards to
 * getRenderer(), which falls back to the local MediaPlayerService when no other renderer is set.
 * onCreate sets the event bus and preferences, starts the media server, then starts a background
 * thread that registers the player-state receiver, waits 10 s and brings up Chromecast, the remote
 * control, UPnP and the Wi-Fi receiver, while initQueue restores the saved queue. Each loadMedia
 * writes the queue back through a single-thread executor. The state receiver advances the queue
 * when playback completes, and the Wi-Fi receiver starts or tears down the network renderers as
 * Wi-Fi comes and goes.
 */
package me.lanvania.total;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.audiofx.PresetReverb;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.appbrain.AppBrain;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.sabres.Sabres;
import com.sabres.SabresObject;
import com.squareup.leakcanary.LeakCanary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.lanvania.total.data.Playback;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Playlist;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.js.JSEngine;
import me.lanvania.total.libs.upnp.UpnpProvider;
import me.lanvania.total.service.Chromecast;
import me.lanvania.total.service.EqualizerHelper;
import me.lanvania.total.service.IRenderer;
import me.lanvania.total.service.MainService;
import me.lanvania.total.service.MediaPlayerService;
import me.lanvania.total.service.MediaServer;
import me.lanvania.total.service.RemoteControl;
import me.lanvania.total.service.UpnpRenderer;
import me.lanvania.total.ui.activity.ImageViewActivity;
import me.lanvania.total.ui.activity.SettingActivity;
import me.lanvania.total.ui.extended.MediaPlayerEx;

import org.jupnp.model.meta.LocalDevice;

/**
 * Application subclass whose single instance is reachable through i() once onCreate has stored it;
 * static helpers and instance methods both lean on fields that onCreate fills.
 */
public class TotalApp extends Application {

    public static final String PACKAGE = "me.lanvania.total.pro";

    /**
     * Built once when the class loads, at the external storage root, and passed to MainService as
     * the "logpath" extra by startProxyService and startRecordService.
     */
    public static final String LOG_PATH = Environment.getExternalStorageDirectory() + "/stream.txt";
    /**
     * Names of the three patch scripts; getPatch downloads each into the cache directory and moves
     * it under getPatchDir, where initJS and updateJS evaluate it.
     */
    public static final String PATCH_ACTIVITY = "activity.patch.js";
    public static final String PATCH_PLAYER = "player.patch.js";
    public static final String PATCH_FFMPEG = "ffmpeg.patch.js";
    /**
     * Set at the start of onCreate, so i() returns null for any caller that runs before the
     * application is created.
     */
    private static TotalApp instance;
    /**
     * Stored only through setPlayer and cleared in onTerminate; getRenderer does not read it but
     * asks MediaPlayerService.instance for the local player.
     */
    private static MediaPlayerService player;
    /**
     * The LocalBroadcastManager set in onCreate; every broadcast* and receiver* helper
     * dereferences it, so none of them may run before onCreate.
     */
    private static LocalBroadcastManager eventServer;
    /**
     * Flipped by startLogging and stopLogging when the request is sent to MainService, not when
     * the service confirms it.
     */
    private static boolean loggingActive;
    private SharedPreferences sharedPref;
    private Tracker tracker;
    /**
     * Position in mediaList of the current item; it can point past either end
     * (setCurrentMediaIndex stores any value), which is why getCurrentMedia checks the range and
     * returns null.
     */
    private int currentMediaIndex;
    /**
     * Starts at -1.0f and otherwise only holds what setPlayerBrightness stores; nothing in this
     * class applies it to a window.
     */
    private float playerBrightness = -1.0f;
    private float deviceBrightness;
    /**
     * The shared play queue: initQueue appends the saved items on the main thread and saveQueue
     * copies it before writing it to disk.
     */
    private ArrayList<Datasource> mediaList = new ArrayList<>();
    /**
     * Null means the local player; getRenderer substitutes player() in that case, and
     * setRenderer(null, null) resets to it.
     */
    private IRenderer renderer;
    private EqualizerHelper equalizerHelper;
    private UpnpProvider upnpProvider;
    /**
     * The "***" value is the marker for no network: isAd never counts it and the ad getters return
     * "***" in its place.
     */
    public String adnet = "***";
    public String fulladnet = "admob";
    public String nativeadnet = "admob";
    public String indexadnet = "fb";
    public String emptyadnet = "mopub";
    public String fragmentadnet = "mopub";
    public boolean localad = false;
    /**
     * Counter shared by every isAd call across all ad getters; with adLevel 6 and a start of 1,
     * the fifth call brings it to 6 and returns true, then every sixth call after that.
     */
    public int ad = 1;
    public int adLevel = 6;
    public int gridadmode = 1;
    public int listadmode = 0;
    public int fulladmode = 0;
    /**
     * Only stored and returned through getFullGap and setFullGap; its unit is not fixed by this
     * class.
     */
    public int fullGap = 240;
    /**
     * Set by play(Datasource) just before MainActivity is started with the "datasource" extra, so
     * the activity can fetch it through getRequestDatasource.
     */
    private Datasource requestDatasource;
    /**
     * Created lazily by chromecast() on the application context; onTerminate only stops it if it
     * was ever created.
     */
    private Chromecast chromecast_;
    /**
     * 1 when the player was left minimized, so the next player opens minimized (UtilityActivity).
     */
    public int lastPlayerState;

    /**
     * Listens on the local event bus (registered from the starter thread through receiver()) and
     * reacts to player state changes by refreshing the service notification and auto-advancing the
     * queue.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter handed to receiver() carries only this action, so other intents do not
            // reach the switch.
            switch (intent.getAction()) {
                case "player_state_changed":
                    // service stays null until MainService registers itself through setService, so
                    // the notification is refreshed only while the service is up.
                    if (service != null) {
                        service.mayUpdateNotification();
                    }
                    // When the current renderer finishes an item, next() is called; with repeat or
                    // shuffle set, hasNext is always true, so playback continues indefinitely.
                    if (getRenderer().getCurrentState() == MediaPlayerService.STATE_COMPLETED) {
                        if (hasNext()) {
                            next();
                        }
                    }
                    break;
            }

        }
    };

    /**
     * Registered with the platform for two actions: station Wi-Fi network state, and the hotspot
     * state broadcast named by its string action.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // wifi连接上与否
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The NetworkInfo extra can be absent, in which case the intent is ignored.
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    // initUpnp is idempotent, so repeated connect broadcasts create at most one
                    // UpnpProvider.
                    if (info.isConnected()) {
                        initUpnp();
                        chromecast().startChromecast();
                    } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                        if (!(getRenderer() instanceof MediaPlayerService)) {
                            setRenderer(null, null);
                        }
                        destroyUpnp();
                        chromecast().stopChromecast();

                        // The ongoing service state is ended only when nothing is playing, so
                        // local playback keeps its notification.
                        if (!isPlaying()) {
                            TotalApp.stopOnGoing(TotalApp.this);
                        }
                    }
                }
            } else if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                // A missing extra yields 0, and the modulo folds larger values onto one digit: 13
                // % 10 and 3 both give 3 and so both take the first branch.
                int state = intent.getIntExtra("wifi_state", 0) % 10;

                if (3 == state) { //wifi enabled
                    initUpnp();
                    chromecast().startChromecast();
                } else {
                    // Turning the hotspot off does not tear anything down while station Wi-Fi is
                    // still active, since the network renderers still have a network.
                    if (!Util.isWifiActive(TotalApp.this)) {
                        if (!(getRenderer() instanceof MediaPlayerService)) {
                            setRenderer(null, null);
                        }
                        destroyUpnp();
                        chromecast().stopChromecast();

                        if (!isPlaying()) {
                            TotalApp.stopOnGoing(TotalApp.this);
                        }
                    }
                }
            }
        }
    };

    /**
     * Asynchronous delivery through the local bus; receivers run later on the main thread.
     */
    public static void broadcast(Intent intent) {
        eventServer.sendBroadcast(intent);
    }

    public static void broadcastEvent(String event) {
        Intent intent = new Intent(event);
        eventServer.sendBroadcast(intent);
    }

    /**
     * The Parcelable goes in the "data" extra, the key receivers must read it back from.
     */
    public static void broadcastEvent(String event, Parcelable data) {
        Intent intent = new Intent(event);
        intent.putExtra("data", data);
        eventServer.sendBroadcast(intent);
    }

    /**
     * Synchronous variant: LocalBroadcastManager.sendBroadcastSync delivers to the matching
     * receivers before it returns.
     */
    public static void broadcastEventSync(String event) {
        Intent intent = new Intent(event);
        eventServer.sendBroadcastSync(intent);
    }

    public static void broadcastSync(Intent intent) {
        eventServer.sendBroadcastSync(intent);
    }

    public static String getCacheDir(Context app) {
        return app.getCacheDir().getAbsolutePath();
    }

    /**
     * Uses the app's external files directory; it throws FileNotFoundException when external
     * storage is not available (the platform returns null), and the directory is created when
     * missing, with the mkdirs result ignored.
     */
    public static String getFilesDir(Context app) throws FileNotFoundException {
        File dir = app.getExternalFilesDir(null);
        if (dir == null) {
            throw new FileNotFoundException("External storage not mounted");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Fetches all three patch scripts as independent downloads; only the activity patch carries
     * the callback, so the callback can run before the other two finish, and it never runs if that
     * one download fails.
     */
    public static void getPatch(final Context app, Runnable callback) {
        getPatch(app.getApplicationContext(), PATCH_ACTIVITY, callback);
        getPatch(app.getApplicationContext(), PATCH_PLAYER, null);
        getPatch(app.getApplicationContext(), PATCH_FFMPEG, null);
    }

    /**
     * The server prefix comes from the "patch-server" preference, with a built-in default, and
     * gets the file name and version appended, so fetching PATCH_PLAYER requests the prefix
     * followed by "file=player.patch.js&ver=34".
     */
    public static void getPatch(final Context app, final String scriptP, final Runnable callback) {

        //a patch server
        SharedPreferences sharedPref =PreferenceManager.getDefaultSharedPreferences(app);
        String PATCH_SERVER = sharedPref.getString("patch-server", "https://patch-server.example/total-pro-patch?");
        String url = PATCH_SERVER + "file=" + scriptP + "&ver=34";

        AsyncHttpRequest request = new AsyncHttpRequest(Uri.parse(url), "GET");

        // Downloads first into the cache directory under the script's own name, so a failed
        // transfer never touches the installed patch.
        String tmpScript = app.getCacheDir() + "/" + scriptP;

        AsyncHttpClient.getDefaultInstance().executeFile(request, tmpScript, new AsyncHttpClient.FileCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, File result) {
                // On a network error the exception is only printed and the installed patch stays
                // as it was; a response other than 200 is likewise ignored.
                if (e != null) {
                    e.printStackTrace();
                } else if (source.code() == 200 && result != null) {
                    //如果成功，就替换
                    String script = getPatchDir(app) + "/" + scriptP;
                    File f = new File(script);
                    // The copy goes to a ".tmp" sibling and is renamed into place, so a
                    // half-copied file never sits under the name initJS loads.
                    File tmp = new File(script + ".tmp");
                    //noinspection ResultOfMethodCallIgnored
                    f.getParentFile().mkdirs();
                    try {
                        Util.copy(result, tmp);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        tmp.delete();
                        result.delete();
                        return;
                    }
                    if (f.exists()) {
                        f.delete();
                    }
                    if (!tmp.renameTo(f)) {
                        tmp.delete();
                        result.delete();
                        return;
                    }

                    // The callback runs only after the new script is in place under getPatchDir.
                    if (callback != null) {
                        callback.run();
                    }
                    // The cached download is removed once the patch has been installed.
                    result.delete();
                }
            }
        });
    }


    /**
     * Lives under internal storage, so patches survive external storage being unmounted, unlike
     * the queue file.
     */
    public static String getPatchDir(Context app) {
        return app.getFilesDir().getAbsolutePath() + "/patch";
    }


    public static MediaPlayerService getPlayer() {
        return player;
    }


    public static void setPlayer(MediaPlayerService player) {
        TotalApp.player = player;
    }

    /**
     * A single mkdir is enough because the internal files directory it sits in already exists.
     */
    public static String getPluginPath(Context context) {
        File db = new File(context.getFilesDir().getAbsolutePath() + "/plugins");
        if (!db.exists()) {
            db.mkdir();
        }
        return db.getAbsolutePath();
    }


    /**
     * Returns "" for a null context and throws when the external pictures directory is
     * unavailable; it does not create the "thumbs" folder, which the starter thread in onCreate
     * makes.
     */
    public static String getThumbnailDir(Context context) throws FileNotFoundException {
        if (context == null) {
            return "";
        }

        String dir;
        File dir1 = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (dir1 == null) {
            throw new FileNotFoundException();
        }

        dir = dir1.getAbsolutePath() + "/thumbs";

        return dir;
    }

    public static TotalApp i() {
        return instance;
    }

    /**
     * Reads the saved queue off the main thread and appends it on the main thread, so mediaList is
     * only changed there; any failure, such as missing storage or no saved file, is printed and
     * the queue is left as it is.
     */
    private void initQueue() {
        queueLoader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String queuePath = getFilesDir(TotalApp.this) + "/queue";
                    final Playlist playlist1 = Playlist.fromFile(TotalApp.this, queuePath);
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // addAll appends, so items queued before the load finishes stay ahead
                            // of the restored ones.
                            getMediaList().addAll(playlist1.getSources());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        queueLoader.start();
    }

    /**
     * Sends the same action code 0 as startService.
     */
    public static void initService(Context context) {
        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("action", 0);
        context.startService(i);
    }

    /**
     * Advances the shared ad counter for every network except "***" and returns true whenever the
     * counter becomes a multiple of adLevel; adLevel must not be zero or the modulo throws.
     */
    private boolean isAd(String adnet) {
        if(!adnet.equals("***")) {
            ad++;
            if(ad % adLevel == 0){
        return true;
            }
        }
        return false;
    }

    /**
     * True for both the writable and the read-only mounted states; isExternalStorageWritable
     * accepts only the former.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static boolean isLoggingActive() {
        return loggingActive;
    }

    /**
     * A null or blank URL, or one that Datasource leaves without a usable URL, shows the
     * empty-source error dialog instead of starting MainActivity.
     */
    public static void play(Context context, String url, Map<String, String> headers) {
        if (url != null && !url.trim().equals("")) {
            Datasource request = new Datasource(url);
            if (request.getUrl() == null) {
                Util.createErrorDialog(context, me.lanvania.total.pro.R.string.error_source_empty).show();
                return;
            }
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("url", url);

            if (headers != null) {
                // Each header becomes its own string extra under its header name, next to the
                // "url" extra, so a header named "url" would replace it.
                for (String key : headers.keySet()) {
                    intent.putExtra(key, headers.get(key));
                }
            }

            // FLAG_ACTIVITY_NO_HISTORY keeps the started MainActivity out of the back stack once
            // the user leaves it.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        } else {
            Util.createErrorDialog(context, me.lanvania.total.pro.R.string.error_source_empty).show();
        }
    }

    /**
     * The receivers on the event bus, which go with the process (onTerminate).
     */
    private static final java.util.Set<BroadcastReceiver> receivers = new java.util.concurrent.CopyOnWriteArraySet<>();

    /**
     * Records the receiver alongside registering it, so onTerminate can unregister every one
     * registered through this method.
     */
    public static void receiver(BroadcastReceiver br, IntentFilter filter) {
        eventServer.registerReceiver(br, filter);
        receivers.add(br);
    }

    public static void receiverStop(BroadcastReceiver br) {
        eventServer.unregisterReceiver(br);
        receivers.remove(br);
    }

    /**
     * The data URI picks the settings section that SettingActivity opens; startSettingActivity
     * sends none.
     */
    public static void startIndexSettingActivity(Context context) {
        Intent i = new Intent(context.getApplicationContext(), SettingActivity.class);
        i.setData(Uri.parse("data://settings/index"));
        context.startActivity(i);
    }

    /**
     * Sends action code 40 to MainService, then marks logging active at once.
     */
    public static void startLogging(Context context) {
        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("action", 40);
        context.startService(i);
        loggingActive = true;
    }

    /**
     * Sends action code 5 to MainService; stopOnGoing sends 6.
     */
    public static void startOnGoing(Context context) {
        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("action", 5);
        context.startService(i);
    }

    public static void startPlayerSettingActivity(Context context) {
        Intent i = new Intent(context.getApplicationContext(), SettingActivity.class);
        i.setData(Uri.parse("data://settings/player"));
        context.startActivity(i);
    }

    /**
     * The filename is appended to the cache path with no separator, so callers pass it with a
     * leading slash: "/a.ts" gives "<cache>/a.ts" for the service and "<cache>/a_ts_temp" as the
     * path whose MediaServer download URL is returned.
     */
    public static String startProxyService(Context context, String target, String title, String filename, String xid) {
        String tmpDir = context.getCacheDir().getAbsolutePath();
        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("logpath", LOG_PATH);
        i.putExtra("url", target);
        i.putExtra("title", title);
        i.putExtra("filename", tmpDir + filename);
        i.putExtra("xid", xid);
        i.putExtra("action", 3);

        context.startService(i);

        File distFile = new File(tmpDir + filename);
        String path = distFile.getParent() + "/" + distFile.getName().replace(".", "_") + "_temp";
        String u = MediaServer.getDownloadUrl(context, path);

        return u;
    }

    /**
     * Targets the "download_folder" preference, or the public Downloads directory by default,
     * passes the start time as "ss", and returns the download URL for the same "_temp" path form
     * that startProxyService builds.
     */
    public static String startRecordService(Context context, String target, String title, String filename, String xid, long startTime) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String downloadFolder;
        String default_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        downloadFolder = sharedPref.getString("download_folder", default_folder);

        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("logpath", LOG_PATH);
        i.putExtra("url", target);
        i.putExtra("title", title);
        i.putExtra("filename", downloadFolder + filename);
        i.putExtra("xid", xid);
        i.putExtra("ss", startTime);
        i.putExtra("action", 1);

        context.startService(i);

        File distFile = new File(downloadFolder + filename);
        String path = distFile.getParent() + "/" + distFile.getName().replace(".", "_") + "_temp";
        String u = MediaServer.getDownloadUrl(context.getApplicationContext(), path);

        return u;
    }

    public static void startServerSettingActivity(Context context) {
        Intent i = new Intent(context.getApplicationContext(), SettingActivity.class);
        i.setData(Uri.parse("data://settings/server"));
        context.startActivity(i);
    }

    public static void startService(Context context) {
        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("action", 0);
        context.startService(i);
    }

    public static void startSettingActivity(Context context) {
        Intent i = new Intent(context.getApplicationContext(), SettingActivity.class);
        context.startActivity(i);
    }

    public static void stopLogging(Context context) {
        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("action", 41);
        context.startService(i);
        loggingActive = false;
    }

    /**
     * Does nothing while MainService has not registered itself; otherwise it sends action code 6
     * and, when Wi-Fi is not active, stops the service outright.
     */
    public static void stopOnGoing(Context context) {
        TotalApp app = (TotalApp) context.getApplicationContext();
        if (app.getService() == null) {
            return;
        }

        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("action", 6);
        context.startService(i);
        SharedPreferences db = PreferenceManager.getDefaultSharedPreferences(context);

        //check if no wifi
        if (!Util.isWifiActive(context)) {
            app.getService().stopSelf();
        }
    }

    public static void stopProxyService(Context context, String xid) {
        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("xid", xid);
        i.putExtra("action", 4);
        context.startService(i);
    }

    public static void stopRecordService(Context context, String xid) {
        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("xid", xid);
        i.putExtra("action", 2);
        context.startService(i);
    }

    /**
     * Same request as the two-argument form plus a "stopTime" extra for the service.
     */
    public static void stopRecordService(Context context, String xid, long stopTime) {
        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("xid", xid);
        i.putExtra("action", 2);
        i.putExtra("stopTime", stopTime);
        context.startService(i);
    }

    /**
     * Stops the service only when it has registered itself through setService; otherwise the call
     * is a no-op.
     */
    public static void stopService(Context context) {
        TotalApp app = (TotalApp) context.getApplicationContext();
        if (app.getService() == null) {
            return;
        }


        app.getService().stopSelf();
    }

    public static void stopWorkerService(Context context, String xid) {
        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("action", 801);
        i.putExtra("xid", xid);
        context.startService(i);
    }

    public static void updatePlayerNotification(Context context) {
        Intent i = new Intent(context.getApplicationContext(), MainService.class);
        i.putExtra("action", 28);
        context.startService(i);
    }

    /**
     * Set by MainService through setService; isServiceRunning and the notification refresh in the
     * state receiver test it for null.
     */
    MainService service;

    /**
     * History is recorded unless the "player_history" preference is turned off; it is on by
     * default.
     */
    public void addHistory(String url, String title, boolean success) {
        if (sharedPref.getBoolean("player_history", true)) {
            me.lanvania.total.data.System.addHistory(this, url, title, success);
        }
    }

    /**
     * Does nothing until getEqualizerHelper has created the helper and it has an Equalizer, since
     * this method reads the field directly.
     */
    public void applyMediaPlayerEQ() {

        if (equalizerHelper == null || equalizerHelper.getEqualizer() == null) {
            return;
        }

        // Equalizer.getBand takes a frequency in milliHertz and returns the index of the band that
        // contains it, so 50000 finds the band holding 50 Hz.
        short fiftyHz = equalizerHelper.getEqualizer().getBand(50000);
        short oneThirtyHz = equalizerHelper.getEqualizer().getBand(130000);
        short threeTwentyHz = equalizerHelper.getEqualizer().getBand(320000);
        short eightHundredHz = equalizerHelper.getEqualizer().getBand(800000);
        short twoKiloHz = equalizerHelper.getEqualizer().getBand(2000000);
        short fiveKiloHz = equalizerHelper.getEqualizer().getBand(5000000);
        short twelvePointFiveKiloHz = equalizerHelper.getEqualizer().getBand(12500000);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        // Each band slider is stored with 16 as flat; the last three hold the virtualizer
        // strength, the bass boost strength and a reverb choice, all defaulting to 0.
        int[] values = new int[]{
                settings.getInt("eq_fiftyHertz", 16),
                settings.getInt("eq_oneThirtyHertz", 16),
                settings.getInt("eq_threeTwentyHertz", 16),
                settings.getInt("eq_eightHundredHertz", 16),
                settings.getInt("eq_twoKilohertz", 16),
                settings.getInt("eq_fiveKilohertz", 16),
                settings.getInt("eq_twelvePointFiveKilohertz", 16),
                settings.getInt("eq_virtualizer", 0),
                settings.getInt("eq_bassBoost", 0),
                settings.getInt("eq_reverb", 0)
        };

        //50Hz
        if (values[0] == 16) {
            equalizerHelper.getEqualizer().setBandLevel(fiftyHz, (short) 0);
        } else if (values[0] < 16) {

            if (values[0] == 0) {
                equalizerHelper.getEqualizer().setBandLevel(fiftyHz, (short) -1500);
            } else {
                equalizerHelper.getEqualizer().setBandLevel(fiftyHz, (short) (-1 * (16 - values[0]) * 100));
            }

        } else if (values[0] > 16) {
            equalizerHelper.getEqualizer().setBandLevel(fiftyHz, (short) ((values[0] - 16) * 100));
        }
        //one thirty
        if (values[1] == 16) {
            equalizerHelper.getEqualizer().setBandLevel(oneThirtyHz, (short) 0);
        } else if (values[1] < 16) {

            if (values[1] == 0) {
                equalizerHelper.getEqualizer().setBandLevel(oneThirtyHz, (short) -1500);
            } else {
                equalizerHelper.getEqualizer().setBandLevel(oneThirtyHz, (short) (-1 * (16 - values[1]) * 100));
            }
        } else if (values[1] > 16) {
            equalizerHelper.getEqualizer().setBandLevel(oneThirtyHz, (short) ((values[1] - 16) * 100));
        }

        //three twenty
        if (values[2] == 16) {
            equalizerHelper.getEqualizer().setBandLevel(threeTwentyHz, (short) 0);
        } else if (values[2] < 16) {

            if (values[2] == 0) {
                equalizerHelper.getEqualizer().setBandLevel(threeTwentyHz, (short) -1500);
            } else {
                equalizerHelper.getEqualizer().setBandLevel(threeTwentyHz, (short) (-1 * (16 - values[2]) * 100));
            }
        } else if (values[2] > 16) {
            equalizerHelper.getEqualizer().setBandLevel(threeTwentyHz, (short) ((values[2] - 16) * 100));
        }

        //eight hundred
        if (values[3] == 16) {
            equalizerHelper.getEqualizer().setBandLevel(eightHundredHz, (short) 0);
        } else if (values[3] < 16) {

            if (values[3] == 0) {
                equalizerHelper.getEqualizer().setBandLevel(eightHundredHz, (short) -1500);
            } else {
                equalizerHelper.getEqualizer().setBandLevel(eightHundredHz, (short) (-1 * (16 - values[3]) * 100));
            }
        } else if (values[3] > 16) {
            equalizerHelper.getEqualizer().setBandLevel(eightHundredHz, (short) ((values[3] - 16) * 100));
        }

        //two khz
        if (values[4] == 16) {
            equalizerHelper.getEqualizer().setBandLevel(twoKiloHz, (short) 0);
        } else if (values[4] < 16) {
            if (values[4] == 0) {
                equalizerHelper.getEqualizer().setBandLevel(twoKiloHz, (short) -1500);
            } else {
                equalizerHelper.getEqualizer().setBandLevel(twoKiloHz, (short) (-1 * (16 - values[4]) * 100));
            }
        } else if (values[4] > 16) {
            equalizerHelper.getEqualizer().setBandLevel(twoKiloHz, (short) ((values[4] - 16) * 100));
        }

        //five khz
        if (values[5] == 16) {
            equalizerHelper.getEqualizer().setBandLevel(fiveKiloHz, (short) 0);
        } else if (values[5] < 16) {
            if (values[5] == 0) {
                equalizerHelper.getEqualizer().setBandLevel(fiveKiloHz, (short) -1500);
            } else {
                equalizerHelper.getEqualizer().setBandLevel(fiveKiloHz, (short) (-1 * (16 - values[5]) * 100));
            }
        } else if (values[5] > 16) {
            equalizerHelper.getEqualizer().setBandLevel(fiveKiloHz, (short) ((values[5] - 16) * 100));
        }

        //twelve khz
        if (values[6] == 16) {
            equalizerHelper.getEqualizer().setBandLevel(twelvePointFiveKiloHz, (short) 0);
        } else if (values[6] < 16) {
            if (values[6] == 0) {
                equalizerHelper.getEqualizer().setBandLevel(twelvePointFiveKiloHz, (short) -1500);
            } else {
                equalizerHelper.getEqualizer().setBandLevel(twelvePointFiveKiloHz, (short) (-1 * (16 - values[6]) * 100));
            }
        } else if (values[6] > 16) {
            equalizerHelper.getEqualizer().setBandLevel(twelvePointFiveKiloHz, (short) ((values[6] - 16) * 100));
        }

        //virtualizer
        equalizerHelper.getVirtualizer().setStrength((short) (values[7]));

        //bass boost
        equalizerHelper.getBassBoost().setStrength((short) (values[8]));

        //reverb
        if (values[9] == 0) {
            equalizerHelper.getReverb().setPreset(PresetReverb.PRESET_NONE);
        } else if (values[9] == 1) {
            equalizerHelper.getReverb().setPreset(PresetReverb.PRESET_LARGEHALL);
        } else if (values[9] == 2) {
            equalizerHelper.getReverb().setPreset(PresetReverb.PRESET_LARGEROOM);
        } else if (values[9] == 3) {
            equalizerHelper.getReverb().setPreset(PresetReverb.PRESET_MEDIUMHALL);
        } else if (values[9] == 4) {
            equalizerHelper.getReverb().setPreset(PresetReverb.PRESET_MEDIUMROOM);
        } else if (values[9] == 5) {
            equalizerHelper.getReverb().setPreset(PresetReverb.PRESET_SMALLROOM);
        } else if (values[9] == 6) {
            equalizerHelper.getReverb().setPreset(PresetReverb.PRESET_PLATE);
        }

    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can be loaded
     * from the start.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

    }

    /**
     * Switches the "subtitle_gravity" setting between the bottom and the top of the picture.
     */
    public void changeSubtitleGravity() {
        int gravity = sharedPref.getInt("subtitle_gravity", Gravity.BOTTOM) == Gravity.BOTTOM ? Gravity.TOP : Gravity.BOTTOM;
        sharedPref.edit().putInt("subtitle_gravity", gravity).apply();
    }

    /**
     * Lazily created and then reused by the Wi-Fi receiver, the starter thread and onTerminate.
     */
    public Chromecast chromecast() {
        if (chromecast_ == null) {
            chromecast_ = new Chromecast(getApplicationContext());
        }
        return chromecast_;
    }

    public void clearCurrentStream() {
        getRenderer().clearCurrentStream();
    }

    /**
     * Clears all eleven callbacks that the setOn* methods below install, on whatever renderer is
     * current at the time of the call.
     */
    public void clearHandler() {
        getRenderer().setOnSubtitleHandler(null);
        getRenderer().setOnStartHandler(null);
        getRenderer().setOnErrorHandler(null);
        getRenderer().setOnFinishHandler(null);
        getRenderer().setOnStatusHandler(null);
        getRenderer().setOnModeChangedHandler(null);
        getRenderer().setOnPreparedHandler(null);
        getRenderer().setOnPrepareSurfaceHandler(null);
        getRenderer().setOnSetSurfaceHandler(null);
        getRenderer().setOnVideoSizeChangedHandler(null);
        getRenderer().setOnStopHandler(null);
    }

    public void clearSubtitle() {
        getRenderer().clearSubtitle();
    }

    /**
     * Cleans up and drops the provider, so the next initUpnp builds a new one.
     */
    public void destroyUpnp() {
        if (upnpProvider != null) {

            upnpProvider.cleanup();
            upnpProvider = null;
        }
    }

    public int getActiveDecoder() {
        return getRenderer().getActiveDecoder();
    }

    /**
     * Each call advances the counter that every ad getter shares, so calls for different
     * placements take turns moving it toward the next multiple of adLevel.
     */
    public String getAdnet() {
        return isAd(adnet) ? adnet : "***";
    }

    public long getBufferSize() {
        return getRenderer().getBufferSize();
    }

    public Bitmap getCurrentFrame() {
        return getRenderer().getCurrentFrame();
    }

    public Datasource getCurrentMedia() {
        return currentMediaIndex < mediaList.size() && currentMediaIndex >= 0 ? mediaList.get(currentMediaIndex) : null;
    }

    public int getCurrentMediaIndex() {
        return currentMediaIndex;
    }

    public long getCurrentPosition() {
        return getRenderer().getCurrentPosition();
    }

    public int getCurrentState() {
        return getRenderer().getCurrentState();
    }

    public float getDeviceBrightness() {
        return deviceBrightness;
    }

    public long getDuration() {
        return getRenderer().getDuration();
    }

    public String getEmptyadnet() {
        return emptyadnet;
    }

    /**
     * Lazily created; applyMediaPlayerEQ depends on this having been called first.
     */
    public EqualizerHelper getEqualizerHelper() {
        if (equalizerHelper == null) {
            equalizerHelper = new EqualizerHelper(this);
        }
        return equalizerHelper;
    }

    public int getErrorLoop() {
        return getRenderer().getErrorLoop();
    }

    public int getExpectedState() {
        return getRenderer().getExpectedState();
    }

    public String getFragmentadnet() {
        return isAd(fragmentadnet) ? fragmentadnet : "***";
    }

    public String getFullAdnet() {
        return isAd(fulladnet) ? fulladnet : "***";
    }

    public int getFullGap() {
        return fullGap;
    }

    public int getFulladmode() {
        return fulladmode;
    }

    public int getGridadmode() {
        return gridadmode;
    }

    public Bitmap getIcon() {
        return getRenderer().getIcon();
    }

    public String getIndexadnet() {
        return isAd(indexadnet) ? indexadnet : "***";
    }

    /**
     * Counts getListadmode calls while rotation is enabled.
     */
    int listAdCounter = 0;

    /**
     * With "rotate_list_ad_mode" on, every p-th call returns the opposite of listadmode: with p 3
     * and listadmode 0, calls 1 and 2 give 0 and call 3 gives 1; p must not be 0.
     */
    public int getListadmode() {
        int listadmode = 0;
        if (sharedPref.getBoolean("rotate_list_ad_mode", false)) {
            listAdCounter++;
            int p = sharedPref.getInt("rotate_list_ad_mode_range", 3);
            listadmode = this.listadmode;
            if (listAdCounter % p == 0) {
                listadmode = this.listadmode == 0 ? 1 : 0;
            }
        } else {
            listadmode = this.listadmode;
        }

        return listadmode;
    }

    public String getMediaArt() {
        return getRenderer().getMediaArt();
    }

    public ArrayList<Datasource> getMediaList() {
        return mediaList;
    }

    public int getMode() {
        return getRenderer().getMode();
    }

    public String getNativeadnet() {
        // When the counter fires, the configured network is returned; a "***" network stays "***";
        // otherwise the "nativead_fall" preference is used as the fallback, itself "***" by
        // default.
        return isAd(nativeadnet) ? nativeadnet : nativeadnet.equals("***") ? "***" : sharedPref.getString("nativead_fall", "***");
    }

    public String getNativeadnetX() {
        // Returns the raw setting without advancing the counter.
        return nativeadnet;
    }

    public Runnable getOnErrorHandler() {
        return getRenderer().getOnErrorHandler();
    }

    public Runnable getOnFinishHandler() {
        return getRenderer().getOnFinishHandler();
    }

    public Runnable getOnModeChangedHandler() {
        return getRenderer().getOnModeChangedHandler();
    }

    public Runnable getOnPrepareSurfaceHandler() {
        return getRenderer().getOnPrepareSurfaceHandler();
    }

    public Runnable getOnPreparedHandler() {
        return getRenderer().getOnPreparedHandler();
    }

    public Runnable getOnSetSurfaceHandler() {
        return getRenderer().getOnSetSurfaceHandler();
    }

    public Runnable getOnStartHandler() {
        return getRenderer().getOnStartHandler();
    }

    public MediaPlayerService.IStatusReceiver getOnStatusHandler() {
        return getRenderer().getOnStatusHandler();
    }

    public Runnable getOnStopHandler() {
        return getRenderer().getOnStopHandler();
    }

    public MediaPlayerService.ISubtitleHandler getOnSubtitleHandler() {
        return getRenderer().getOnSubtitleHandler();
    }

    public Runnable getOnVideoSizeChangedHandler() {
        return getRenderer().getOnVideoSizeChangedHandler();
    }

    public float getPlayerBrightness() {
        return playerBrightness;
    }

    /**
     * 0: the player lives in MainActivity's PlayerView, the only player host of this version.
     */
    public int getPlayerMode() {
        return 0;
    }

    public SharedPreferences getPreference() {
        return sharedPref;
    }

    /**
     * Never returns null while MediaPlayerService.instance does not, so the many delegating
     * methods below can call it directly.
     */
    public IRenderer getRenderer() {
        if (renderer == null) {
            return player();
        }

        return renderer;
    }

    public Datasource getRequestDatasource() {
        return requestDatasource;
    }

    public MainService getService() {
        return service;
    }

    /**
     * Reads a remote setting through AppBrain, with defValue used when the key is absent.
     */
    public String getSetting(String key, String defValue) {
        return AppBrain.getSettings().get(key, defValue);
    }

    public String getSubtitleEncoding() {
        return getRenderer().getSubtitleEncoding();
    }

    public String getSubtitlePath() {
        return getRenderer().getSubtitlePath();
    }

    /**
     * Subtitle text size in pixels (the "subtitle_size" setting), 20sp until the user scales it.
     */
    public int getSubtitleSize() {
        return sharedPref.getInt("subtitle_size", Math.round(20 * getResources().getDisplayMetrics().scaledDensity));
    }

    public int getSurfaceType() {
        return getRenderer().getSurfaceType();
    }

    /**
     * Caches the app tracker in its own field after the first lookup; the method is synchronized
     * with the map-based variant so two threads cannot create it twice.
     */
    synchronized public Tracker getTracker() {
        if (tracker != null) {
            return tracker;
        }

        tracker = getTracker(TrackerName.APP_TRACKER);
        return tracker;
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Creates at most one tracker per name: the app tracker from the ANALYTIC_ID string resource,
     * the others from the global tracker XML, each with advertising-id collection enabled as it is
     * created.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(getString(me.lanvania.total.pro.R.string.ANALYTIC_ID));
            } else {
                t = analytics.newTracker(me.lanvania.total.pro.R.xml.global_tracker_);
            }
            mTrackers.put(trackerId, t);
            t.enableAdvertisingIdCollection(true);
        }

        return mTrackers.get(trackerId);
    }

    public ArrayList<MediaPlayerEx.TrackInfo> getTracks() {
        return getRenderer().getTracks();
    }

    public ArrayList<MediaPlayerEx.TrackInfo> getTracks(int which) {
        return getRenderer().getTracks(which);
    }

    public UpnpProvider getUpnpProvider() {

        return upnpProvider;
    }

    public float getVideoAspectRatio() {
        return getRenderer().getVideoAspectRatio();
    }

    public int getVideoHeight() {
        return getRenderer().getVideoHeight();
    }

    public int getVideoQuality() {
        return getRenderer().getVideoQuality();
    }

    public int getVideoWidth() {
        return getRenderer().getVideoWidth();
    }

    public String getXid() {
        return getRenderer().getXid();
    }

    /**
     * Asks the ConnectivityManager for the active network of any type, not only Wi-Fi.
     */
    public boolean hasConnectivity() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Any repeat mode above 0 or shuffle makes this true whatever the queue holds; otherwise with
     * three items at index 2, 2 + 1 < 3 is false.
     */
    public boolean hasNext() {
        return sharedPref.getInt("repeat", 0) > 0 || sharedPref.getBoolean("shuffle", false) || currentMediaIndex + 1 < mediaList.size();
    }

    /**
     * Ignores repeat and shuffle, so previous never wraps from the first item.
     */
    public boolean hasPrevious() {
        return currentMediaIndex > 0;
    }

    /**
     * Replaced by a new engine on each initJS or updateJS call.
     */
    public JSEngine jsEngine;

    /**
     * Exposes this application to the script as the global "App", evaluates the installed patch
     * and calls its onInit; any Throwable is printed, leaving the engine as far as it got.
     */
    public void initJS(final String script) {
        jsEngine = new JSEngine(this);


        jsEngine.setGlobal("App", this);

        try {
            jsEngine.evalFileOrUrl(getPatchDir(this) + "/" + script);
            jsEngine.func("onInit");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Idempotent; destroyUpnp must run before a new provider can be made.
     */
    public void initUpnp() {
        if (upnpProvider == null) {
            upnpProvider = new UpnpProvider(this);
        }
    }

    public boolean isAdaptiveStreaming() {
        return getRenderer().isAdaptiveStreaming();
    }

    public boolean isDeinterlace() {
        return getRenderer().isDeinterlace();
    }

    public boolean isLocalad() {
        return localad;
    }


    public boolean isPaused() {
        return getRenderer().isPaused();
    }

    public boolean isPlaying() {
        return getRenderer().isPlaying();
    }

    public boolean isPreparing() {
        return getRenderer().isPreparing();
    }

    public boolean isSeekable() {
        return getRenderer().isSeekable();
    }

    public boolean isServiceRunning() {
        return service != null;
    }

    public boolean isStopped() {
        return getRenderer().isStopped();
    }

    public boolean isSurfaceReady() {
        return getRenderer().isSurfaceReady();
    }

    public boolean isVideoStream() {
        return getRenderer().isVideoStream();
    }


    /**
     * Each loadMedia form saves the queue after handing the source to the renderer, so the saved
     * file reflects mediaList as it stands after that call.
     */
    public void loadMedia(String source, Map<String, String> headers, int forceDecoder) {
        getRenderer().loadMedia(source, headers, forceDecoder);
        saveQueue();
    }

    public void loadMedia(List<Datasource> sources, int index, int startIndex) {
        getRenderer().loadMedia(sources, index, startIndex);
        saveQueue();
    }

    public void loadMedia(Datasource source, int forceDecoder) {
        getRenderer().loadMedia(source, forceDecoder);
        saveQueue();
    }

    public void loadSubtitle(String subtitlePath, String subtitleEncoding) {
        getRenderer().loadSubtitle(subtitlePath, subtitleEncoding);
    }

    /**
     * Needs a current item; it records a failed history entry, sets the analytics screen name and
     * then sends the error event.
     */
    public void mediaError() {
        Datasource source = getCurrentMedia();
        addHistory(source.getSource(), source.getTitle(), false);
        setScreenName(Util.getMediaScreenName(source));
        mediaError(source);
    }

    public void mediaError(Datasource source) {
        // The event category joins a fixed prefix with the source's screen name, with the URL as
        // action and the title as label.
        HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
        b.setCategory("source_error: " + Util.getMediaScreenName(source))
                .setAction(source.getUrl())
                .setLabel(source.getTitle());
        getTracker().send(b.build());
    }

    /**
     * Counterpart of mediaError: records a successful history entry before sending the connect
     * event.
     */
    public void mediaPlaying() {
        Datasource source = getCurrentMedia();
        addHistory(source.getSource(), source.getTitle(), true);
        setScreenName(Util.getMediaScreenName(source));
        mediaPlaying(source);
    }

    public void mediaPlaying(Datasource source) {
        HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
        b.setCategory("source_connect: " + Util.getMediaScreenName(source))
                .setAction(source.getUrl())
                .setLabel(source.getTitle());
        getTracker().send(b.build());
    }

    /**
     * Stops a playing, paused or preparing item first, so stop() can save its position; repeat 2
     * replays the same item, shuffle picks a random index, repeat 1 wraps from the last item to 0
     * (index 2 of 3 becomes 0), and otherwise the index advances by one.
     */
    public void next() {
        if (!hasNext()) {
            return;
        }

        if (isPlaying() || isPaused() || isPreparing()) {
            stop();
        }

        int repeat = sharedPref.getInt("repeat", 0);
        boolean shfl = sharedPref.getBoolean("shuffle", false);

        // Marks the surface not ready before starting the next item, so the renderer waits for a
        // surface again.
        setSurfaceReady(false);
        if (repeat == 2) { //repeat this one forever
            startCurrentMedia();
        } else if (shfl) { // auto shuffle
            currentMediaIndex = Util.random(0, getMediaList().size() - 1);
            startCurrentMedia();
        } else if ((currentMediaIndex >= getMediaList().size() - 1) && repeat == 1) { //last one
            currentMediaIndex = 0;
            startCurrentMedia();
        } else { //next
            currentMediaIndex++;
            startCurrentMedia();
        }

    }

    /**
     * An index beyond the last item is ignored; otherwise it stops the current item the same way
     * next() does and starts the chosen one.
     */
    public void nextTo(int index) {
        if (mediaList.size() - 1 < index) {
            return;
        }

        if (isPlaying() || isPaused() || isPreparing()) {
            stop();
        }

        currentMediaIndex = index;
        setSurfaceReady(false);
        startCurrentMedia();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so i() works for anything the following steps start.
        instance = this;
        LeakCanary.install(this);

        // Playback is registered as a SabresObject subclass before Sabres is initialised.
        SabresObject.registerSubclass(Playback.class);

         Sabres.initialize(this);

        // The event bus and preferences must be set before the starter thread registers receivers
        // and before any static broadcast helper runs.
        eventServer = LocalBroadcastManager.getInstance(this);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Started at launch so the download URLs returned by startProxyService and
        // startRecordService can be served.
        mediaServer = new MediaServer(this);
        mediaServer.start();

        // Slow or network-bound setup runs here, off the main thread; any exception, including
        // missing external storage, ends the thread early with the later steps skipped.
        starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    if (dir == null) {
                        throw new FileNotFoundException("External storage not mounted");
                    }

                    // Creates the thumbnail folder that getThumbnailDir only reports.
                    String thumbPathAbsoluteDir = dir.getAbsolutePath() + "/thumbs";
                    File f = new File(thumbPathAbsoluteDir);
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    IntentFilter RFilter = new IntentFilter();
                    RFilter.addAction("player_state_changed");
                    // The player-state receiver is registered before the delay, so completion
                    // events are handled from the start.
                    receiver(receiver, RFilter);

                    // The 10 s wait delays the network services; an interrupt from onTerminate
                    // throws here and the catch below ends the thread.
                    Thread.sleep(10000);

                    if (Util.isWifiActive(me.lanvania.total.TotalApp.this)) {
                        chromecast().startChromecast();
                    }

                    remoteControl().start();

                    if (Util.isWifiActive(me.lanvania.total.TotalApp.this)) {
                        initUpnp();
                    }

                    //当网络状态改变时，会检测到广播对象
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    // The same receiver is registered for two filters; one unregisterReceiver call
                    // removes both registrations.
                    registerReceiver(wifiReceiver, filter);

                    IntentFilter filter1 = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
                    registerReceiver(wifiReceiver, filter1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        starter.start();

        // Runs alongside the starter thread; the two do not wait for each other.
        initQueue();
    }

    /**
     * The threads that restore the queue and that start Chromecast, the remote control, UPnP and the Wi-Fi
     * receiver 10 s after onCreate.
     */
    Thread queueLoader, starter;

    /**
     * Called where the process is emulated (a test host), never on a device: what onCreate started ends with
     * this app as it would with its process, so the next app gets the server port, the player and the events.
     */
    @Override
    public void onTerminate() {
        // The media server is stopped first so its port is released before the threads are ended.
        super.onTerminate();
        mediaServer.stop();
        queueLoader.interrupt();
        starter.interrupt();
        // Joining the starter guarantees it has finished registering receivers before the loops
        // below unregister them.
        try {
            starter.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The set copies on write, so removing entries inside this loop does not disturb the
        // iteration.
        for (BroadcastReceiver br : receivers) {
            receiverStop(br);
        }
        // Throws IllegalArgumentException when the starter ended before registering the Wi-Fi
        // receiver; that case is only printed.
        try {
            unregisterReceiver(wifiReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (chromecast_ != null) {
            chromecast_.stopChromecast();
        }
        if (remotecontrol != null) {
            remotecontrol.destroy();
        }
        destroyUpnp();
        player = null;
    }

    public void openMedia() {
        getRenderer().openMedia();
    }

    public void pause() {
        getRenderer().pause();
    }

    public void play() {
        getRenderer().play();
    }


    /**
     * Image sources open in ImageViewActivity; anything else is stashed in requestDatasource for
     * MainActivity to pick up, with FLAG_ACTIVITY_NEW_TASK because the start comes from the
     * application context.
     */
    public void play(Datasource request) {
        if (request.getMimetype() != null && request.getMimetype().startsWith("image")) {
            Intent i = new Intent(this, ImageViewActivity.class);
            i.setDataAndType(Uri.parse(request.getUrl()), request.getMimetype());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            this.requestDatasource = request;
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("datasource", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * The local player that getRenderer and setRenderer fall back to.
     */
    public MediaPlayerService player() {
        return MediaPlayerService.instance(this);
    }

    /**
     * Stops the current item the same way next() does, steps back one, and starts it with the
     * surface marked not ready.
     */
    public void previous() {
        if (!hasPrevious()) {
            return;
        }

        if (isPlaying() || isPaused() || isPreparing()) {
            stop();
        }

        currentMediaIndex--;
        setSurfaceReady(false);
        startCurrentMedia();
    }

    public void release() {
        getRenderer().release();
    }

    /**
     * Created lazily by remoteControl(), started by the starter thread and destroyed in
     * onTerminate.
     */
    private RemoteControl remotecontrol;

    public RemoteControl remoteControl() {
        if (remotecontrol == null) {
            remotecontrol = new RemoteControl(this);
        }
        return remotecontrol;
    }

    public void resetAd() {
        // Sets the counter so the next true result needs a full cycle: with adLevel 6 it becomes
        // 6, and the sixth following call reaches 12.
        ad = adLevel;
    }

    /** Writes the queue file one save after the other, in call order. */
    private static final ExecutorService QUEUE_SAVER = Executors.newSingleThreadExecutor();

    /**
     * The copy is taken on the calling thread, so later changes to mediaList do not reach this
     * write; because the executor has one thread, the last save called is the last one written.
     */
    public void saveQueue(){
        final ArrayList<Datasource> snapshot = new ArrayList<>(getMediaList());
        QUEUE_SAVER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String queuePath = getFilesDir(TotalApp.this ) +"/queue";
                    java.io.File f = new File(queuePath);
                    Util.write(f, Playlist.buildPlaylist(snapshot));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void seek(long a) {
        getRenderer().setCurrentPosition(a);
    }

    public void selectTrack(int type, int index) {
        getRenderer().selectTrack(type, index);
    }

    public void setAd(int ad) {
        this.ad = ad;
    }

    public void setAdLevel(int adLevel) {
        this.adLevel = adLevel;
    }

    public void setAdaptiveStreaming(boolean adaptiveStreaming) {
        getRenderer().setAdaptiveStreaming(adaptiveStreaming);
    }

    public void setAdnet(String adnet) {
        this.adnet = adnet;
    }

    public void setBufferSize(long bufferSize) {
        getRenderer().setBufferSize(bufferSize);
    }

    public void setCurrentMediaIndex(int currentMediaIndex) {
        this.currentMediaIndex = currentMediaIndex;
    }

    public void setCurrentPosition(long currentPosition) {
        getRenderer().setCurrentPosition(currentPosition);
    }

    public void setDeinterlace(boolean deinterlace) {
        getRenderer().setDeinterlace(deinterlace);
    }

    public void setDeviceBrightness(float borg) {
        deviceBrightness = borg;
    }

    public void setDisplay(SurfaceHolder holder) {
        getRenderer().setDisplay(holder);
    }

    public void setEmptyadnet(String emptyadnet) {
        this.emptyadnet = emptyadnet;
    }

    public void setErrorLoop(int errorLoop) {
        getRenderer().setErrorLoop(errorLoop);
    }

    public void setFragmentadnet(String fragmentadnet) {
        this.fragmentadnet = fragmentadnet;
    }

    public void setFullAdnet(String adnet) {
        this.fulladnet = adnet;
    }

    public void setFullGap(int fullGap) {
        this.fullGap = fullGap;
    }

    public void setFulladmode(int fulladmode) {
        this.fulladmode = fulladmode;
    }

    public void setGridadmode(int gridadmode) {
        this.gridadmode = gridadmode;
    }

    public void setIndexadnet(String indexadnet) {
        this.indexadnet = indexadnet;
    }

    public void setListadmode(int listadmode) {
        this.listadmode = listadmode;
    }

    public void setLocalad(boolean localad) {
        this.localad = localad;
    }

    public void setMode(int mode) {
        getRenderer().setMode(mode);
    }

    public void setNativeadnet(String nativeadnet) {
        this.nativeadnet = nativeadnet;
    }

    public void setOnErrorHandler(Runnable onErrorHandler) {
        getRenderer().setOnErrorHandler(onErrorHandler);
    }

    public void setOnFinishHandler(Runnable onFinishHandler) {
        getRenderer().setOnFinishHandler(onFinishHandler);
    }

    public void setOnModeChangedHandler(Runnable onModeChangedHandler) {
        getRenderer().setOnModeChangedHandler(onModeChangedHandler);
    }

    public void setOnPrepareSurfaceHandler(Runnable onPrepareSurfaceHandler) {
        getRenderer().setOnPrepareSurfaceHandler(onPrepareSurfaceHandler);
    }

    public void setOnPreparedHandler(Runnable onPreparedHandler) {
        getRenderer().setOnPreparedHandler(onPreparedHandler);
    }

    public void setOnSetSurfaceHandler(Runnable onSetSurfaceHandler) {
        getRenderer().setOnSetSurfaceHandler(onSetSurfaceHandler);
    }

    public void setOnStartHandler(Runnable onStartHandler) {
        getRenderer().setOnStartHandler(onStartHandler);
    }

    public void setOnStatusHandler(MediaPlayerService.IStatusReceiver onStatusHandler) {
        getRenderer().setOnStatusHandler(onStatusHandler);
    }

    public void setOnStopHandler(Runnable onStopHandler) {
        getRenderer().setOnStopHandler(onStopHandler);
    }

    public void setOnSubtitleHandler(MediaPlayerService.ISubtitleHandler onSubtitleHandler) {
        getRenderer().setOnSubtitleHandler(onSubtitleHandler);
    }

    public void setOnVideoSizeChangedHandler(Runnable onVideoSizeChangedHandler) {
        getRenderer().setOnVideoSizeChangedHandler(onVideoSizeChangedHandler);
    }

    public void setPlaybackSpeed(float speed) {
        getRenderer().setPlaybackSpeed(speed);
    }

    public void setPlayerBrightness(float borg) {
        playerBrightness = borg;
    }

    /**
     * Stops and releases whatever renderer is current, including the local player, before
     * switching.
     */
    public void setRenderer(IRenderer renderer, IRenderer.ActivateCallback callback) {
        //try to shutdown old render
        if (getRenderer() != null) {
            getRenderer().stop();
            getRenderer().release();
        }

        this.renderer = renderer;

        // A UPnP renderer backed by a jupnp LocalDevice is hosted in this process, so the local
        // player takes its place; activate is then called on the local player with the given
        // callback.
        if (renderer instanceof UpnpRenderer) {
            if (((UpnpRenderer) renderer).getDevice().upnpDevice instanceof LocalDevice) {
                this.renderer = MediaPlayerService.instance(this);
            }
        }

        // A null renderer is not activated: the local player becomes current directly.
        if (renderer != null) {
            this.renderer.activate(callback);
        } else {
            this.renderer = player();
        }

    }

    /**
     * Sets the screen name on the cached app tracker and sends a screen view with it.
     */
    synchronized public void setScreenName(String screenName) {


        Tracker t = getTracker();
        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void setService(MainService service) {
        this.service = service;
    }

    /**
     * Shows a status text through the renderer's status handler: on the calling thread when sync,
     * else posted to the main thread.
     */
    public void setStatus(final String status, boolean sync) {
        // Returns silently when the current renderer has no status handler, so status texts are
        // dropped while no screen listens.
        final MediaPlayerService.IStatusReceiver handler = getOnStatusHandler();
        if (handler == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                handler.onStatus(status);
            }
        };
        if (sync) {
            show.run();
        } else {
            new Handler(getMainLooper()).post(show);
        }
    }

    public void setSubtitleSize(int size) {
        sharedPref.edit().putInt("subtitle_size", size).apply();
    }

    public void setSurface(Surface surface) {
        getRenderer().setSurface(surface);
    }

    public void setSurfaceReady(boolean ready) {
        getRenderer().setSurfaceReady(ready);
    }

    public void setVideoQuality(int videoQuality) {
        getRenderer().setVideoQuality(videoQuality);
    }

    public void setXid(String xid) {
        getRenderer().setXid(xid);
    }

    /**
     * The start is first recorded as unsuccessful; mediaPlaying adds a successful entry once the
     * source connects.
     */
    public void startCurrentMedia() {
        getRenderer().startCurrentMedia();
        Datasource source = getCurrentMedia();
        if (source != null) {
            addHistory(source.getSource(), source.getTitle(), false);
        }
    }

    public void startEqualizer() {
        getRenderer().startEqualizer();
    }

    /**
     * Position is saved only for a seekable current item played past 25000 ms: at 20000 nothing is
     * saved, and a position equal to the duration is stored as 0 so a finished item starts over.
     */
    public void stop() {
        Datasource source = getCurrentMedia();
        String subt = getRenderer().getSubtitlePath();


        //try to save playback info
        if (source != null && getRenderer().isSeekable()) {
            long position = getRenderer().getCurrentPosition();
            if (position > 25000) {

                if (position == getRenderer().getDuration()) {
                    position = 0;
                }
                // The subtitle path is stored as "" when none is loaded.
                Playback.createOrUpdate(source.getUrl(), position, subt == null ? "" : subt);
            }
        }

        getRenderer().stop();
    }

    public void stopEqualizer() {
        getRenderer().stopEqualizer();
    }

    public void switchDecoder() {
        getRenderer().switchDecoder();
    }

    synchronized public void trackButtonHit(String category) {
        trackUserAction(category, "button hit");
    }

    /**
     * Every event carries the same "user action" label; category and action come from the caller.
     */
    synchronized public void trackUserAction(String category, String action) {
        // Build and send an Event.
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel("user action").build());
    }

    /**
     * Downloads all patches again and, once the activity patch is installed, rebuilds the engine,
     * evaluates the given script and calls its onPostInit; the rebuild waits only for that one
     * download.
     */
    public void updateJS(final String script) {
        getPatch(TotalApp.this, new Runnable() {
            @Override
            public void run() {

                jsEngine = new JSEngine(TotalApp.this);
                jsEngine.setGlobal("App", TotalApp.this);

                try {
                    jsEngine.evalFileOrUrl(getPatchDir(TotalApp.this) + "/" + script);
                    jsEngine.func("onPostInit");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Started in onCreate and stopped in onTerminate; the static download-URL helpers go through
     * MediaServer rather than this field.
     */
    private MediaServer mediaServer;

}
