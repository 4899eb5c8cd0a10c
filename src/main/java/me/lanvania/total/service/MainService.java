/*
 * Android service that keeps workers keyed by an xid string, runs playback commands against the
 * application object, and manages a foreground notification and an optional logcat capture. Every
 * command arrives at onStartCommand as an Intent with an int "action" extra and usually an "xid"
 * string. The switch either creates a Dumper or Streamer and registers it, stops a worker, changes
 * the foreground state, drives the player through TotalApp, or starts and stops logging. onCreate
 * registers the service with TotalApp and builds the default server notification, and onDestroy
 * undoes both. Whether the service stays in the foreground depends on the foreground flag, the
 * inherited workers map and the "server_on" preference.
 */
package me.lanvania.total.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.SettingActivity;

public class MainService extends WorkerService {

    /**
     * Used as the fallback when an Intent carries no "action" extra; no case handles it, so such
     * an Intent goes straight to super.onStartCommand.
     */
    public static final int INTENT_ACTION_INIT = 0;

    public static final int INTENT_ACTION_RECORD = 1;
    public static final int INTENT_ACTION_STOP_RECORD = 2;
    public static final int INTENT_ACTION_PROXY = 3;
    public static final int INTENT_ACTION_STOP_PROXY = 4;
    public static final int INTENT_ACTION_START_ONGOING = 5;
    public static final int INTENT_ACTION_STOP_ONGOING = 6;
    public static final int INTENT_ACTION_STOP_ACE_SESSION = 8;
    public static final int INTENT_ACTION_STOP_SOP_SESSION = 10;

    /**
     * Codes 20 to 28 act on the player held by TotalApp rather than on workers.
     */
    public static final int INTENT_ACTION_PLAYER_PAUSE = 20;
    public static final int INTENT_ACTION_PLAYER_PLAY = 21;
    public static final int INTENT_ACTION_PLAYER_OPEN = 22;
    public static final int INTENT_ACTION_PLAYER_PREVIOUS = 23;
    public static final int INTENT_ACTION_PLAYER_NEXT = 24;
    public static final int INTENT_ACTION_PLAYER_STOP = 25;
    public static final int INTENT_ACTION_PLAYER_ONGOING = 26;
    public static final int INTENT_ACTION_PLAYER_STOP_ONGOING = 27;

    public static final int INTENT_ACTION_UPDATE_PLAYER_NOTIFICATION = 28;

    public static final int INTENT_ACTION_DLNA_SERVER_START = 30;
    public static final int INTENT_ACTION_DLNA_SERVER_STOP = 31;

    public static final int INTENT_ACTION_START_LOGGING = 40;
    public static final int INTENT_ACTION_STOP_LOGGING = 41;

    /**
     * These two act on a single xid: one suppresses that worker's notifications, the other stops
     * the worker and drops it from the map.
     */
    public static final int INTENT_ACTION_STOP_NOTIFICATION = 800;
    public static final int INTENT_ACTION_STOP_WORKER = 801;

    public static final String TAG = "Total/DownloadService";
    /**
     * Action string for every broadcast this service sends; it is derived from the class name, so
     * receivers must filter on exactly this value.
     */
    public static final String GATE = MainService.class.getCanonicalName() + ".GATE";
    /**
     * Read each time startLogging runs, so a change to this static field applies to the next
     * capture only.
     */
    public static String logFilePath = Environment.getExternalStorageDirectory() + "/total-media.log";

    /**
     * True from the end of onCreate until onDestroy; it is static, so other code can check it
     * without a service instance.
     */
    protected static boolean RUNNING = false;
    /**
     * Set by startOnGoing and cleared by stopOngoing; remove and mayUpdateNotification consult it
     * before touching the foreground state.
     */
    private boolean foreground;

    private TotalApp app;
    private Handler handler;

    private Notification onGoingNotification;
    private SharedPreferences sharedPref;

    /**
     * Holds the running logcat process; isLoggingActive treats any non-null value as active
     * logging.
     */
    private Process logProcess;

    /**
     * Xids added by INTENT_ACTION_STOP_NOTIFICATION; nothing in this class removes them, so notify
     * keeps dropping notifications for a listed xid while this instance lives.
     */
    private ArrayList<String> blockNotify = new ArrayList<>();

    public TotalApp getApp() {
        return app;
    }

    /**
     * Builds the server notification with two targets: a Stop action that sends
     * INTENT_ACTION_STOP_ONGOING back to this service, and an Open action and content tap that
     * open the server page of SettingActivity.
     */
    private Notification buildNotification() {

        Intent stopIntent = new Intent(this, MainService.class);
        stopIntent.putExtra("action", INTENT_ACTION_STOP_ONGOING);
        // With flags 0, Android returns an existing PendingIntent when the request code and intent
        // match an earlier one; a random request code gives each build its own PendingIntent.
        PendingIntent pendingStopIntent = PendingIntent.getService(
                this, Util.random(1, Integer.MAX_VALUE), stopIntent, 0);

        Intent configIntent = new Intent(this, SettingActivity.class);
        configIntent.setData(Uri.parse("data://settings/server"));
        PendingIntent pendingConfigIntent = PendingIntent.getActivity(
                this, Util.random(1, Integer.MAX_VALUE), configIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.Server_active));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.addAction(R.drawable.stop, getString(R.string.Stop), pendingStopIntent);
        builder.addAction(android.R.drawable.ic_menu_manage, getString(R.string.Open), pendingConfigIntent);
        builder.setContentIntent(pendingConfigIntent);

        return builder.build();
    }

    @Override
    protected void log(String log) {
        Log.v(TAG, log);
    }

    /**
     * Posting to the Handler created in onCreate lets worker threads call this, since the Toast is
     * then shown on the main thread; calling it before onCreate would fail on a null handler.
     */
    public void toast(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainService.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void broadcast(Bundle message) {
        Intent intent = new Intent(GATE);
        intent.putExtras(message);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients reach the service only through started Intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires the application class to be TotalApp; registering here lets the app
        // call back into this service for notifications and workers.
        app = (TotalApp) getApplicationContext();
        app.setService(this);

        handler = new Handler();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainService.this);

        // Built up front so add can put the service in the foreground before any ongoing action
        // has run.
        onGoingNotification = buildNotification();

        RUNNING = true;
    }

    @Override
    public void onDestroy() {
        // Ends any logcat capture first, so the child process does not outlive the service.
        stopLogging();
        super.onDestroy();
        app.setService(null);
        RUNNING = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        log("onStartCommand");

        // Android passes a null Intent when it restarts the service without a pending command;
        // dispatch is skipped and only the superclass runs.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        int action = intent.getIntExtra("action", MainService.INTENT_ACTION_INIT);
        String id;

        switch (action) {
            case MainService.INTENT_ACTION_STOP_NOTIFICATION:
                id = intent.getStringExtra("xid");
                // Only the first request for an xid records it and cancels its notification; a
                // repeat just logs.
                if (!blockNotify.contains(id)) {
                    blockNotify.add(id);
                    cancelNotify(id);
                }
                log("Action stop notification received: " + id);
                break;

            case MainService.INTENT_ACTION_RECORD:
                // The Dumper gets this startId and is registered under its xid before start, so a
                // later stop command can find it by that id.
                Dumper dumper = Dumper.create(this, intent, startId);
                id = intent.getStringExtra("xid");
                add(id, dumper);
                dumper.start();
                log("Action record received: " + id);
                break;

            case MainService.INTENT_ACTION_STOP_RECORD:
                log("Destroy dumper");
                id = intent.getStringExtra("xid");
                log("Action record stop: " + id);
                // -1 means stop now; any other value is passed to Dumper.stop(long), which assumes
                // the worker under this xid is a Dumper. The stopped worker stays in the map in
                // this case.
                long stopTime = intent.getLongExtra("stopTime", -1l);
                IWorker worker = workers.get(id);
                if (worker != null) {
                    log("Dumper found. Try to stop");
                    if (stopTime != -1l) {
                        ((Dumper) worker).stop(stopTime);
                    } else {
                        worker.stop();
                    }
                }
                break;

            case MainService.INTENT_ACTION_STOP_SOP_SESSION:
                log("Destroy sop session");
                id = intent.getStringExtra("xid");
                log("Action sop session stop: " + id);
                worker = workers.get(id);
                if (worker != null) {
                    log("Sop session found. Try to stop");
                    worker.stop();
                }
                break;

            case MainService.INTENT_ACTION_PROXY:
                Streamer streamer = Streamer.create(this, intent, startId);
                add(intent.getStringExtra("xid"), streamer);
                streamer.start();
                log("Action proxy received");
                break;

            case MainService.INTENT_ACTION_STOP_PROXY:
                log("Destroy proxy");
                id = intent.getStringExtra("xid");
                log("Action proxy stop: " + id);
                worker = workers.get(id);
                if (worker != null) {
                    log("Proxy found. Try to stop");
                    worker.stop();
                } else {
                    // With no live proxy for the xid, the cache path from the Intent is deleted
                    // directly; File.delete removes only a file or an empty directory.
                    if (intent.hasExtra("cache_dir")) {
                        File cacheFile = new File(intent.getStringExtra("cache_dir"));
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                    }
                }
                break;

            case MainService.INTENT_ACTION_STOP_ACE_SESSION:
                log("Destroy ace session");
                id = intent.getStringExtra("xid");
                log("Action ace session stop: " + id);
                worker = workers.get(id);
                if (worker != null) {
                    log("Ace session found. Try to stop");
                    worker.stop();
                    // Removing after the stop lets remove drop the foreground state once no
                    // workers remain and no ongoing mode is set.
                    remove(id);
                }
                break;

            case MainService.INTENT_ACTION_STOP_WORKER:
                log("Destroy worker");
                id = intent.getStringExtra("xid");
                log("Action stop: " + id);
                worker = workers.get(id);
                if (worker != null) {
                    log("Worker found. Try to stop: " + worker.getClass().getName());
                    worker.stop();
                    remove(id);
                }
                break;

            case MainService.INTENT_ACTION_START_ONGOING:
                startOnGoing();
                break;

            // Starting or stopping the DLNA server uses the same path as starting or stopping
            // ongoing mode.
            case MainService.INTENT_ACTION_DLNA_SERVER_START:
                startOnGoing();
                break;

            case MainService.INTENT_ACTION_STOP_ONGOING:
                stopOngoing();
                break;

            case MainService.INTENT_ACTION_DLNA_SERVER_STOP:
                stopOngoing();
                break;

            case MainService.INTENT_ACTION_PLAYER_ONGOING:
            // Both codes just rebuild the player notification from the current playback state.
            case MainService.INTENT_ACTION_UPDATE_PLAYER_NOTIFICATION:
                updatePlayerNotification();
                break;

            case MainService.INTENT_ACTION_PLAYER_STOP_ONGOING:
                stopOngoing();
                break;

            case MainService.INTENT_ACTION_PLAYER_PAUSE:
                getApp().pause();
                updatePlayerNotification();
                break;

            case MainService.INTENT_ACTION_PLAYER_PLAY:
                // Works as a toggle: pauses when playing, otherwise plays, then refreshes the
                // notification to match.
                if (getApp().isPlaying()) {
                    getApp().pause();
                } else {
                    getApp().play();
                }
                updatePlayerNotification();
                break;

            case MainService.INTENT_ACTION_PLAYER_STOP:
                // Playback is stopped, released and its stream cleared before the remote control
                // is destroyed; stopOngoing then stops every worker and may bring back the server
                // notification.
                getApp().stop();
                getApp().release();
                getApp().clearCurrentStream();
                app.remoteControl().destroy();
                stopOngoing();
                break;

            case MainService.INTENT_ACTION_PLAYER_NEXT:
                // The current stream is cleared even when there is no next item, which leaves
                // nothing playing at the end of the list; previous behaves the same.
                getApp().clearCurrentStream();
                if (getApp().hasNext()) {
                    getApp().next();
                }
                updatePlayerNotification();
                break;

            case MainService.INTENT_ACTION_PLAYER_PREVIOUS:
                getApp().clearCurrentStream();
                if (getApp().hasPrevious()) {
                    getApp().previous();
                }
                updatePlayerNotification();
                break;

            case MainService.INTENT_ACTION_START_LOGGING:
                startLogging();
                break;

            case MainService.INTENT_ACTION_STOP_LOGGING:
                if (isLoggingActive()) {
                    stopLogging();
                }
                break;

            default:
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startLogging() {
        // Ends any earlier capture, then deletes and recreates the file so each capture starts
        // empty.
        stopLogging();
        try {
            File file = new File(logFilePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // logcat -c clears the device log buffer, so the file starts with output from this
            // point on. Its process handle is overwritten by the next line, so logProcess ends up
            // tracking the second command.
            logProcess = Runtime.getRuntime().exec("logcat -c");
            // Writes to the file with the listed tags silenced (:S) and all others at verbose
            // (*:V).
            logProcess = Runtime.getRuntime().exec("logcat -f " + file.getAbsolutePath() +
                    " Dialog:S SurfaceView:S AudioTrack:S AppBrain:S MiniThumbFile:S InputMethodManager:S SQLiteDatabase:S " +
                    "View:S BufferQueueConsumer:S Ads:S MoPub:S AndroidRuntime:S ColorDrawable:S BufferQueueProducer:S ActivityThread:S " +
                    "ProgressBar:S IMGSRV:S NativeCrypto:S OpenGLRenderer:S System.out:S libc-netbsd:S GraphicBuffer:S Preference:S " +
                    "PhoneWindow:S MDP:S OpenSSLLib:S ListView:S AbsListView:S SettingsInterface:S skia:S art:S PreferenceFragment:S " +
                    "PreferenceGroup:S *:V");
        } catch (IOException e) {
            // On an I/O failure any started process is killed and the field nulled, so
            // isLoggingActive reports false.
            if (logProcess != null) {
                logProcess.destroy();
            }
            logProcess = null;
            e.printStackTrace();
        }
    }

    private void stopLogging() {
        if (logProcess != null) {
            logProcess.destroy();
            logProcess = null;
        }
    }

    public void mayUpdateNotification() {
        // Refreshes only while ongoing mode is on, so a caller cannot pull the service into the
        // foreground by accident.
        if (foreground) {
            updatePlayerNotification();
        }
    }

    public void updatePlayerNotification() {
        if (getApp() != null) {
            // Playing, preparing or paused keeps the player notification. Otherwise the service
            // leaves the foreground and returns with the server notification only when "server_on"
            // is set. Every notification here uses id 1000, so each one replaces the last.
            if (getApp().isPlaying() || getApp().isPreparing() || getApp().getCurrentState() == MediaPlayerService.STATE_PAUSED) {
                startForeground(1000, app.remoteControl().createPlayerNotification());
            } else {
                stopForeground(true);
                onGoingNotification = buildNotification();
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("server_on", false)) {
                    startForeground(1000, onGoingNotification);
                }
            }
        }
    }

    private void startOnGoing() {
        // The local UPnP device is published only when the app has a provider.
        if (app.getUpnpProvider() != null) {
            app.getUpnpProvider().publishLocalDevice();
        }
        // While media plays the player notification takes the foreground slot instead of the
        // server one.
        if (app.isPlaying()) {
            updatePlayerNotification();
        } else {
            onGoingNotification = buildNotification();
            startForeground(1000, onGoingNotification);
        }
        foreground = true;
    }

    private void stopOngoing() {
        stopForeground(true);
        foreground = false;
        // Every worker is stopped, but entries stay in the map.
        for (IWorker worker : workers.values()) {
            worker.stop();
        }
        onGoingNotification = buildNotification();
        // With "server_on" set this ends by calling startOnGoing, which sets foreground back to
        // true, so the net effect is that workers stop and the notification is rebuilt.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("server_on", false)) {
            startOnGoing();
        }
    }

    public boolean isLoggingActive() {
        return logProcess != null;
    }

    @Override
    public void add(String xid, IWorker worker) {
        workers.put(xid, worker);
        // Each added worker puts the service in the foreground with the server notification under
        // id 1000, which replaces any player notification shown under that id.
        startForeground(1000, onGoingNotification);
    }

    @Override
    public void notify(String xid, Notification notification) {
        // Drops notifications for xids that the user blocked through
        // INTENT_ACTION_STOP_NOTIFICATION.
        if (!blockNotify.contains(xid)) {
            super.notify(xid, notification);
        }
    }

    @Override
    public void remove(String xid) {
        super.remove(xid);
        // The foreground state is dropped only when ongoing mode is off and this was the last
        // worker; otherwise the notification stays.
        if (!foreground && workers.size() == 0) {
            stopForeground(true);
        }
    }

    /**
     * Lets a caller receive the three outcomes of route selection: a connected GoogleApiClient, a
     * disconnect, or a failure message.
     */
    public interface SelectRouteCallback {

        void onReady(GoogleApiClient client);
        void onDisconnected();
        void onFailed(String message);
    }
}
